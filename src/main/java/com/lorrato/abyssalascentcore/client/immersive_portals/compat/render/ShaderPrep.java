/*
 * Transforms the shader programs of a dimension's pipeline ahead of its build, a little per frame,
 * so building it later does not stall a frame. While Iris builds a pipeline, record keeps each
 * program's unpatched inputs. prepare queues a kept dimension without a pipeline: at the start of
 * each render tick, outside any build, the queued programs are run through Iris's
 * TransformPatcher.transform with the zone and sea patch flags set for that dimension, for at most
 * two milliseconds a frame, under LOCK. ready tells PipelinePrewarm whether a dimension still has
 * programs waiting. When the dimension's pipeline is then built, prepared hands the transform its
 * result for the same program and inputs, and built drops what was prepared for it. Without a
 * TransformPatcher to call nothing is queued, so every dimension reads as ready. A pack switched
 * off or changed drops everything prepared.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.render;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.SeaPackPatch;
import com.lorrato.abyssalascentcore.client.abyssal_sea.render.SeaShaderPack;
import com.lorrato.abyssalascentcore.client.radmagstoric_zone.atmosphere.ZonePackPatch;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.pipeline.transform.parameter.Parameters;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * prepares the shader programs of dimensions whose pipelines are about to be built
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class ShaderPrep {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Held while a program is recorded, patched or prepared, so the patch flags are not switched under another. */
    public static final ReentrantLock LOCK = new ReentrantLock();

    // the work a frame may do
    private static final long BUDGET_NANOS = 2_000_000L;
    // programs remembered at most; the oldest go first
    private static final int RECORDED_LIMIT = 1024;

    // a program as transform receives it: its name and unpatched stages
    private record Program(String name, Map<PatchShaderType, String> inputs) {
    }

    // the programs seen in builds, with the parameters they came with; guarded by LOCK
    private static final Map<Program, Parameters> RECORDED = new LinkedHashMap<>();
    // dimension -> the programs still to transform for it; guarded by LOCK
    private static final Map<NamespacedId, ArrayDeque<Program>> PENDING = new LinkedHashMap<>();
    // dimension -> transformed programs waiting for its build; guarded by LOCK
    private static final Map<NamespacedId, Map<Program, Map<PatchShaderType, String>>> PREPARED = new HashMap<>();

    // the dimension whose pipeline is being built, null outside a build
    private static volatile NamespacedId building;
    // true on the thread while it prepares, so its own transforms are neither recorded nor served
    private static boolean preparing;
    private static ShaderPack preparedFor;
    private static Method transform;
    private static boolean looked;

    private ShaderPrep() {
    }

    /** Queues the programs of a dimension to be transformed ahead of its build. */
    public static void prepare(@Nullable ShaderPack pack, NamespacedId dimension) {
        LOCK.lock();
        try {
            if (pack != preparedFor) {
                // switched off or another pack: nothing prepared for the old one is of use
                PENDING.clear();
                PREPARED.clear();
                if (pack == null) {
                    RECORDED.clear();
                }
                preparedFor = pack;
            }
            if (pack == null || RECORDED.isEmpty() || PENDING.containsKey(dimension)
                    || PREPARED.containsKey(dimension) || transformer() == null) {
                return;
            }
            PENDING.put(dimension, new ArrayDeque<>(RECORDED.keySet()));
        } finally {
            LOCK.unlock();
        }
    }

    /** True when nothing is waiting to be prepared for the dimension. */
    public static boolean ready(NamespacedId dimension) {
        LOCK.lock();
        try {
            return !PENDING.containsKey(dimension);
        } finally {
            LOCK.unlock();
        }
    }

    /** A pipeline for the dimension starts being built. */
    public static void building(NamespacedId dimension) {
        building = dimension;
    }

    /** The pipeline build ended: what was prepared for it has been used. */
    public static void built() {
        NamespacedId done = building;
        building = null;
        if (done == null) {
            return;
        }
        LOCK.lock();
        try {
            PREPARED.remove(done);
            PENDING.remove(done);
        } finally {
            LOCK.unlock();
        }
    }

    /** Remembers a program transformed in a build, by its unpatched inputs. */
    public static void record(String name, Map<PatchShaderType, String> inputs, Parameters parameters) {
        LOCK.lock();
        try {
            if (preparing || building == null) {
                return;
            }
            Program program = new Program(name, copy(inputs));
            // Removed first, so a program recorded again moves to the newest end.
            RECORDED.remove(program);
            RECORDED.put(program, parameters);
            if (RECORDED.size() > RECORDED_LIMIT) {
                Iterator<Program> oldest = RECORDED.keySet().iterator();
                oldest.next();
                oldest.remove();
            }
        } finally {
            LOCK.unlock();
        }
    }

    /** The result prepared for this program in the dimension being built, or null. */
    public static @Nullable Map<PatchShaderType, String> prepared(String name, Map<PatchShaderType, String> inputs,
                                                                  Parameters parameters) {
        NamespacedId dimension = building;
        if (dimension == null) {
            return null;
        }
        LOCK.lock();
        try {
            if (preparing) {
                return null;
            }
            Map<Program, Map<PatchShaderType, String>> ready = PREPARED.get(dimension);
            return ready == null ? null : ready.get(new Program(name, copy(inputs)));
        } finally {
            LOCK.unlock();
        }
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START || building != null) {
            return;
        }
        long until = System.nanoTime() + BUDGET_NANOS;
        LOCK.lock();
        try {
            while (!PENDING.isEmpty() && System.nanoTime() < until) {
                Map.Entry<NamespacedId, ArrayDeque<Program>> next = PENDING.entrySet().iterator().next();
                NamespacedId dimension = next.getKey();
                Program program = next.getValue().poll();
                if (program == null) {
                    // all transformed: the dimension is ready
                    PENDING.remove(dimension);
                    continue;
                }
                Map<PatchShaderType, String> made = transform(dimension, program, RECORDED.get(program));
                if (made == null) {
                    // could not be prepared: the build transforms everything itself
                    PENDING.remove(dimension);
                    PREPARED.remove(dimension);
                    continue;
                }
                PREPARED.computeIfAbsent(dimension, d -> new HashMap<>()).put(program, made);
            }
        } finally {
            LOCK.unlock();
        }
    }

    // runs one program through the transformer as the dimension's build would; null on failure
    private static @Nullable Map<PatchShaderType, String> transform(NamespacedId dimension, Program program,
                                                                    Parameters parameters) {
        Method method = transformer();
        if (method == null) {
            return null;
        }
        Map<PatchShaderType, String> in = program.inputs();
        preparing = true;
        ZonePackPatch.building(SeaShaderPack.isZone(dimension));
        SeaPackPatch.building(SeaShaderPack.isSea(dimension));
        try {
            @SuppressWarnings("unchecked")
            Map<PatchShaderType, String> made = (Map<PatchShaderType, String>) method.invoke(null, program.name(),
                    in.get(PatchShaderType.VERTEX), in.get(PatchShaderType.GEOMETRY),
                    in.get(PatchShaderType.TESS_CONTROL), in.get(PatchShaderType.TESS_EVAL),
                    in.get(PatchShaderType.FRAGMENT), parameters);
            return made;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            LOGGER.warn("Could not prepare shader program {} for {}", program.name(), dimension, e);
            return null;
        } finally {
            // outside a build both flags are off
            ZonePackPatch.building(false);
            SeaPackPatch.building(false);
            preparing = false;
        }
    }

    // Iris's TransformPatcher.transform, looked up once; null when Iris does not have it
    private static @Nullable Method transformer() {
        if (!looked) {
            looked = true;
            try {
                Class<?> patcher = Class.forName("net.irisshaders.iris.pipeline.transform.TransformPatcher");
                transform = patcher.getMethod("transform", String.class, String.class, String.class,
                        String.class, String.class, String.class, Parameters.class);
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.debug("No Iris TransformPatcher: shader programs are not prepared ahead");
                transform = null;
            }
        }
        return transform;
    }

    private static Map<PatchShaderType, String> copy(Map<PatchShaderType, String> inputs) {
        Map<PatchShaderType, String> copy = new EnumMap<>(PatchShaderType.class);
        copy.putAll(inputs);
        return copy;
    }
}
