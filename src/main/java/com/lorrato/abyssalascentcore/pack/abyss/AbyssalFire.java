/*
 * Blocks fire in the Abyssal Sea when no conduit is in reach. The test is smothered: the level
 * must be the Abyssal Sea, and AbyssConduits.near must be false for the point. A Forge right-click
 * handler cancels flint and steel and fire charges on smothered blocks. putOut does the same for
 * lit campfires when a caller invokes it.
 */
package com.lorrato.abyssalascentcore.pack.abyss;

import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * In the Abyssal Sea, away from a conduit, fire cannot be lit: flint and steel
 * and fire charges are blocked with an extinguish sound, and lit campfires can
 * be put out.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AbyssalFire {
    private AbyssalFire() {}

    /** In the Abyssal Sea and out of any conduit's reach. */
    public static boolean smothered(final Level level, final Vec3 at) {
        // A built or a carried conduit in reach is enough to allow fire.
        return level.m_46472_() == PackLevels.ABYSSAL_SEA && !AbyssConduits.near(level, at);
    }

    /**
     * Extinguishes a lit campfire at a smothered position, with a sound.
     * Returns whether it was put out.
     */
    public static boolean putOut(final Level level, final BlockPos pos, final BlockState state) {
        // The property check comes first, so blocks without the lit property return false before
        // the property's value is read.
        if (!state.m_61138_(CampfireBlock.f_51227_) || !state.m_61143_(CampfireBlock.f_51227_)
            || !smothered(level, Vec3.m_82512_(pos))) {
            return false;
        }
        // Flag 3 notifies neighbours and sends the block change to clients.
        level.m_7731_(pos, state.m_61124_(CampfireBlock.f_51227_, false), 3);
        level.m_5594_(null, pos, SoundEvents.f_11914_, SoundSource.BLOCKS, 0.6F, 1.0F);
        return true;
    }

    /** Cancels using flint and steel or a fire charge on a smothered block. */
    @SubscribeEvent
    public static void onUse(final PlayerInteractEvent.RightClickBlock event) {
        final Item item = event.getItemStack().m_41720_();
        if ((item instanceof FlintAndSteelItem || item instanceof FireChargeItem)
            && smothered(event.getLevel(), Vec3.m_82512_(event.getPos()))) {
            event.setCanceled(true);
            // Reporting SUCCESS ends the interaction as handled rather than letting it fall
            // through.
            event.setCancellationResult(InteractionResult.SUCCESS);
            // The sound is played only on the server. With a null player it reaches all nearby
            // players, so it is heard once rather than twice.
            if (!event.getLevel().f_46443_) {
                event.getLevel().m_5594_(null, event.getPos(), SoundEvents.f_11914_,
                    SoundSource.BLOCKS, 0.5F, 1.4F);
            }
        }
    }
}
