/*
 * Forge event handlers cancel or deny right-click use of items, blocks and entities, and chorus
 * fruit teleports, for any player whose direct vehicle has the submarine registry id. Each handler
 * only calls inSubmarine and then changes the event; no state is kept. The EventBusSubscriber
 * annotation registers them, so no explicit call is needed.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A player seated in a submarine cannot use items, blocks or entities, and cannot escape it with
 * chorus fruit.
 *
 * <p>
 * {@link #inSubmarine} names the vehicle by its registry id rather than by class, so the check
 * loads nothing when Alex's Caves is absent.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SubmarineHands {

    /** Resolved by id, so there is no compile-time dependency on Alex's Caves entity classes. */
    private static final ResourceLocation SUBMARINE = new ResourceLocation("alexscaves", "submarine");

    private SubmarineHands() {
    }

    /** Whether the entity's direct vehicle is an Alex's Caves submarine. */
    public static boolean inSubmarine(final Entity entity) {
        // Only the immediate vehicle counts. An entity seated in something that itself rides a
        // submarine is not matched.
        Entity vehicle = entity.m_20202_();
        // The type's key is compared with equals on SUBMARINE, so a type with no registry key
        // gives false.
        return vehicle != null && SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_()));
    }

    /** Refuse using a held item. */
    @SubscribeEvent
    public static void onUseItem(final PlayerInteractEvent.RightClickItem event) {
        // Item use is cancelled, with FAIL as the reported result, only when the held stack's
        // m_41614_ check is false.
        if (inSubmarine(event.getEntity()) && !event.getItemStack().m_41614_()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /** Refuse using a block, and using the held item on it. */
    @SubscribeEvent
    public static void onUseBlock(final PlayerInteractEvent.RightClickBlock event) {
        if (inSubmarine(event.getEntity())) {
            // Using the block is always denied. The held item's use on it is denied only when the
            // stack's m_41614_ check is false, and otherwise keeps its default.
            event.setUseBlock(Event.Result.DENY);
            if (!event.getItemStack().m_41614_()) {
                event.setUseItem(Event.Result.DENY);
            }
        }
    }

    /** Refuse interacting with an entity. */
    @SubscribeEvent
    public static void onUseEntity(final PlayerInteractEvent.EntityInteract event) {
        if (inSubmarine(event.getEntity())) {
            // EntityInteract and EntityInteractSpecific are handled alike; refusing only one of
            // them would leave the other way of interacting open.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /** Refuse interacting with a specific point of an entity. */
    @SubscribeEvent
    public static void onUseEntityAt(final PlayerInteractEvent.EntityInteractSpecific event) {
        if (inSubmarine(event.getEntity())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    /** A player seated in a submarine is not teleported by chorus fruit. */
    @SubscribeEvent
    public static void onChorusFruit(final EntityTeleportEvent.ChorusFruit event) {
        LivingEntity entity = event.getEntityLiving();
        // Only players are held back; other living riders of a submarine can still teleport with
        // chorus fruit.
        if (entity instanceof Player && inSubmarine(entity)) {
            event.setCanceled(true);
        }
    }
}
