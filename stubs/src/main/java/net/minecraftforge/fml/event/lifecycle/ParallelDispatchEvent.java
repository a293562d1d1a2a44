// Stand-in for Forge's ParallelDispatchEvent: a loading event whose enqueued work runs after every mod handled it.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraftforge.fml.ModContainer;

public class ParallelDispatchEvent extends ModLifecycleEvent {
    private final List<Runnable> workQueue;

    /** workQueue is the host's list; it runs the work after the event went to every mod. */
    public ParallelDispatchEvent(ModContainer container, List<Runnable> workQueue) {
        super(container);
        this.workQueue = workQueue;
    }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        workQueue.add(() -> {
            try {
                work.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        CompletableFuture<T> future = new CompletableFuture<>();
        workQueue.add(() -> {
            try {
                future.complete(work.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }
}
