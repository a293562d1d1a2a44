/*
 * Every 20th client tick end, it walks imm_ptl's client worlds and times, in EMPTY_SINCE, each one
 * that is outside kept, not held by KEEP_UNTIL, and without chunks or entities. A world timed long
 * enough is released: its global portals are saved, its particles dropped, LevelEvent.Unload
 * posted, and it is disposed through ClientWorldLoaderInvoker, with the tick noted in RELEASED_AT.
 * restorePortals is connected to imm_ptl's world-load signal on the first tick. It turns a quick
 * reload into a KEEP_UNTIL hold and puts portals back, preferring the syncs StackPortalSyncs
 * recorded. kept is shared with PipelinePrewarm and StackPipelines to decide which dimensions
 * matter.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.loading;

import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;
import com.lorrato.abyssalascentcore.mixins.compat.immptl.ClientWorldLoaderInvoker;
import com.lorrato.abyssalascentcore.mixins.invokers.ParticleAccessor;
import com.lorrato.abyssalascentcore.mixins.invokers.ParticleEngineAccessor;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.ducks.IEClientWorld;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * releases the client worlds of dimensions left behind in the dimension stack
 *
 * The player's dimension and its stack neighbours are kept; any other client world that has no
 * loaded chunks and no entities for long enough is unloaded and disposed. Its global portals are
 * saved and given back when imm_ptl loads the dimension again, and a dimension loaded again soon
 * after its release is kept longer
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class StackClientWorlds {
    private static final Logger LOGGER = LogUtils.getLogger();

    // client ticks between checks
    private static final int CHECK_EVERY = 20;
    // a minute empty before a left-behind world is released
    private static final long RELEASE_AFTER_TICKS = 1200L;
    // ten seconds while falling fast
    private static final long RELEASE_AFTER_TICKS_FALLING = 200L;
    // the downward speed from which the faster release applies
    private static final double FAST_FALL = 0.5;

    // five minutes: a dimension loaded again this soon after its release is kept this long
    private static final long WANTED_AGAIN_TICKS = 6000L;

    // client ticks counted here
    private static long ticks;

    // dimension -> the tick it was first found releasable
    private static final Map<ResourceKey<Level>, Long> EMPTY_SINCE = new HashMap<>();

    // dimension -> the tick it was last released at
    private static final Map<ResourceKey<Level>, Long> RELEASED_AT = new HashMap<>();

    // dimension -> the tick its world may not be released before
    private static final Map<ResourceKey<Level>, Long> KEEP_UNTIL = new HashMap<>();

    // dimension -> the global portals of its released world, given back when it loads again
    private static final Map<ResourceKey<Level>, List<SavedPortal>> RELEASED_PORTALS = new HashMap<>();

    /**
     * Set on the first client tick and never reset, so the signal is connected once for the life
     * of the client.
     */
    private static boolean listening;

    private StackClientWorlds() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // All per-server state goes, so portals saved under one server are never given to a world
        // of the same dimension on the next.
        RELEASED_PORTALS.clear();
        EMPTY_SINCE.clear();
        RELEASED_AT.clear();
        KEEP_UNTIL.clear();
        StackPortalSyncs.clear();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!listening) {
            ClientWorldLoader.clientWorldLoadSignal.connect(StackClientWorlds::restorePortals);
            listening = true;
        }
        // ticks is not reset on logging out, but every map read against it is cleared then, so no
        // stale tick is compared.
        ticks++;
        // Checks fall on ticks 20, 40 and so on: a world first found empty at tick 40 is released
        // at the check at tick 1240.
        if (ticks % CHECK_EVERY != 0) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // With no world or mid switch, every release timer restarts, so time spent switching never
        // counts toward a release.
        if (client.f_91073_ == null || client.f_91074_ == null
                || !ClientWorldLoader.getIsInitialized()
                || ClientWorldLoader.getIsWorldSwitched()
                || ClientWorldLoader.getIsCreatingClientWorld()) {
            // no world, or mid world switch
            EMPTY_SINCE.clear();
            return;
        }
        // kept returns a fresh set each call, so adding the client level's dimension here affects
        // only this check.
        Set<ResourceKey<Level>> kept = kept(client.f_91074_.m_9236_().m_46472_());
        kept.add(client.f_91073_.m_46472_());
        // the player, or what it rides, falls fast: release sooner
        long releaseAfter = client.f_91074_.m_20201_().m_20184_().f_82480_ <= -FAST_FALL
                ? RELEASE_AFTER_TICKS_FALLING : RELEASE_AFTER_TICKS;

        // The delay is chosen per check and applies to timers already running: a world empty for
        // 300 ticks is released at the first check after fast falling begins.
        List<ClientLevel> release = new ArrayList<>();
        Set<ResourceKey<Level>> seen = new HashSet<>();
        // A copy of the world list is walked, and releases wait until after the walk.
        for (ClientLevel level : new ArrayList<>(ClientWorldLoader.getClientWorlds())) {
            ResourceKey<Level> dimension = level.m_46472_();
            seen.add(dimension);
            if (kept.contains(dimension)
                    || KEEP_UNTIL.getOrDefault(dimension, 0L) > ticks
                    || level.m_7726_().m_8482_() > 0
                    || level.m_104813_() > 0) {
                // kept, held back after a recent reload, or still has chunks or entities
                EMPTY_SINCE.remove(dimension);
                continue;
            }
            // The time a world was first found releasable stays in EMPTY_SINCE until the world is
            // kept again, so the wait counts from then.
            long since = EMPTY_SINCE.computeIfAbsent(dimension, d -> ticks);
            if (ticks - since >= releaseAfter) {
                release.add(level);
            }
        }
        // pruned to the dimensions seen this pass
        EMPTY_SINCE.keySet().retainAll(seen);

        // Each release runs in its own try, so one world that fails does not stop the others.
        // After a failure, the later steps for that world are skipped and RELEASED_AT is not
        // written.
        for (ClientLevel level : release) {
            EMPTY_SINCE.remove(level.m_46472_());
            try {
                // Portals are saved while the world still exists, before it is disposed.
                RELEASED_PORTALS.put(level.m_46472_(), savePortals(level));
                dropParticles(level);
                MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
                ClientWorldLoaderInvoker.aacore$dispose(level.m_46472_());
                // remembered so a reload soon after keeps the dimension longer
                RELEASED_AT.put(level.m_46472_(), ticks);
                LOGGER.info("Released client dimension {} (left behind in the dimension stack)",
                        level.m_46472_().m_135782_());
            } catch (RuntimeException e) {
                LOGGER.warn("Could not release client dimension {}", level.m_46472_().m_135782_(), e);
            }
        }
    }

    // drops the particles, queued particles and tracking emitters that belong to the level
    private static void dropParticles(ClientLevel level) {
        // Matched by reference to this level; particles of other levels stay.
        ParticleEngineAccessor engine = (ParticleEngineAccessor) Minecraft.m_91087_().f_91061_;
        for (Queue<Particle> queue : engine.aacore$particles().values()) {
            queue.removeIf(particle -> ((ParticleAccessor) particle).aacore$level() == level);
        }
        engine.aacore$particlesToAdd().removeIf(particle -> ((ParticleAccessor) particle).aacore$level() == level);
        engine.aacore$trackingEmitters().removeIf(emitter -> ((ParticleAccessor) emitter).aacore$level() == level);
    }

    // a global portal, saved by its entity type and data
    private record SavedPortal(EntityType<?> type, CompoundTag data) {
    }

    // Called when imm_ptl loads a client world: keeps a dimension released not long ago for
    // longer, and gives it its portals back - the syncs recorded while it had no world if there
    // are any, else the portals saved at its release
    private static void restorePortals(ClientLevel level) {
        // Removed so that only the first load after a release counts. For example, released at
        // tick 10000 and loaded at 13000 gives 3000, which is under 6000, so KEEP_UNTIL becomes
        // 19000 and the world is not released before then whatever it holds.
        Long releasedAt = RELEASED_AT.remove(level.m_46472_());
        if (releasedAt != null && ticks - releasedAt < WANTED_AGAIN_TICKS) {
            KEEP_UNTIL.put(level.m_46472_(), ticks + WANTED_AGAIN_TICKS);
        }
        // Taken out before replay is tried, so saved portals are dropped even when the synced ones
        // are used.
        List<SavedPortal> saved = RELEASED_PORTALS.remove(level.m_46472_());
        if (StackPortalSyncs.replay(level)) {
            LOGGER.info("Gave client dimension {} the stack portals synced while it had no world",
                    level.m_46472_().m_135782_());
            return;
        }
        if (saved == null || saved.isEmpty()) {
            return;
        }
        List<Portal> portals = new ArrayList<>();
        for (SavedPortal entry : saved) {
            // Entities from the type's m_20615_ that are not a Portal, null included, are skipped.
            if (entry.type().m_20615_(level) instanceof Portal portal) {
                portal.m_20258_(entry.data());
                portal.updateCache();
                portal.myUnsetRemoved();
                portal.isGlobalPortal = true;
                // Each portal is loaded from its saved data, has its cache updated and is marked
                // global before validity is tested; invalid ones are left out.
                if (portal.isPortalValid()) {
                    portals.add(portal);
                }
            }
        }
        ((IEClientWorld) level).setGlobalPortals(portals);
        LOGGER.info("Gave client dimension {} back its {} stack portals",
                level.m_46472_().m_135782_(), portals.size());
    }

    private static List<SavedPortal> savePortals(ClientLevel level) {
        List<SavedPortal> saved = new ArrayList<>();
        List<Portal> portals = ((IEClientWorld) level).getGlobalPortals();
        // An empty list comes back, which restorePortals treats as nothing to give back.
        if (portals == null) {
            return saved;
        }
        for (Portal portal : portals) {
            saved.add(new SavedPortal(portal.m_6095_(), portal.m_20240_(new CompoundTag())));
        }
        return saved;
    }

    /** the given dimension and its immediate neighbours in the client's dimension stack */
    static Set<ResourceKey<Level>> kept(ResourceKey<Level> own) {
        Set<ResourceKey<Level>> kept = new HashSet<>();
        kept.add(own);
        List<DimensionStack.Entry> stack = DimensionStack.clientStack();
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).dimension().equals(own.m_135782_())) {
                if (i > 0) {
                    kept.add(key(stack.get(i - 1).dimension()));
                }
                if (i + 1 < stack.size()) {
                    kept.add(key(stack.get(i + 1).dimension()));
                }
            }
        }
        return kept;
    }

    private static ResourceKey<Level> key(ResourceLocation dimension) {
        return ResourceKey.m_135785_(Registries.f_256858_, dimension);
    }
}
