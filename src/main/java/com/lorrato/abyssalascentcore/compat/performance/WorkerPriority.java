/*
 * Lowers the priority of threads in the pool named "Main" to the configured value; it never raises
 * a priority, and a value below MIN_PRIORITY leaves the thread unchanged.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

public final class WorkerPriority {

    private static final String POOL = "Main";

    private WorkerPriority() {}

    public static void apply(Thread thread, String name) {
        if (!POOL.equals(name)) {
            return;
        }
        int priority = PerformanceConfig.workerThreadPriority();
        if (priority >= Thread.MIN_PRIORITY && priority < thread.getPriority()) {
            thread.setPriority(priority);
        }
    }
}
