/*
 * When a living hullbreaker joins the level on the client, checks whether HullbreakerRadarView
 * still shows its far version. If so, copies the far age and pitch into the creature through
 * HullbreakerReflect, along with a pulse from HullbreakerFarGlow's remembered chain or derived
 * from the age. It then runs the creature's multipart tick and asks HullbreakerPose to blend the
 * real model in from the far version's last pose. Nothing is written unless farState returns a
 * value and the reflective handles resolved. Any reflective or runtime failure is logged and ends
 * the handover where it stopped.
 */
package com.lorrato.abyssalascentcore.client.entity.hullbreaker;

import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerSize;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Hands a hullbreaker over from its far version: when the real creature joins
 * the client level while its far version is showing, the far version's age,
 * pitch and pulse are copied into it, its pieces are placed, and the real
 * model eases in from the far version's last pose.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class HullbreakerHandover {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The creature's pulse rate and scale, used to derive the pulse from the age. */
    private static final float PULSE_SPEED = 0.05F;
    private static final float PULSE_SCALE = 0.2F;

    private HullbreakerHandover() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Continues only when the level's m_5776_ check holds and the entity is a LivingEntity.
        if (!event.getLevel().m_5776_() || !(event.getEntity() instanceof LivingEntity creature)) {
            return;
        }
        if (!HullbreakerSize.is(creature)) {
            return;
        }
        // Null when no track exists for the id or its far version is not showing; otherwise holds
        // age, pitch and yaw in that order.
        float[] far = HullbreakerRadarView.farState(creature.m_19879_(), creature.m_9236_().m_46467_());
        // ready resolves the reflective handles on its first call and afterwards repeats its first
        // answer, so once this passes the handles seed uses are set.
        if (far == null || !HullbreakerReflect.ready(creature.getClass())) {
            return;
        }
        try {
            seed(creature, far[0], far[1], far[2]);
        } catch (ReflectiveOperationException | RuntimeException error) {
            LOGGER.warn("Could not hand a hullbreaker over from its far version", error);
        }
    }

    private static void seed(LivingEntity creature, float age, float pitch, float yaw)
            throws ReflectiveOperationException {
        // The far age, cut to a whole number and kept at 0 or more, becomes f_19797_. For example,
        // age 152.7 gives 152 and a negative age gives 0.
        creature.f_19797_ = Math.max(0, (int) age);
        HullbreakerReflect.setPitch(creature, pitch);
        // farChain gives the state HullbreakerFarGlow remembered for this id, or null. With no
        // chain and age 100, the pulse below becomes 100 * 0.05 / 0.2 = 25.
        HullbreakerReflect.Chain chain = HullbreakerFarGlow.farChain(creature.m_19879_());
        // without a remembered chain, the pulse follows from the age
        HullbreakerReflect.setPulse(creature, chain != null ? chain.pulse() : age * PULSE_SPEED / PULSE_SCALE);
        // the multipart pieces are placed twice
        HullbreakerReflect.placePieces(creature);
        HullbreakerReflect.placePieces(creature);
        // the real model eases in from the far version's last pose
        HullbreakerPose.startBlendIn(creature.m_19879_(), HullbreakerFarGlow.lastPose(creature.m_19879_()), age);
    }
}
