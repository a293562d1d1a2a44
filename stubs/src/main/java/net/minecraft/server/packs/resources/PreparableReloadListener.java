// Stand-in for Minecraft's PreparableReloadListener: work run when resources or data are reloaded.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> m_5540_(PreparationBarrier barrier, ResourceManager manager, ProfilerFiller preparationsProfiler,
                                    ProfilerFiller reloadProfiler, Executor backgroundExecutor, Executor gameExecutor);

    default String m_7812_() { return getClass().getSimpleName(); }

    interface PreparationBarrier {
        <T> CompletableFuture<T> m_6769_(T value);
    }
}
