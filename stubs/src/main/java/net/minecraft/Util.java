// Stand-in for Minecraft's Util: clocks, shared executors, memoizers, file replacement and id helpers.
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class Util {
    private static final AtomicInteger WORKER_COUNT = new AtomicInteger(1);
    private static final ExecutorService BACKGROUND = makeExecutor("Worker-Main");
    /**
     * This IO pool is a ForkJoinPool capped like the background one, while Minecraft's IO pool is
     * a cached thread pool with no thread limit.
     */
    private static final ExecutorService IO = makeExecutor("IO-Worker");

    private Util() {}

    private static ExecutorService makeExecutor(String name) {
        int threads = Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 1, 255));
        return new ForkJoinPool(threads, pool -> {
            ForkJoinWorkerThread thread = ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
            thread.setName(name + "-" + WORKER_COUNT.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }, null, true);
    }

    /** getMillis */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
    /** getNanos */
    public static long m_137569_() { return System.nanoTime(); }
    /** getEpochMillis */
    public static long m_137574_() { return System.currentTimeMillis(); }
    /** backgroundExecutor */
    public static ExecutorService m_183991_() { return BACKGROUND; }
    /** ioPool */
    public static ExecutorService m_183992_() { return IO; }

    /** memoize(function) */
    public static <T, R> Function<T, R> m_143827_(Function<T, R> function) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return key -> cache.computeIfAbsent(key, function);
    }

    /** make(value, init) */
    public static <T> T m_137469_(T value, Consumer<T> init) {
        init.accept(value);
        return value;
    }
    /** make(supplier) */
    public static <T> T m_137537_(Supplier<T> supplier) { return supplier.get(); }

    /** makeDescriptionId(type, id) */
    public static String m_137492_(String type, ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    /** safeReplaceFile(target, source, backup): moves target to backup, source to target. */
    public static void m_137462_(File target, File source, File backup) {
        // Each move is tried once and any IOException is thrown. Minecraft's version retries each
        // step, logs failures instead of throwing, and restores the target from the backup when
        // the last move fails.
        try {
            if (backup.exists()) Files.delete(backup.toPath());
            if (target.exists()) Files.move(target.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (backup.exists()) Files.delete(backup.toPath());
        } catch (IOException e) {
            throw new RuntimeException("Failed to replace " + target + " with " + source, e);
        }
    }
}
