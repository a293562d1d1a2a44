/*
 * Wraps unpackLootTable on randomizable containers. At the start it saves f_59605_ and asks
 * LoreChestGuarantee.onFirstOpen for extra stacks. At the end it inserts those stacks, and it logs
 * a warning when the table left the container empty with nothing to add. The two hooks share state
 * through aacore$table and aacore$add, so they rely on running as a start/end pair on the same
 * block entity within one call.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.items.lore.LoreChestGuarantee;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RandomizableContainerBlockEntity.class)
public abstract class MixinRandomizableContainerLoreGuarantee
{
    @Shadow protected ResourceLocation f_59605_;

    /**
     * Never null: it starts as an empty list and is reset to one both at the start of each call
     * and after insertion.
     */
    @Unique private List<ItemStack> aacore$add = List.of();
    @Unique private ResourceLocation aacore$table;

    @Unique private static final Logger AACORE_LOGGER = LogUtils.getLogger();

    @Inject(method = "unpackLootTable", at = @At("HEAD"))
    private void aacore$before(Player player, CallbackInfo ci)
    {
        // Saved on entry so the end hook sees the value as it was when the call began, whatever
        // the vanilla body does to f_59605_.
        aacore$table = f_59605_;
        // Cleared first so a list left over from an earlier call is never inserted twice.
        aacore$add   = List.of();

        RandomizableContainerBlockEntity self = (RandomizableContainerBlockEntity) (Object) this;

        // Extra stacks are requested only on a server level and only when f_59605_ is set;
        // otherwise aacore$add stays empty.
        if (f_59605_ != null && self.m_58904_() instanceof ServerLevel server)
        {
            BlockPos pos = self.m_58899_();

            aacore$add = LoreChestGuarantee.onFirstOpen(server, pos);
        }
    }

    @Inject(method = "unpackLootTable", at = @At("TAIL"))
    private void aacore$after(Player player, CallbackInfo ci)
    {
        // Report loot tables that left the container empty with nothing to add.
        if (aacore$table != null
                && ((RandomizableContainerBlockEntity) (Object) this).m_7983_()
                && aacore$add.isEmpty())
        {
            AACORE_LOGGER.warn("Loot table {} gave nothing at {}", aacore$table,
                ((RandomizableContainerBlockEntity) (Object) this).m_58899_());
        }

        // Runs after the vanilla body, so the stacks go in on top of what the loot table produced,
        // and the list is emptied straight after.
        if (!aacore$add.isEmpty()) { LoreChestGuarantee.insert(
                (RandomizableContainerBlockEntity) (Object) this, aacore$add);
            aacore$add = List.of(); } }
}
