/*
 * Helpers for netherman's Azazel. They identify him by registry id, find the nearest living one
 * near a player, read his aggro flag and call his aggro method through reflection, and fill the
 * loot containers of his structure, logging each fill. dormant() is the shared test: blocks() and
 * wake() act only when it returns true, and any reflection failure there makes Azazel count as
 * awake. Reflected members are cached in static fields on first use.
 */
package com.lorrato.abyssalascentcore.compat.netherman;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers around Azazel's dormant state: finding him, reading and waking his
 * aggro through reflection, and filling the loot containers of his structure.
 */
public final class AzazelWake {

    private static final Logger LOGGER = LoggerFactory.getLogger("AbyssalAzazel");
    private static final ResourceLocation AZAZEL = new ResourceLocation("netherman", "azazel");
    /**
     * Search radius in blocks for nearest(), compared as its square, 400.
     */
    public static final double RANGE = 20;

    private static Field aggroField;
    private static Method triggerMethod;

    private AzazelWake() {}

    public static boolean isAzazel(Entity entity) {
        return AZAZEL.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    /** The nearest living Azazel within {@link #RANGE} of the player, or null. */
    public static Entity nearest(ServerPlayer player) {
        Entity nearest = null;
        // Distances are squared and the search box is a cube inflated by RANGE, so this start
        // value cuts out the corners beyond 20 blocks. Because the test is <=, an entity at the
        // same distance as the current best replaces it.
        double best = RANGE * RANGE;
        for (Entity entity : player.m_284548_().m_45933_(null, player.m_20191_().m_82400_(RANGE))) {
            if (!isAzazel(entity) || !entity.m_6084_()) continue;
            double distance = entity.m_20280_(player);
            if (distance <= best) {
                best = distance;
                nearest = entity;
            }
        }
        return nearest;
    }

    public static boolean dormant(Entity entity) {
        if (!isAzazel(entity)) return false;
        try {
            if (aggroField == null) {
                // The public static IS_AGGRO accessor is looked up once on the first Azazel's
                // class and then reused.
                aggroField = entity.getClass().getField("IS_AGGRO");
            }
            @SuppressWarnings("unchecked")
            EntityDataAccessor<Boolean> accessor = (EntityDataAccessor<Boolean>) aggroField.get(null);
            // Dormant means the synced aggro flag reads false.
            return !entity.m_20088_().m_135370_(accessor);
        } catch (ReflectiveOperationException ex) {
            LOGGER.warn("Could not read whether Azazel is awake", ex);
            // A failed lookup reports him awake, so blocks() lets damage through and wake() does
            // nothing.
            return false;
        }
    }

    /** A dormant Azazel blocks all damage except damage that bypasses invulnerability. */
    public static boolean blocks(Entity entity, DamageSource source) {
        return dormant(entity) && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * Clears the barrel at {@code pos} and fills it from {@code table}. Does
     * nothing when the block is not a barrel.
     */
    public static void fillBarrel(ServerLevel level, BlockPos pos, BlockState state, ResourceLocation table,
            boolean changed) {
        // Any block other than a barrel is left alone, without logging.
        if (!state.m_60713_(Blocks.f_50618_)) return;
        LOGGER.info("Azazel places a barrel at {} (the block {})", pos,
                changed ? "changed" : "was already that barrel");
        // The block entity is fetched from the chunk with immediate creation, so a barrel placed
        // this tick still yields one.
        BlockEntity entity = level.m_46745_(pos).m_5685_(pos, LevelChunk.EntityCreationType.IMMEDIATE);
        if (entity instanceof Container container) {
            // Existing contents are cleared before the roll, so repeated calls replace the loot
            // rather than add to it.
            container.m_6211_();
            LootTable loot = level.m_7654_().m_278653_().m_278676_(table);
            // The loot context uses the centre of the block as its origin and the chest parameter
            // set, and the roll is seeded from the level's random source.
            LootParams params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                    .m_287235_(LootContextParamSets.f_81411_);
            loot.m_287188_(container, params, level.m_213780_().m_188505_());
            LOGGER.info("Azazel's barrel at {} filled from {}: {} stacks", pos, table,
                    countStacks(container));
        } else {
            LOGGER.warn("Azazel's barrel at {} has no container to fill ({})", pos,
                    entity == null ? "no block entity" : entity.getClass().getName());
        }
    }

    /**
     * Unpacks an Azazel chest loot table into the container right away instead
     * of when it is first opened. Only on the server.
     */
    public static void fillNow(RandomizableContainerBlockEntity container, ResourceLocation table) {
        // Only netherman tables whose path starts with chests/azazel are unpacked, and only on a
        // server level; a null table or a client-side container returns at once.
        if (table == null || !"netherman".equals(table.m_135827_())
                || !table.m_135815_().startsWith("chests/azazel")
                || !(container.m_58904_() instanceof ServerLevel)) {
            return;
        }
        LOGGER.info("Azazel's loot table {} given to the container at {}: filled now", table, container.m_58899_());
        // Unpacks the stored loot table with no player; the stack count logged next shows the
        // result.
        container.m_59640_(null);
        LOGGER.info("Azazel's container at {} now holds {} stacks", container.m_58899_(), countStacks(container));
    }

    private static int countStacks(Container container) {
        int stacks = 0;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            if (!container.m_8020_(slot).m_41619_()) stacks++;
        }
        return stacks;
    }

    public static void wake(Entity azazel, ServerPlayer player) {
        // An awake Azazel, or one whose flag can't be read, is left as he is.
        if (!dormant(azazel)) return;
        try {
            if (triggerMethod == null) {
                triggerMethod = azazel.getClass().getDeclaredMethod("triggerAggro");
                triggerMethod.setAccessible(true);
            }
            triggerMethod.invoke(azazel);
            // After the aggro call the player becomes his target, but only when the entity is a
            // Mob.
            if (azazel instanceof Mob mob) mob.m_6710_(player);
        } catch (ReflectiveOperationException ex) {
            LOGGER.warn("Could not wake Azazel", ex);
        }
    }
}
