/*
 * Every 20th client tick end, it reads two fields of Iris's PipelineManager by reflection, the
 * per-dimension pipeline map and the current pipeline, and trims the map. A pipeline that is
 * neither current nor for a kept dimension is timed in UNNEEDED_SINCE and destroyed after 600
 * ticks. The same pass hands each kept dimension still lacking a pipeline to ShaderPrep.prepare,
 * which PipelinePrewarm waits on before building. pipelines() gives PipelinePrewarm the same map
 * and returns null for the rest of the session once reflection fails.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.loading;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.SeaShaderPack;
import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.ShaderPrep;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * destroys the shader pipelines of dimensions left behind in the stack, and has ShaderPrep
 * prepare those of the kept dimensions that have none yet
 *
 * The pipeline in use and those of the player's dimension and its stack neighbours are never
 * destroyed
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class StackPipelines {
    private static final Logger LOGGER = LogUtils.getLogger();

    // client ticks between checks
    private static final int CHECK_EVERY = 20;
    // thirty seconds out of reach before a pipeline is destroyed
    private static final long UNUSED_TICKS = 600L;

    // suffix stripped from a pipeline id to find its dimension
    private static final String UNLIMITED = "_unlimited";

    // pipeline id -> the tick it was first found unneeded; cleared when it is needed again
    private static final Map<NamespacedId, Long> UNNEEDED_SINCE = new HashMap<>();

    /**
     * Found once by find; perDimension being null is the single sign that the fields cannot be
     * used.
     */
    private static Field perDimension;
    private static Field current;
    private static boolean looked;
    private static long ticks;

    private StackPipelines() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        UNNEEDED_SINCE.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ticks counts END phases only, as the phase test short-circuits before the increment.
        if (event.phase != TickEvent.Phase.END || ++ticks % CHECK_EVERY != 0) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91073_ == null
                || !ShaderPacks.inUse() || !find()) {
            return;
        }
        try {
            trim(client);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // stays off for the session, and pipelines() returns null from then on
            LOGGER.warn("Could not let go of the shader pipelines left behind in the stack", e);
            // looked stays true, so find now returns false, and neither trimming nor pipelines()
            // reads the map again.
            perDimension = null;
        }
    }

    private static void trim(Minecraft client) throws ReflectiveOperationException {
        PipelineManager manager = Iris.getPipelineManager();
        if (manager == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<NamespacedId, WorldRenderingPipeline> pipelines =
                (Map<NamespacedId, WorldRenderingPipeline>) perDimension.get(manager);
        Object inUse = current.get(manager);

        Set<ResourceKey<Level>> kept = StackClientWorlds.kept(client.f_91074_.m_9236_().m_46472_());
        kept.add(client.f_91073_.m_46472_());

        // copy: entries are removed while walking
        for (Map.Entry<NamespacedId, WorldRenderingPipeline> entry : new ArrayList<>(pipelines.entrySet())) {
            NamespacedId id = entry.getKey();
            // The current pipeline is matched by reference; dimension(id) lets an id ending in
            // _unlimited count as kept when its base dimension is kept.
            if (entry.getValue() == inUse || kept.contains(dimension(id))) {
                // in use or kept: needed
                UNNEEDED_SINCE.remove(id);
                continue;
            }
            long since = UNNEEDED_SINCE.computeIfAbsent(id, i -> ticks);
            // For example, a pipeline first found unneeded at tick 1000 is destroyed at the check
            // at tick 1600; becoming needed in between clears the timer, which then starts over.
            if (ticks - since >= UNUSED_TICKS) {
                // Taken out of the map before destroy is called, so the map never holds a pipeline
                // being destroyed.
                pipelines.remove(id);
                UNNEEDED_SINCE.remove(id);
                entry.getValue().destroy();
                LOGGER.info("Destroyed the shader pipeline of {} (left behind in the dimension stack)", id);
            }
        }

        // forget ids whose pipeline is gone
        UNNEEDED_SINCE.keySet().retainAll(pipelines.keySet());

        // have ShaderPrep prepare the kept dimensions that have no pipeline yet
        ShaderPack running = Iris.getCurrentPack().orElse(null);
        for (ResourceKey<Level> dimension : kept) {
            NamespacedId id = new NamespacedId(
                    dimension.m_135782_().m_135827_(), dimension.m_135782_().m_135815_());
            // Tested under the same SeaShaderPack.pipelineId key that PipelinePrewarm uses, so a
            // dimension is handed to ShaderPrep on every check until a pipeline is stored for it.
            if (!pipelines.containsKey(SeaShaderPack.pipelineId(id))) {
                ShaderPrep.prepare(running, id);
            }
        }
    }

    // the manager's per-dimension pipeline map, or null when it cannot be reached
    @SuppressWarnings("unchecked")
    static Map<NamespacedId, WorldRenderingPipeline> pipelines(PipelineManager manager) {
        if (!find()) {
            return null;
        }
        try {
            return (Map<NamespacedId, WorldRenderingPipeline>) perDimension.get(manager);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static ResourceKey<Level> dimension(NamespacedId id) {
        // Only a trailing _unlimited is stripped: the name x_unlimited gives x, and any other name
        // stays whole.
        String name = id.getName().endsWith(UNLIMITED)
                ? id.getName().substring(0, id.getName().length() - UNLIMITED.length()) : id.getName();
        return ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(id.getNamespace(), name));
    }

    /**
     * looked is set before trying, so a failed lookup is never retried; a failure on either field
     * nulls perDimension, so either both fields are usable or find returns false.
     */
    private static boolean find() {
        if (looked) {
            return perDimension != null;
        }
        looked = true;
        try {
            perDimension = PipelineManager.class.getDeclaredField("pipelinesPerDimension");
            current = PipelineManager.class.getDeclaredField("pipeline");
            perDimension.setAccessible(true);
            current.setAccessible(true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            perDimension = null;
        }
        return perDimension != null;
    }
}
