/*
 * Static helpers for Xaero's background work when a singleplayer server shuts down. join waits on
 * a future in short timed slices and returns null once serverStopping reports true. cancelResult
 * supplies Xaero's CANCEL enum constant through reflection, and isShort tests the height of a
 * block state's shape. serverStopping is true only when an integrated server exists and its
 * m_130010_ returns false, so without one it always reports false.
 */
package com.lorrato.abyssalascentcore.client.helper;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Helpers that let Xaero's background work give up when the singleplayer server stops.
 */
public final class XaeroQuitShapes {
    // shapes whose top is below a quarter block count as short
    private static final double SHORT_BELOW = 0.25;
    // how often the wait checks whether the server is stopping
    private static final long POLL_MS = 20L;
    /**
     * volatile so a constant stored by one thread is seen by others; a race only repeats the
     * lookup.
     */
    private static volatile Object cancel;

    private XaeroQuitShapes() {
    }

    /**
     * Waits the way {@code join} waits, but gives the wait up with null when the singleplayer
     * server is stopping or the thread is interrupted.
     */
    public static Object join(CompletableFuture<?> future) {
        while (true) {
            try {
                // Example: a future that completes after 50 ms is polled three times, and each of
                // the first two timeouts checks serverStopping. A null return can also be the
                // future's own value.
                return future.get(POLL_MS, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                if (serverStopping()) {
                    return null;
                }
            } catch (InterruptedException e) {
                // The interrupt flag is restored because throwing InterruptedException cleared it.
                Thread.currentThread().interrupt();
                return null;
            } catch (ExecutionException e) {
                // rethrown the way join reports a failure
                throw new CompletionException(e.getCause());
            }
        }
    }

    // Xaero's CANCEL result, cached; null if the class is missing
    public static Object cancelResult() {
        Object result = cancel;
        if (result == null) {
            try {
                Class<?> type = Class.forName("xaero.map.file.worldsave.WorldDataHandler$Result");
                for (Object constant : type.getEnumConstants()) {
                    // Matched by name so no compile-time reference to Xaero's enum is needed; with
                    // no CANCEL constant the method returns null and searches again on the next
                    // call.
                    if (((Enum<?>) constant).name().equals("CANCEL")) {
                        result = constant;
                        cancel = constant;
                    }
                }
            } catch (ClassNotFoundException ignored) {
                return null;
            }
        }
        return result;
    }

    public static boolean serverStopping() {
        IntegratedServer server = Minecraft.m_91087_().m_91092_();
        return server != null && !server.m_130010_();
    }

    /**
     * Whether the block's shape has its top below {@link #SHORT_BELOW}. A shape that
     * errors counts as not short.
     */
    public static boolean isShort(BlockState state) {
        try {
            // The shape is taken in an empty getter at the origin, so neighbours never affect it;
            // for example a Y value of 0.0625 counts as short, while 0.5 does not.
            return state.m_60808_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_).m_83297_(Direction.Axis.Y) < SHORT_BELOW;
        } catch (RuntimeException ignored) {
            return false;
        }
    }
}
