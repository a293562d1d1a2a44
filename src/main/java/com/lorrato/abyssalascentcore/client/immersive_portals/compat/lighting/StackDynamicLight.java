/*
 * Builds, on each client tick, a list of point light sources standing in for burning or
 * light-carrying entities near the seams between the client's world and its stack neighbours;
 * blockLight answers queries from that list. onClientTick pairs the current world with the entries
 * before and after it. pair then publishes lights of the other world in that world, carries entity
 * lights across the plane into the opposite world, and adds predicted lights beside open columns.
 * publish swaps the volatile snapshot and, for every added or removed source, marks the
 * surrounding sections through the owning world's renderer.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.lighting;

import com.lorrato.abyssalascentcore.client.entity.submarine.FloodlightModel;
import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import qouteall.imm_ptl.core.ClientWorldLoader;

/**
 * Carries the block light of burning entities and held light sources across the seams between stacked dimensions. Pure client overlay,
 * never persisted: {@link #blockLight} answers from a snapshot of sources rebuilt on the client tick.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class StackDynamicLight {
    /** Client ticks between rebuilds of the source list. */
    private static final int UPDATE_TICKS = 1;

    /** Most openings published per light when its own column is closed. */
    private static final int MOST_OPENINGS = 8;
    /** How far from the plane an entity may be for its light to also be published in its own world above an open column. */
    private static final int PREDICT_WITHIN = 4;

    /** Horizontal distance from the camera within which lights are considered. */
    private static final double SEARCH = 64.0;
    /** Full light level; also the farthest distance from the plane a light is carried across. */
    private static final int REACH = 15;
    /** Vertical distance from the plane within which lights in other stack worlds are published in their own world. */
    private static final int OWN_REACH = 64;

    /** Most ladder blocks stepped through when testing whether a column is open. */
    private static final int MAX_DEPTH = 5;

    /**
     * One light at integer block coordinates in a specific world. Record equality is what publish
     * uses to diff old and new lists.
     */
    private record Source(ClientLevel level, int x, int y, int z, int light) {
    }

    /**
     * The list is replaced whole and never mutated, so a reader that takes one reference always
     * sees one consistent snapshot.
     */
    private static volatile List<Source> sources = List.of();
    /**
     * The counter only advances on END-phase ticks, because the phase test short-circuits before
     * the increment.
     */
    private static int ticks;

    private StackDynamicLight() {
    }

    /**
     * The injected light's floor at {@code pos}: the strongest source in the same world minus its Manhattan distance, or 0 when
     * there are no sources or the getter has no known world. Only reads the published snapshot.
     */
    public static int blockLight(BlockAndTintGetter level, BlockPos pos) {
        // The volatile field is read once, so the whole loop uses one snapshot even if a tick
        // publishes meanwhile.
        List<Source> snapshot = sources;
        if (snapshot.isEmpty()) {
            return 0;
        }
        ClientLevel world = FloodlightModel.levelOf(level);
        if (world == null) {
            return 0;
        }
        int best = 0;
        for (Source source : snapshot) {
            // Worlds are compared by identity, so only sources built for this exact ClientLevel
            // count.
            if (source.level() != world) {
                continue;
            }
            // The light falls off by Manhattan distance: a source of 14 at (0,64,0) gives 14 -
            // (2+1+1) = 10 at (2,63,1). Negative results lose to best, which starts at 0.
            int light = source.light() - (Math.abs(pos.m_123341_() - source.x())
                    + Math.abs(pos.m_123342_() - source.y())
                    + Math.abs(pos.m_123343_() - source.z()));
            best = Math.max(best, light);
        }
        return best;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ++ticks % UPDATE_TICKS != 0) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel here = mc.f_91073_;
        // Without a world or player, publishing an empty list still redraws the sections around
        // the previous sources.
        if (here == null || mc.f_91074_ == null) {
            publish(List.of());
            return;
        }
        List<DimensionStack.Entry> stack = DimensionStack.clientStack();
        List<Source> next = new ArrayList<>();
        // Entry i-1 is passed as the upper world and i+1 as the lower. A dimension listed more
        // than once pairs at every occurrence.
        for (int i = 0; i < stack.size(); i++) {
            if (!stack.get(i).dimension().equals(here.m_46472_().m_135782_())) {
                continue;
            }
            if (i > 0) {
                pair(mc, stack.get(i - 1), stack.get(i), next);
            }
            if (i + 1 < stack.size()) {
                pair(mc, stack.get(i), stack.get(i + 1), next);
            }
        }
        publish(next);
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // The snapshot is cleared directly, without the redraw that publish would do.
        sources = List.of();
    }

    private static void pair(Minecraft mc, DimensionStack.Entry above, DimensionStack.Entry below, List<Source> out) {
        ClientLevel upper = world(above);
        ClientLevel lower = world(below);
        if (upper == null || lower == null) {
            return;
        }
        // The plane lies between the upper world's minY and the lower world's maxY.
        int aboveFace = above.minY();
        int belowFace = below.maxY();
        // The camera entity is used when present, and the player otherwise; all nearness tests are
        // measured from it.
        Entity camera = mc.m_91288_() != null ? mc.m_91288_() : mc.f_91074_;
        // Lights in the other world of the pair also count in their own world
        if (upper != mc.f_91073_) {
            lightsIn(upper, camera, aboveFace, out);
        }
        if (lower != mc.f_91073_) {
            lightsIn(lower, camera, belowFace, out);
        }
        // Only entities with light above 1 and within SEARCH horizontally are carried, since a
        // light of 1 reaches nothing past its own block.
        for (Entity entity : upper.m_104735_()) {
            int light = dynamicLight(entity);
            if (light > 1 && near(camera, entity)) {
                carry(upper, aboveFace, lower, belowFace, entity.m_146903_(), (int) Math.floor(entity.m_20188_()), entity.m_146907_(), light, true, out);
                predict(mc, entity, upper, aboveFace, lower, belowFace, light, true, out);
            }
        }
        for (Entity entity : lower.m_104735_()) {
            int light = dynamicLight(entity);
            if (light > 1 && near(camera, entity)) {
                carry(upper, aboveFace, lower, belowFace, entity.m_146903_(), (int) Math.floor(entity.m_20188_()), entity.m_146907_(), light, false, out);
                predict(mc, entity, upper, aboveFace, lower, belowFace, light, false, out);
            }
        }
    }

    /** Carries a light across the plane: straight through when its own column is open, otherwise to the strongest nearby openings. */
    private static void carry(ClientLevel upper, int aboveFace, ClientLevel lower, int belowFace, int x, int eyeY, int z, int light, boolean upperSide, List<Source> out) {
        // Depth is the number of blocks from the plane on the entity's side. Above, with aboveFace
        // 0 and eyeY 3, depth is 3; below, with belowFace 320 and eyeY 318, depth is 320-1-318 =
        // 1.
        int depth = upperSide ? eyeY - aboveFace : belowFace - 1 - eyeY;
        if (depth < 0 || depth >= REACH) {
            return;
        }
        ClientLevel to = upperSide ? lower : upper;
        // An open column places the light past the far face at the same depth, as if the two
        // worlds were continuous: light 14 at depth 3 reaches the first block across with 14-4 =
        // 10.
        if (open(upper, aboveFace, lower, belowFace, x, z)) {
            out.add(new Source(to, x, upperSide ? belowFace + depth : aboveFace - 1 - depth, z, light));
            return;
        }
        // The span is the widest horizontal offset whose arriving light can still exceed 1. For
        // light 12 and depth 2 the span is 8, and offset (3,2) arrives with 12-1-2-5 = 4.
        int span = light - 2 - depth;
        if (span < 0) {
            return;
        }
        List<Source> field = new ArrayList<>();
        for (int dx = -span; dx <= span; dx++) {
            for (int dz = -span; dz <= span; dz++) {
                // The extra 1 accounts for the step across the plane.
                int arriving = light - 1 - depth - Math.abs(dx) - Math.abs(dz);
                if (arriving > 1 && open(upper, aboveFace, lower, belowFace, x + dx, z + dz)) {
                    // Openings are published at the plane on the far side
                    field.add(new Source(to, x + dx, upperSide ? belowFace - 1 : aboveFace, z + dz, arriving));
                }
            }
        }
        // Strongest first, and List.sort is stable, so ties keep their scan order (dx, then dz
        // ascending) before the list is cut to MOST_OPENINGS.
        field.sort((a, b) -> Integer.compare(b.light(), a.light()));
        out.addAll(field.subList(0, Math.min(MOST_OPENINGS, field.size())));
    }

    /** Also publishes the light in its own world when it is within {@link #PREDICT_WITHIN} of the plane over an open column. */
    private static void predict(Minecraft mc, Entity entity, ClientLevel upper, int aboveFace, ClientLevel lower, int belowFace, int light, boolean upperSide, List<Source> out) {
        int x = entity.m_146903_();
        int eyeY = (int) Math.floor(entity.m_20188_());
        int z = entity.m_146907_();
        // Depth is computed as in carry, but the bound is inclusive, so depth 4 still counts.
        int depth = upperSide ? eyeY - aboveFace : belowFace - 1 - eyeY;
        if (depth < 0 || depth > PREDICT_WITHIN || !open(upper, aboveFace, lower, belowFace, x, z)) {
            return;
        }
        // The source stays in the entity's own world at its own floored eye position.
        out.add(new Source(upperSide ? upper : lower, x, eyeY, z, light));
    }

    /** Publishes lights of {@code level} in that same world, when near the camera and within {@link #OWN_REACH} of the plane. */
    private static void lightsIn(ClientLevel level, Entity camera, int face, List<Source> out) {
        for (Entity entity : level.m_104735_()) {
            int light = dynamicLight(entity);
            // The reach test uses the unfloored eye value against the face, so fractions count.
            if (light <= 1 || !near(camera, entity) || Math.abs(entity.m_20188_() - face) > OWN_REACH) {
                continue;
            }
            out.add(new Source(level, entity.m_146903_(), (int) Math.floor(entity.m_20188_()), entity.m_146907_(), light));
        }
    }

    private static boolean near(Entity camera, Entity entity) {
        double dx = entity.m_20185_() - camera.m_20185_();
        double dz = entity.m_20189_() - camera.m_20189_();
        // Only horizontal distance counts, and vertical distance never limits a source here.
        // Comparing squared values avoids a square root.
        return dx * dx + dz * dz <= SEARCH * SEARCH;
    }

    /** A column is open when both sides of the plane are open at {@code x, z}. */
    private static boolean open(ClientLevel upper, int aboveFace, ClientLevel lower, int belowFace, int x, int z) {
        // The upper side is probed upward from aboveFace and the lower side downward from
        // belowFace-1, each starting at the block touching the plane.
        return openSide(upper, x, aboveFace, z, 1) && openSide(lower, x, belowFace - 1, z, -1);
    }

    private static boolean openSide(ClientLevel level, int x, int surface, int z, int toward) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, surface, z);
        // A failed m_46805_ check at the starting block closes this side without reading any
        // block.
        if (!level.m_46805_(cursor)) {
            return false;
        }
        // Up to MAX_DEPTH+1 positions are probed, and a run of f_50080_ blocks that long leaves
        // the side closed.
        for (int probed = 0; probed <= MAX_DEPTH; probed++) {
            BlockState state = level.m_8055_(cursor);
            if (!state.m_60713_(Blocks.f_50080_)) {
                // The first block of another kind decides whether this side lets light through
                return state.m_60795_() || state.m_60713_(Blocks.f_152480_) || state.m_60713_(Blocks.f_49990_);
            }
            cursor.m_122184_(0, toward, 0);
        }
        return false;
    }

    /** Light an entity carries: full when on fire, otherwise the emission of the block item it is or holds in either hand. */
    public static int dynamicLight(Entity entity) {
        // Burning yields the full level regardless of any held items.
        if (entity.m_6060_()) {
            return REACH;
        }
        if (entity instanceof ItemEntity item) {
            return lightOf(item.m_32055_());
        }
        if (entity instanceof LivingEntity living) {
            // The brighter of the two hands wins.
            return Math.max(lightOf(living.m_21205_()), lightOf(living.m_21206_()));
        }
        return 0;
    }

    /** The light emission of the stack's block, or 0 for empty stacks and non-block items. */
    private static int lightOf(ItemStack stack) {
        // The emission is read from the block's default state, so a block's state-dependent light
        // is not reflected.
        return !stack.m_41619_() && stack.m_41720_() instanceof BlockItem blockItem
                ? blockItem.m_40614_().m_49966_().m_60791_()
                : 0;
    }

    private static ClientLevel world(DimensionStack.Entry entry) {
        // The stack entry's id becomes a dimension key. The current world is returned directly,
        // and other worlds come from Immersive Portals, where any failure gives null and pair
        // skips the pair.
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, entry.dimension());
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null && mc.f_91073_.m_46472_().equals(key)) {
            return mc.f_91073_;
        }
        try {
            return ClientWorldLoader.getOptionalWorld(key);
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    private static void publish(List<Source> next) {
        List<Source> old = sources;
        // Only a real change redraws the sections its removed and added sources can touch
        if (old.equals(next)) {
            return;
        }
        // The stored copy keeps later changes to next away from readers. The snapshot is stored
        // before redrawing, so redrawn sections read the new list.
        sources = List.copyOf(next);
        // The diff relies on record equality, so a source that only moved counts as one removal
        // and one addition, and both areas are redrawn. Duplicate sources collapse in the sets.
        Set<Source> gone = new HashSet<>(old);
        Set<Source> added = new HashSet<>(next);
        gone.removeAll(next);
        added.removeAll(old);
        gone.forEach(StackDynamicLight::redraw);
        added.forEach(StackDynamicLight::redraw);
    }

    /** Marks dirty every section within the source's light reach, through the renderer of the source's own world. */
    private static void redraw(Source source) {
        LevelRenderer renderer = renderer(source.level());
        if (renderer == null) {
            return;
        }
        // The marked area reaches as far as the light does: the x and z bounds are the position
        // plus or minus light, and y is clamped to the world's height range.
        int span = source.light();
        int low = Math.max(source.y() - span, source.level().m_141937_());
        int high = Math.min(source.y() + span, source.level().m_151558_() - 1);
        // When the reach lies wholly outside that height range, nothing is marked.
        if (low > high) {
            return;
        }
        for (int x = SectionPos.m_123171_(source.x() - span); x <= SectionPos.m_123171_(source.x() + span); x++) {
            for (int y = SectionPos.m_123171_(low); y <= SectionPos.m_123171_(high); y++) {
                for (int z = SectionPos.m_123171_(source.z() - span); z <= SectionPos.m_123171_(source.z() + span); z++) {
                    renderer.m_109770_(x, y, z);
                }
            }
        }
    }

    private static LevelRenderer renderer(ClientLevel level) {
        Minecraft mc = Minecraft.m_91087_();
        // The current world uses the main renderer. Other worlds are looked up by dimension key in
        // Immersive Portals' renderer map, and a null result makes redraw skip the source.
        if (level == mc.f_91073_) {
            return mc.f_91060_;
        }
        try {
            return (LevelRenderer) ClientWorldLoader.worldRendererMap.get(level.m_46472_());
        } catch (RuntimeException | LinkageError ignored) {
            return null;
        }
    }
}
