/*
 * Adds a chest to the hippocampus entity. A synced boolean records whether a chest is fitted, and
 * the ChestedHippocampus methods expose that flag and the inherited container to HippocampusChest.
 * Inventory size, save, load and death drops each run the horse behaviour first and then hand off
 * to HippocampusChest. Right-click interaction is intercepted before the original so that
 * HippocampusChest.tryEquip can claim it.
 */
package com.lorrato.abyssalascentcore.mixins.compat.mots;

import com.lorrato.abyssalascentcore.compat.hippocampus.ChestedHippocampus;
import com.lorrato.abyssalascentcore.compat.hippocampus.HippocampusChest;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.cerbon.myths_of_the_sea.entity.custom.hippocampus.HippocampusEntity", remap = false)
public abstract class MixinHippocampusChest extends AbstractHorse implements ChestedHippocampus {

    /**
     * Unique to this mixin so it cannot clash with the target's own accessors. It gets a default
     * of false in m_8097_ and is read and written through f_19804_.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> AACORE_CHEST =
            SynchedEntityData.m_135353_(MixinHippocampusChest.class, EntityDataSerializers.f_135035_);

    protected MixinHippocampusChest(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(AACORE_CHEST, false);
    }

    @Override
    public boolean aacore$hasChest() {
        return this.f_19804_.m_135370_(AACORE_CHEST);
    }

    @Override
    public void aacore$setChest(boolean chest) {
        this.f_19804_.m_135381_(AACORE_CHEST, chest);
    }


    @Override
    public SimpleContainer aacore$inventory() {
        // Returns the inherited container field itself, so changes made through it reach the live
        // inventory.
        return this.f_30520_;
    }

    @Override
    public void aacore$rebuildInventory() {
        this.m_30625_();
    }

    @Override
    protected int m_7506_() {
        // Passes the horse's own slot count in and leaves HippocampusChest to return the final
        // count.
        return HippocampusChest.inventorySize(this, super.m_7506_());
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Chest data goes into the same tag, after the horse data.
        HippocampusChest.save(this, tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        HippocampusChest.load(this, tag);
    }

    @Override
    protected void m_5907_() {
        super.m_5907_();
        HippocampusChest.dropChest(this);
    }

    @Inject(method = "m_6071_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$equipChest(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        // A null result means tryEquip did not handle the click, so the original m_6071_ runs. Any
        // other result is returned directly and the original is skipped.
        InteractionResult result = HippocampusChest.tryEquip(this, player, hand);
        if (result != null) {
            cir.setReturnValue(result);
        }
    }
}
