/*
 * A pickaxe that plays a quiet sound at each block it breaks on the server and otherwise behaves
 * as its parent.
 */
package com.lorrato.abyssalascentcore.items;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SonorousMaulerItem extends PickaxeItem {
    private static final float VOLUME = 0.05F;
    private static final float PITCH = 1.2F;

    public SonorousMaulerItem(Tier tier, int damage, float speed, Properties properties) {
        super(tier, damage, speed, properties);
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Only the server plays the sound. The null player excludes no one, so nearby clients, the
        // miner included, hear it once.
        if (!level.f_46443_) {
            level.m_5594_((Player) null, pos, SoundEvents.f_215771_, SoundSource.PLAYERS, VOLUME, PITCH);
        }
        // The parent call still handles tool wear, and its result is passed through unchanged.
        return super.m_6813_(stack, level, state, pos, miner);
    }
}
