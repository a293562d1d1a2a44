/*
 * Resizes and repositions the Hullbreaker's multipart hitboxes. When the entity is constructed,
 * each part's dimensions are scaled by 3 and its bounding box is refreshed. After every
 * tickMultipart, each part is moved so that its centre's offset from the body's centre is doubled.
 * Both steps do nothing when getParts returns null.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Enlarges the Hullbreaker's part hitboxes and spreads the parts further out
 * from the body centre.
 */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity", remap = false)
public abstract class MixinHullbreakerSize {

    /** scale applied to every part's hitbox. */
    private static final float PART_SCALE = 3F;

    /** factor by which each part's offset from the body centre is stretched. */
    private static final double RING_RADIUS = 2.0D;

    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void aacore$bigParts(EntityType<?> type, Level level, CallbackInfo ci) {
        PartEntity<?>[] parts = ((Entity) (Object) this).getParts();
        if (parts == null) {
            return;
        }
        for (PartEntity<?> part : parts) {
            // Every part is cast to HullbreakerPartAccessor, so a part class that does not
            // implement it makes construction throw ClassCastException.
            HullbreakerPartAccessor hitbox = (HullbreakerPartAccessor) part;
            // Width and height are both multiplied by 3; for example, a 2 x 1 part becomes 6 x 3.
            EntityDimensions bigger = hitbox.aacore$getSize().m_20388_(PART_SCALE);
            hitbox.aacore$setSize(bigger);
            // Recompute the bounding box for the new size.
            part.m_6210_();
        }
    }

    /**
     * After the parts are placed each tick, push every part straight out from the
     * body centre, measured from the part's own vertical middle.
     */
    @Inject(method = "tickMultipart", at = @At("TAIL"), remap = false)
    private void aacore$spreadParts(CallbackInfo ci) {
        // The body's centre is its feet position raised by half its height. Each part's centre is
        // found the same way, so vertical offsets are measured middle to middle.
        Entity body = (Entity) (Object) this;
        PartEntity<?>[] parts = body.getParts();
        if (parts == null) {
            return;
        }
        Vec3 center = body.m_20182_().m_82520_(0.0D, body.m_20206_() * 0.5D, 0.0D);
        for (PartEntity<?> part : parts) {
            double halfH = part.m_20206_() * 0.5D;
            Vec3 partCentre = part.m_20182_().m_82520_(0.0D, halfH, 0.0D);
            Vec3 outward = partCentre.m_82546_(center);
            // Worked example: a part centre 1.5 blocks east of and 1 block below the body centre
            // is moved to 3 blocks east and 2 below. A part already at the centre stays where it
            // is.
            Vec3 clear = center.m_82549_(outward.m_82490_(RING_RADIUS));
            // Half the part's height is taken back off because setPos takes the feet position, not
            // the centre.
            part.m_6034_(clear.f_82479_, clear.f_82480_ - halfH, clear.f_82481_);
        }
    }
}
