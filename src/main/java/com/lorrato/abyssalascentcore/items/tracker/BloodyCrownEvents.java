/*
 * Handles the Bloody Crown's events. Sneaking while wearing it sends a trail toward the nearest
 * Dead King in range, or else toward one of the Catacombs structures. Right-clicking the Dead King
 * corpse with the crown in hand wakes it. The corpse also ignores clicks made without the crown
 * and attacks whose damage type lacks the exempt tag. Entity types, particle and sound are looked
 * up by registry id, and the wake goes through reflection.
 */
package com.lorrato.abyssalascentcore.items.tracker;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * The annotation registers these static handlers on the Forge event bus.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class BloodyCrownEvents {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The trail's particle. */
    private static final ResourceLocation PARTICLE =
            new ResourceLocation("traveloptics", "red_coral_bubble");

    /** The trail's sound. */
    private static final ResourceLocation SOUND =
            new ResourceLocation("simplyswords", "dark_sword_attack_with_blood_02");

    /** The Dead King's corpse. */
    private static final ResourceLocation DEAD_KING =
            new ResourceLocation("irons_spellbooks", "dead_king_corpse");

    /** The Dead King boss. */
    private static final ResourceLocation DEAD_KING_BOSS =
            new ResourceLocation("irons_spellbooks", "dead_king");

    /** The structures the crown points to. */
    private static final String[] CATACOMBS = {"abyssal_ascent:catacombs", "abyssal_ascent:catacombs_undergarden"};

    /**
     * Set on the crown after each use: 60 ticks, three seconds at the normal 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 60;

    private BloodyCrownEvents() {}

    /** Sneaking while wearing the crown points the way, once per cooldown. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, and only for server players who are sneaking.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !player.m_6144_()) {
            return;
        }
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        if (!head.m_150930_(AbyssalAscentItems.BLOODY_CROWN.get())) {
            return;
        }
        if (player.m_36335_().m_41519_(head.m_41720_())) {
            return;
        }
        // Set before any target is sought, so the trail fires at most once per 60 ticks even when
        // nothing is found.
        player.m_36335_().m_41524_(head.m_41720_(), COOLDOWN_TICKS);
        // A Dead King in view is pointed at directly; otherwise the trail leads to the Catacombs.
        Entity king = deadKingInView(player);
        if (king != null) {
            StructureTrail.pointAt(player,
                    king.m_20182_().m_82520_(0, king.m_20206_() / 2.0, 0),
                    PARTICLE, SOUND, 1.0f);
            return;
        }
        // No Dead King in range, so the trail falls back to either Catacombs structure id.
        StructureTrail.point(player, head, PARTICLE, SOUND, 1.0f, CATACOMBS);
    }

    /** The nearest Dead King corpse or living Dead King within the server's view distance. */
    private static Entity deadKingInView(ServerPlayer player) {
        double range = player.f_8924_.m_6846_().m_11312_() * 16.0;
        Entity nearest = null;
        // best starts at range squared, so only entities whose m_20280_ value is below that can be
        // picked; the first found wins a tie.
        double best = range * range;
        for (Entity entity : player.m_284548_().m_45933_(
                null, player.m_20191_().m_82400_(range))) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            // Only the corpse or a living boss counts.
            if (!DEAD_KING.equals(id)
                    && !(DEAD_KING_BOSS.equals(id) && entity.m_6084_())) {
                continue;
            }
            double distance = entity.m_20280_(player);
            if (distance < best) {
                best = distance;
                nearest = entity;
            }
        }
        return nearest;
    }

    /**
     * Matches the corpse type only, so the living boss is never affected by the interact or attack
     * handlers.
     */
    private static boolean isDeadKing(Entity entity) {
        return DEAD_KING.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    /** Right-clicking the corpse with the crown wakes it; without the crown the click does nothing. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // HIGH priority lets these checks run ahead of normal-priority listeners.
        Entity target = event.getTarget();
        if (!isDeadKing(target)) {
            return;
        }
        ItemStack held = event.getItemStack();
        if (!held.m_150930_(AbyssalAscentItems.BLOODY_CROWN.get())) {
            // Without the crown, let nothing claim the click.
            event.setCancellationResult(InteractionResult.PASS);
            event.setCanceled(true);
            return;
        }
        if (event.getLevel().f_46443_) {
            return;
        }
        // Reflective, so the core keeps no hard link to the entity's mod.
        try {
            // Only a corpse whose triggered method does not return Boolean.TRUE is woken; null or
            // any other result counts as not triggered. For an already woken corpse the event is
            // left uncancelled.
            if (!Boolean.TRUE.equals(target.getClass().getMethod("triggered").invoke(target))) {
                target.getClass().getMethod("trigger").invoke(target);
                // The held crown is used up unless the player's f_35937_ ability flag is set.
                if (!event.getEntity().m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        } catch (ReflectiveOperationException e) {
            // A missing triggered or trigger method, or one that throws, is logged, and the click
            // goes on uncancelled.
            LOGGER.warn("Could not wake the Dead King", e);
        }
    }

    /** Attacks on the corpse are cancelled unless their damage type carries the exempt tag. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        // Only attacks on the corpse are examined; any other entity is left untouched.
        if (isDeadKing(event.getEntity())
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            event.setCanceled(true);
        }
    }
}
