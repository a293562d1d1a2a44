// Stand-in for Sodium's ChunkBuilder: the worker pool that builds chunk meshes (it builds nothing here, it only counts jobs).
package me.jellysquid.mods.sodium.client.render.chunk.compile.executor;

import java.util.concurrent.atomic.AtomicInteger;

public class ChunkBuilder {
    private final int threadCount;
    private final AtomicInteger scheduled = new AtomicInteger();
    private final AtomicInteger busy = new AtomicInteger();

    public ChunkBuilder(int threadCount) {
        this.threadCount = Math.max(1, Math.min(threadCount, getMaxThreadCount()));
    }

    public static int getMaxThreadCount() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    /** Queues a job, and runs it on the calling thread as a worker would. */
    public void schedule(Runnable job) {
        scheduled.incrementAndGet();
        busy.incrementAndGet();
        try {
            job.run();
        } finally {
            busy.decrementAndGet();
            scheduled.decrementAndGet();
        }
    }

    public int getScheduledJobCount() { return scheduled.get(); }

    public int getBusyThreadCount() { return busy.get(); }

    public int getTotalThreadCount() { return threadCount; }
}
