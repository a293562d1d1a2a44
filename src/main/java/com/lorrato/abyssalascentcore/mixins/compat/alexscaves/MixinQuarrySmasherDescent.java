/*
 * Extends the quarry smasher entity with a synced mode and a hanging line, and reroutes its
 * targeting, block breaking, drops, pacing, easing and item pickup through the quarry compat
 * helpers. The mode value in the entity data picks the behaviour. Mode 0 works the quarry with
 * per-variant targets. Mode 1 reaches down with its own targets and breaks. Mode 2 hangs the
 * weight on the line, and from mode 2 on the vanilla block check always passes. Variant numbers
 * from SmasherVariants scale the waits and easing, and the aacore$quick flag links a layer clear
 * to a short wait and an empty pull.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryBlocked;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryDescent;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryLine;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarryMode;
import com.lorrato.abyssalascentcore.compat.quarry.descent.QuarrySmashers;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.QuarryInventoryHolder;
import com.lorrato.abyssalascentcore.compat.quarry.variant.QuarryVariantRegistry;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherTraits;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariant;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity", remap = false)
public abstract class MixinQuarrySmasherDescent extends Entity implements QuarryMode {

    /**
     * Remembers that the smasher was hung in an earlier multipart tick, so the weight is snapped
     * back only once, on the first tick after leaving modes 1 and 2.
     */
    @Unique private boolean aacore$wasHung;
    /**
     * Set when a variant clears a whole layer and asks for a quick retract. It cuts the next wait
     * to 4 ticks and makes the next pull last zero ticks. It stays set until aacore$noPulling
     * clears it.
     */
    @Unique private boolean aacore$quick;

    protected MixinQuarrySmasherDescent(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Read in aacore$target to hold slow variants back while the smasher waits between smashes.
     */
    @Shadow(remap = false) private int blockBreakCooldown;

    @Override
    public boolean aacore$quick() {
        return this.aacore$quick;
    }

    @Override
    public void aacore$setQuick(boolean quick) {
        this.aacore$quick = quick;
    }

    @Inject(method = "m_8097_", at = @At("TAIL"), remap = false)
    private void aacore$defineMode(CallbackInfo ci) {
        this.f_19811_ = true;
        // Defaults are mode 0, zero vectors for both line ends, and no shift. A zero bottom vector
        // is what aacore$weightHere reads as no line being set.
        this.m_20088_().m_135372_(MODE, 0);
        this.m_20088_().m_135372_(LINE_TOP, new Vector3f());
        this.m_20088_().m_135372_(LINE_BOTTOM, new Vector3f());
        this.m_20088_().m_135372_(LINE_SHIFT, 0.0F);
    }

    @Override
    public int aacore$mode() {
        return this.m_20088_().m_135370_(MODE);
    }

    @Override
    public void aacore$setMode(int mode) {
        // only write the synced value when it actually changes
        if (aacore$mode() != mode) this.m_20088_().m_135381_(MODE, mode);
    }

    @Override
    public Vector3f aacore$lineTop() {
        return this.m_20088_().m_135370_(LINE_TOP);
    }

    @Override
    public Vector3f aacore$lineBottom() {
        return this.m_20088_().m_135370_(LINE_BOTTOM);
    }

    @Override
    public float aacore$lineShift() {
        return this.m_20088_().m_135370_(LINE_SHIFT);
    }

    @Override
    public void aacore$setLine(Vector3f top, Vector3f bottom, float shift) {
        // The three values are written one after another, with no check that they changed.
        this.m_20088_().m_135381_(LINE_TOP, top);
        this.m_20088_().m_135381_(LINE_BOTTOM, bottom);
        this.m_20088_().m_135381_(LINE_SHIFT, shift);
    }

    @Override
    public AABB m_6921_() {
        QuarrySmasherEntity self = (QuarrySmasherEntity) (Object) this;
        // In any mode other than 0, culling uses QuarryLine's box so the long hanging line is not
        // culled when its body is off screen.
        if (aacore$mode() != 0) {
            return QuarryLine.cullingBox(self);
        }
        // culling box spans the body and the head part, grown by 1.5
        return self.headPart != null
                ? this.m_20191_().m_82367_(self.headPart.m_20191_()).m_82400_(1.5D)
                : super.m_6921_();
    }

    @Inject(method = "m_142391_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$notSaved(CallbackInfoReturnable<Boolean> cir) {
        // For mode 2 and above, the wrapped method returns false at once and its body never runs.
        if (aacore$mode() >= 2) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "m_8119_", at = @At("HEAD"), remap = false)
    private void aacore$follow(CallbackInfo ci) {
        int mode = aacore$mode();
        // Each branch runs only where the level's f_46443_ flag is false. Mode 2 hands the tick to
        // QuarrySmashers.follow, mode 0 to homeIfFinished, and mode 1 calls m_20242_ with true.
        if (!this.m_9236_().f_46443_ && mode == 2) QuarrySmashers.follow((QuarrySmasherEntity) (Object) this);
        if (!this.m_9236_().f_46443_ && mode == 0) QuarryDescent.homeIfFinished((QuarrySmasherEntity) (Object) this);
        if (!this.m_9236_().f_46443_ && mode == 1) this.m_20242_(true);
        // Runs in every mode, after the mode-specific step above.
        if (!this.m_9236_().f_46443_) QuarryDescent.rescueIfFallen((QuarrySmasherEntity) (Object) this);
    }

    @Inject(method = "findTarget", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$target(CallbackInfoReturnable<BlockPos> cir) {
        // A variant counts as slow when its cycleTicks is above 75. Faster variants still search
        // during the cooldown.
        if (!this.m_9236_().f_46443_ && this.blockBreakCooldown > 0
                && SmasherVariants.of(this).cycleTicks() > 75) {
            cir.setReturnValue(null); // slow variants pick no target while the cooldown runs
            return;
        }
        int mode = aacore$mode();
        if (mode == 0) {
            if (!this.m_9236_().f_46443_) {
                // A null Optional means the helper has no opinion, and the original findTarget
                // runs. An empty Optional forces a null target.
                Optional<BlockPos> chosen = QuarrySmashers.variantTarget((QuarrySmasherEntity) (Object) this);
                if (chosen != null) cir.setReturnValue(chosen.orElse(null));
            }
        } else {
            // Mode 1 takes its target from findReachTarget. Mode 2 and above never pick a target,
            // so the original search is always skipped.
            cir.setReturnValue(mode == 1
                    ? QuarrySmashers.findReachTarget((QuarrySmasherEntity) (Object) this)
                    : null);
        }
    }

    /** Where the hanging weight sits: under the line's bottom end, or under the stack floor when no line is set. */
    @Unique
    private Vec3 aacore$weightHere() {
        Vector3f bottom = aacore$lineBottom();
        // Example: with a line bottom at (10, 20, 5) and a shift of 2, the weight sits at (10,
        // 17.25, 5). With no line, it sits 0.75 under the first value of StackSpace.range, at the
        // smasher's own x and z.
        return bottom.lengthSquared() == 0F
                ? new Vec3(this.m_20185_(), StackSpace.range(this.m_9236_())[0] - 0.75, this.m_20189_())
                : new Vec3(bottom.x, bottom.y - 0.75 - aacore$lineShift(), bottom.z);
    }

    @Inject(method = "m_142687_", at = @At("HEAD"), remap = false)
    private void aacore$chainGoesWithIt(Entity.RemovalReason reason, CallbackInfo ci) {
        // Lets QuarrySmashers drop whatever it tracks for this smasher before the removal goes
        // ahead, whatever the reason passed in.
        if (!this.m_9236_().f_46443_) QuarrySmashers.smasherRemoved((QuarrySmasherEntity) (Object) this);
    }

    @Inject(method = "tickMultipart", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$holdWhileRetracting(CallbackInfo ci) {
        // While QuarrySmashers reports this smasher's UUID as retracting, the whole multipart tick
        // is skipped, so the original code does not move the weight.
        if (!this.m_9236_().f_46443_ && QuarrySmashers.retracting(this.m_20148_())) ci.cancel();
    }

    @Inject(method = "tickMultipart", at = @At("TAIL"), remap = false)
    private void aacore$pinWeight(CallbackInfo ci) {
        int mode = aacore$mode();
        QuarrySmasherEntity self = (QuarrySmasherEntity) (Object) this;
        // Any mode other than 1 or 2, including values above 2, takes the middle branch.
        boolean hung = mode == 1 || mode == 2;
        if (mode == 1) {
            this.aacore$wasHung = true;
        } else if (!hung) {
            if (this.aacore$wasHung) {
                this.aacore$wasHung = false;
                // back from hanging: snap a nearby weight to just under the smasher
                if (self.headPart.m_20186_() > this.m_20186_() - 4D) {
                    self.headPart.m_6034_(this.m_20185_(), this.m_20186_() - 1D, this.m_20189_());
                    self.headPart.m_146867_();
                }
            }
        } else {
            // mode 2: keep the weight at its resting spot on the line
            this.aacore$wasHung = true;
            // m_146867_ is called before the weight is placed at its resting spot by m_146884_. In
            // the earlier branch, m_146867_ instead follows m_6034_.
            self.headPart.m_146867_();
            self.headPart.m_146884_(this.aacore$weightHere());
        }
    }

    @Inject(method = "getHeadTargetPos", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$hang(CallbackInfoReturnable<Vec3> cir) {
        int mode = aacore$mode();
        // Other modes fall through to the original target, so only mode 2 pins the head's goal to
        // the same spot aacore$pinWeight moves it to.
        if (mode == 2) {
            cir.setReturnValue(aacore$weightHere());
        }
    }

    /** From mode 2 on, the block check in the tick always passes. */
    @WrapOperation(method = "m_8119_", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/world/level/block/state/BlockState;m_60713_(Lnet/minecraft/world/level/block/Block;)Z"))
    private boolean aacore$virtualQuarry(BlockState state, Block block, Operation<Boolean> original) {
        // The short-circuit means the original block check is never called from mode 2 on.
        return aacore$mode() >= 2 || original.call(state, block);
    }

    @WrapOperation(method = "m_8119_", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/world/level/Level;m_46961_(Lnet/minecraft/core/BlockPos;Z)Z"))
    private boolean aacore$breakAndCarry(Level level, BlockPos pos, boolean drop, Operation<Boolean> original) {
        QuarrySmasherEntity self = (QuarrySmasherEntity) (Object) this;
        if (!this.m_9236_().f_46443_) {
            // Logs every slam where the level's f_46443_ flag is false, before any mode or variant
            // logic decides how the block is handled.
            QuarryLog.info("[quarry debug] {} slams {} ({}) in {}", SmasherVariants.of(self).registryName(), pos, level.m_8055_(pos), level.m_46472_().m_135782_());
        }
        if (aacore$mode() == 1) {
            // Mode 1 hands the whole break to reachBreak and skips the variant and drop handling
            // below.
            return QuarrySmashers.reachBreak(self, pos);
        }
        SmasherVariant variant = SmasherVariants.of(self);
        // variants that aren't lava-proof leave the block alone when lava is in the way
        if (!variant.lavaProof() && variant.targets() == null
                && level instanceof ServerLevel lavaGuard
                && (self.getQuarryPos() != null ? QuarryBlocked.lavaInTheWay(lavaGuard, pos, lavaGuard.m_46472_(), self.getQuarryPos()) : false)) {
            // Reports the break as done without touching the block, so the tick goes on as if it
            // had smashed.
            return true;
        }
        if (level instanceof ServerLevel lavaLevel) {
            BlockState aimed = level.m_8055_(pos);
            // Prefers the smasher's last mining area and falls back to the quarry block entity's
            // mining box. The lookup needs a quarry position, and the box stays null if it or the
            // block entity is missing.
            AABB dig = self.lastMiningArea != null ? self.lastMiningArea
                    : self.getQuarryPos() != null && level.m_7702_(self.getQuarryPos()) instanceof QuarryBlockEntity qbe ? qbe.getMiningBox() : null;
            // three above the dig box top, or above the struck block without a box
            int reachTop = dig == null ? pos.m_123342_() + 3 : (int) dig.f_82292_ + 3;
            // Columns are only worked out with both a dig box and a quarry position. Otherwise the
            // set is empty, so no column is ruled out.
            Set<Long> unworkable = dig != null && self.getQuarryPos() != null
                    ? QuarryBlocked.unworkableColumns(lavaLevel, lavaLevel.m_46472_(), self.getQuarryPos(), dig, pos.m_123342_(), reachTop, variant.allowed(), Set.of())
                    : Set.of();
            if (variant.clearLayer(lavaLevel, pos, dig, reachTop, unworkable, false)) {
                // The quick flag is decided from the block state read before the clear, since the
                // clear may have changed it.
                this.aacore$quick = variant.quickRetract(aimed);
                return true; // the variant cleared the layer itself
            }
        }
        // Captured before any break, so the drain steps below see the state the block had before
        // it was smashed.
        BlockState brokenState = level.m_8055_(pos);
        boolean broke;
        // variants that change drops break without loot and spawn the processed drops instead
        if (variant.changesDrops() && drop && level instanceof ServerLevel server) {
            BlockState before = level.m_8055_(pos);
            List<ItemStack> made = variant.processDrops(server,
                    new ArrayList<>(Block.m_49869_(before, server, pos, level.m_7702_(pos))));
            // Breaking with drop false gives no normal loot, so only the processed stacks are
            // spawned. This path runs only when the original call asked for drops.
            broke = original.call(level, pos, false);
            for (ItemStack stack : made) Block.m_49840_(level, pos, stack);
        } else {
            broke = original.call(level, pos, drop);
        }
        if (level instanceof ServerLevel server) {
            // variants with more reach also break the blocks straight below
            for (int i = 1; i < variant.reach(); i++) {
                BlockPos below = pos.m_6625_(i);
                if (below.m_123342_() < level.m_141937_() || !QuarryBlockEntity.isMinable(level, below)) break;
                BlockState belowState = level.m_8055_(below);
                // Extra blocks always use the original break with the caller's drop flag, so
                // variant drop processing is never applied to them.
                original.call(level, below, drop);
                SmasherTraits.drainBroken(level, below, belowState);
            }
            // The struck block is drained after the blocks below it, using the state captured
            // before the break.
            SmasherTraits.drainBroken(level, pos, brokenState);
            // Unlike the layer-clear check above, this uses only lastMiningArea, with no fallback
            // to the quarry's box.
            Set<Long> unworkable = self.lastMiningArea != null && self.getQuarryPos() != null
                    ? QuarryBlocked.unworkableColumns(server, server.m_46472_(), self.getQuarryPos(), self.lastMiningArea, pos.m_123342_(), (int) self.lastMiningArea.f_82292_ + 3, variant.allowed(), Set.of())
                    : Set.of();
            variant.afterSmash(server, pos, self.lastMiningArea, unworkable, false);
        }
        // Only the result for the struck block is returned. The results for the extra blocks below
        // are ignored.
        return broke;
    }

    @WrapOperation(method = "m_6469_", remap = false, at = @At(value = "INVOKE", remap = false, ordinal = 0,
            target = "Lcom/github/alexmodguy/alexscaves/server/entity/item/QuarrySmasherEntity;m_19998_(Lnet/minecraft/world/level/ItemLike;)Lnet/minecraft/world/entity/item/ItemEntity;"))
    private ItemEntity aacore$dropItself(QuarrySmasherEntity self, ItemLike ingot, Operation<ItemEntity> original) {
        // The first drop in m_6469_ is swapped for the item QuarryVariantRegistry maps to this
        // smasher, whatever item the original passed.
        return original.call(self, QuarryVariantRegistry.itemFor(self));
    }

    @WrapOperation(method = "m_6469_", remap = false, at = @At(value = "INVOKE", remap = false, ordinal = 1,
            target = "Lcom/github/alexmodguy/alexscaves/server/entity/item/QuarrySmasherEntity;m_19998_(Lnet/minecraft/world/level/ItemLike;)Lnet/minecraft/world/entity/item/ItemEntity;"))
    private ItemEntity aacore$noSecondDrop(QuarrySmasherEntity self, ItemLike ingot, Operation<ItemEntity> original) {
        // The second drop never happens, and the caller gets null in place of the entity it would
        // have received.
        return null;
    }

    /** The wait after a smash, set per variant. */
    @ModifyConstant(method = "m_8119_", remap = false, constant = @Constant(intValue = 35))
    private int aacore$pace(int normal) {
        // A pending quick retract always wins, giving a flat 4-tick wait.
        if (this.aacore$quick) return 4;
        SmasherVariant variant = SmasherVariants.of(this);
        // Example: with ease 1, cycleTicks 75 and hoverTrim 5, the wait is 75 - 15 - 5 = 55. With
        // any other ease and hoverTrim 5, it is 35 - 5 = 30. Both forms are floored at 1.
        int wait = variant.easeScale() != 1D
                ? Math.max(1, normal - variant.hoverTrim())
                : Math.max(1, variant.cycleTicks() - (50 - normal) - variant.hoverTrim());
        QuarryLog.info("[quarry debug] {} waits {} ticks after this block or layer (game time {})", this.m_6095_().m_204041_().m_205785_().m_135782_(), wait, this.m_9236_().m_46467_());
        return wait;
    }

    /** Scales the 0.05 step in tickMultipart by the variant's ease. */
    @ModifyConstant(method = "tickMultipart", remap = false, constant = @Constant(floatValue = 0.05F))
    private float aacore$easeWeight(float normal) {
        // An ease of 2 doubles the step to 0.1. An ease of 0.5 halves it to 0.025.
        return (float) (normal * SmasherVariants.of(this).easeScale());
    }

    @ModifyConstant(method = "m_8119_", remap = false, constant = @Constant(doubleValue = 0.10000000149011612D))
    private double aacore$easeSmasher(double normal) {
        // Scales this constant in the tick by the same ease as the weight's step, so smasher and
        // weight speed up or slow down together.
        return normal * SmasherVariants.of(this).easeScale();
    }

    @WrapOperation(method = "m_8119_", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/world/entity/item/ItemEntity;m_6034_(DDD)V"))
    private void aacore$intoQuarry(ItemEntity item, double x, double y, double z, Operation<Void> original) {
        // The item is placed first, so anything that does not fit in the quarry stays as an entity
        // at the spot the original chose.
        original.call(item, x, y, z);
        BlockPos quarry = ((QuarrySmasherEntity) (Object) this).getQuarryPos();
        if (!this.m_9236_().f_46443_ && quarry != null && this.m_9236_().m_7702_(quarry) instanceof QuarryInventoryHolder holder) {
            // A copy of the stack is offered to the quarry's inventory, and the returned stack is
            // what was left over. If that is empty, the item entity is removed. Otherwise it keeps
            // only the remainder.
            ItemStack left = holder.aacore$inventory().m_19173_(item.m_32055_().m_41777_());
            if (left.m_41619_()) item.m_146870_();
            else item.m_32045_(left);
        }
    }

    @Inject(method = "m_142340_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$pick(CallbackInfoReturnable<ItemStack> cir) {
        // Always cancels the original and returns the registry's stack for this smasher.
        cir.setReturnValue(QuarryVariantRegistry.stackFor((QuarrySmasherEntity) (Object) this));
    }

    /** In mode 1, slams below the stack floor make no sound. */
    @WrapOperation(method = "m_8119_", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/world/level/Level;m_5594_(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/core/BlockPos;Lnet/minecraft/sounds/SoundEvent;Lnet/minecraft/sounds/SoundSource;FF)V"))
    private void aacore$slamHeardBelow(Level level, Player player, BlockPos pos, SoundEvent sound,
                                       SoundSource source, float volume, float pitch, Operation<Void> original) {
        // Only the first value of StackSpace.range is compared, so in mode 1 a slam exactly at
        // that floor is still heard.
        if (aacore$mode() != 1 || pos.m_123342_() >= StackSpace.range(level)[0]) {
            original.call(level, player, pos, sound, source, volume, pitch);
        }
    }

    @WrapOperation(method = "m_8119_", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lcom/github/alexmodguy/alexscaves/server/entity/item/QuarrySmasherEntity;setPullingItemsFor(I)V"))
    private void aacore$noPulling(QuarrySmasherEntity smasher, int ticks, Operation<Void> original) {
        boolean quick = this.aacore$quick;
        // The flag is used up here, so a quick retract affects only one pull.
        this.aacore$quick = false;
        int dwell = SmasherVariants.of(smasher).dwell();
        if (aacore$mode() < 2) {
            // a quick retract pulls for no ticks; otherwise the variant's dwell caps the pull
            original.call(smasher, quick ? 0 : (dwell >= 0 ? Math.min(ticks, dwell) : ticks));
        }
    }

}
