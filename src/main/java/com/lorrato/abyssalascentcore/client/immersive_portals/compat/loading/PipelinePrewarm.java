/*
 * Runs at the start of render ticks, at most every quarter second, against the Iris per-dimension
 * pipeline map reached through StackPipelines.pipelines. watchRenderers first compares each
 * imm_ptl renderer dimension's pipeline with the one recorded in SEEN. When a different one has
 * appeared, it reloads that renderer through UnbuiltPortalWorlds. prewarmOne then builds at most
 * one missing pipeline for a kept dimension by calling the manager's factory, which is read by
 * reflection. build records its result in SEEN, so a pipeline made here never triggers a reload of
 * its own. Any reflective, runtime or linkage failure stops both steps until the game restarts.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.loading;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.SeaShaderPack;
import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.ShaderPrep;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.UnbuiltPortalWorlds;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.uniforms.SystemTimeUniforms;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

/**
 * builds the shader pipelines of the stack's neighbouring dimensions ahead of their first draw
 *
 * Every pipeline that exists is watched as well: when a new one appears for a dimension other
 * than the player's, that dimension's renderer is reloaded so it picks the pipeline up.
 * At most one pipeline is built per check, and none while a frame is being drawn or the
 * client world is being switched
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class PipelinePrewarm {
    private static final Logger LOGGER = LogUtils.getLogger();
    // one second, in nanoseconds: the pause after a build before the next check
    private static final long COOLDOWN_NANOS = 1_000_000_000L;
    // how long to wait for ShaderPrep to be ready for a dimension before building its pipeline
    // anyway
    private static final long WAIT_FOR_PREP_NANOS = 15_000_000_000L;

    // stands for a dimension without a pipeline, so a pipeline appearing later reads as new
    private static final Object NONE = new Object();

    // dimension -> nanoTime it was first found waiting for ShaderPrep; cleared when it is no
    // longer waiting or its pipeline is built
    private static final Map<ResourceKey<Level>, Long> WAITING_SINCE = new HashMap<>();

    // whatever each dimension had at the last check - a pipeline or NONE; only a change to a
    // present pipeline is acted on. Pruned in step with the renderer map
    private static final Map<ResourceKey<Level>, Object> SEEN = new HashMap<>();

    /**
     * Found on the first build and kept; looked is set before the lookup, so the lookup is
     * attempted only once.
     */
    private static Field factory;
    private static boolean looked;
    /**
     * The System.nanoTime value before which onRenderTick returns at once; it starts at 0, so the
     * first eligible frame checks.
     */
    private static long nextAt;

    private PipelinePrewarm() {
    }

    /**
     * With SEEN emptied, the first check of the next session only records each dimension's state,
     * so pipelines that already exist then cause no reload.
     */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        WAITING_SINCE.clear();
        SEEN.clear();
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START || System.nanoTime() < nextAt) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91073_ == null
                || !ClientWorldLoader.getIsInitialized() || !ShaderPacks.inUse()) {
            // Dropping the waits means a dimension's 15-second allowance starts over once a world
            // and a shader pack are present again; SEEN is left as it is.
            WAITING_SINCE.clear();
            return;
        }
        // mid-draw or mid world switch: wait for a later frame
        if (WorldRenderInfo.isRendering()
                || ClientWorldLoader.getIsWorldSwitched()
                || ClientWorldLoader.getIsCreatingClientWorld()) {
            return;
        }
        // A missing manager or an unreachable map ends the check without setting nextAt, so the
        // next frame tries again; StackPipelines.pipelines keeps returning null once its own
        // reflection has failed.
        PipelineManager manager = Iris.getPipelineManager();
        Map<NamespacedId, WorldRenderingPipeline> pipelines =
                manager == null ? null : StackPipelines.pipelines(manager);
        if (pipelines == null) {
            return;
        }

        // A check that gets this far waits at least a quarter second before the next one; a build
        // moves this to a second.
        nextAt = System.nanoTime() + 250_000_000L;
        try {
            // Watching comes first, so a pipeline built below in this check is compared only on
            // the next one, where SEEN already holds it.
            watchRenderers(client, pipelines);
            // Renderers are still watched with prewarming off, so pipelines made when a dimension
            // is first drawn also get their renderers reloaded.
            if (PerformanceConfig.prewarmPipelines()) {
                prewarmOne(client, manager, pipelines);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // stays off for the session; pipelines are then made when drawn
            LOGGER.warn("Could not build the neighbouring dimensions' shader pipelines ahead; "
                    + "they are made when drawn, as before", e);
            // No nanoTime reading reaches this value, and logging out does not reset it.
            nextAt = Long.MAX_VALUE;
        }
    }

    // Finds pipelines that appeared since the last look and reloads the renderers of their
    // dimensions, except the player's own
    private static void watchRenderers(Minecraft client, Map<NamespacedId, WorldRenderingPipeline> pipelines) {
        ResourceKey<Level> own = client.f_91073_.m_46472_();
        for (ResourceKey<Level> dimension : ClientWorldLoader.worldRendererMap.keySet()) {
            // Looked up under SeaShaderPack.pipelineId of the dimension's id, the same key that
            // prewarmOne tests and build stores under.
            Object pipeline = pipelines.get(SeaShaderPack.pipelineId(id(dimension)));
            Object now = pipeline != null ? pipeline : NONE;
            // put records this check's state and hands back the previous one, which is null when
            // the dimension was not recorded before.
            Object before = SEEN.put(dimension, now);
            // Values are compared by reference: for example, NONE at one check and pipeline P at
            // the next reloads once, P then P is skipped, and P replaced by another pipeline Q
            // reloads again.
            if (before == null || before == now || now == NONE || dimension.equals(own)) {
                // first look, unchanged, no pipeline, or the player's own dimension
                continue;
            }
            if (ShaderConfig.logging()) {
                LOGGER.info("[shader debug] {} has a new shader pipeline: its renderer is reloaded",
                        dimension.m_135782_());
            }
            UnbuiltPortalWorlds.reload(dimension);
        }
        // dimensions whose renderer is gone are forgotten, so one coming back counts as new
        SEEN.keySet().retainAll(ClientWorldLoader.worldRendererMap.keySet());
    }

    // Builds the pipeline of at most one kept dimension that has none yet; a dimension still
    // being prepared by ShaderPrep is skipped until it is ready or has waited too long
    private static void prewarmOne(Minecraft client, PipelineManager manager,
                                   Map<NamespacedId, WorldRenderingPipeline> pipelines) throws ReflectiveOperationException {
        ResourceKey<Level> own = client.f_91073_.m_46472_();
        long now = System.nanoTime();
        // kept returns a HashSet, so when several dimensions lack a pipeline, the one built first
        // follows no stack order.
        for (ResourceKey<Level> dimension : StackClientWorlds.kept(client.f_91074_.m_9236_().m_46472_())) {
            NamespacedId id = id(dimension);
            // The own dimension and any dimension that already has a pipeline stop waiting, so a
            // later need starts a fresh 15-second wait.
            if (dimension.equals(own) || pipelines.containsKey(SeaShaderPack.pipelineId(id))) {
                WAITING_SINCE.remove(dimension);
                continue;
            }
            // The time a dimension was first found waiting is kept across checks: if first found
            // at t while ShaderPrep is not ready, it is skipped until t plus 15 seconds and then
            // built whether ready or not.
            long since = WAITING_SINCE.computeIfAbsent(dimension, d -> now);
            if (!ShaderPrep.ready(id) && now - since < WAIT_FOR_PREP_NANOS) {
                // a later dimension may still be built this check
                continue;
            }
            build(manager, pipelines, dimension, SeaShaderPack.pipelineId(id));
            WAITING_SINCE.remove(dimension);
            // One build per check, then a one-second pause, so several missing pipelines are built
            // at least a second apart.
            nextAt = System.nanoTime() + COOLDOWN_NANOS;
            return;
        }
    }

    private static void build(PipelineManager manager, Map<NamespacedId, WorldRenderingPipeline> pipelines,
                              ResourceKey<Level> dimension, NamespacedId key) throws ReflectiveOperationException {
        if (!looked) {
            looked = true;
            factory = PipelineManager.class.getDeclaredField("pipelineFactory");
            factory.setAccessible(true);
        }
        @SuppressWarnings("unchecked")
        Function<NamespacedId, WorldRenderingPipeline> create =
                (Function<NamespacedId, WorldRenderingPipeline>) factory.get(manager);
        long begin = System.nanoTime();
        SystemTimeUniforms.COUNTER.reset();
        SystemTimeUniforms.TIMER.reset();
        WorldRenderingPipeline pipeline = create.apply(key);
        // Stored in the map that pipelines() returns, so later checks see the dimension as having
        // a pipeline and prewarmOne does not build it again.
        pipelines.put(key, pipeline);
        // so watchRenderers does not read the built pipeline as one appearing on its own
        SEEN.put(dimension, pipeline);
        // When the build leaves WorldRenderingSettings flagged for a reload, f_91060_.m_109818_()
        // is called and the flag is cleared here, so the flag is handled once.
        if (WorldRenderingSettings.INSTANCE.isReloadRequired()) {
            Minecraft.m_91087_().f_91060_.m_109818_();
            WorldRenderingSettings.INSTANCE.clearReloadRequired();
        }
        if (ShaderConfig.logging()) {
            LOGGER.info("[shader debug] built the shader pipeline of {} ahead in {} ms",
                    dimension.m_135782_(), (System.nanoTime() - begin) / 1_000_000L);
        }
    }

    /**
     * Built from the two parts of the dimension's location in the same order StackPipelines uses,
     * so ids from both classes match as map keys.
     */
    private static NamespacedId id(ResourceKey<Level> dimension) {
        return new NamespacedId(dimension.m_135782_().m_135827_(),
                dimension.m_135782_().m_135815_());
    }
}
