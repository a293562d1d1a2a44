package com.lorrato.abyssalascentcore.client.abyssal_sea.atmosphere;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.DeepSeaEffects;
import com.lorrato.abyssalascentcore.items.respirator.Respirators;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scatters motes through the open air around the camera while in the deep sea. Spots that are not air,
 * or that lie near a respirator, get none.
 * <p>
 * Fewer motes on the decreased particle setting, none on minimal. About one in four uses the second
 * particle type.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class AirDust {

    /**
     * Number of tries per tick on the full particle setting. A point that is rejected is not tried
     * again, so a tick can spawn fewer motes than this.
     */
    private static final int TRIES = 6;
    private static final int REACH = 14;

    private AirDust() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {

        // The tick event fires in two phases, so acting only at END runs the spawning once per
        // tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null || minecraft.m_91104_() || !DeepSeaEffects.isDeepSea(level)) {
            return;
        }

        ParticleStatus setting = minecraft.f_91066_.m_231929_().m_231551_();
        if (setting == ParticleStatus.MINIMAL) {
            return;
        }

        int emitters = setting == ParticleStatus.DECREASED ? 2 : TRIES;
        Vec3 eye = minecraft.f_91063_.m_109153_().m_90583_();
        RandomSource random = level.f_46441_;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        for (int i = 0; i < emitters; i++) {

            // The difference of two uniform values in [0,1) falls in (-1,1) and is most likely
            // near zero, so motes gather near the camera. For example, 0.9 - 0.2 = 0.7 puts the
            // mote 9.8 blocks off, and the full 14 blocks is never reached.
            double x = eye.f_82479_ + (random.m_188500_() - random.m_188500_()) * REACH;
            double y = eye.f_82480_ + (random.m_188500_() - random.m_188500_()) * REACH;
            double z = eye.f_82481_ + (random.m_188500_() - random.m_188500_()) * REACH;
            at.m_122169_(x, y, z);

            if (!level.m_8055_(at).m_60795_() || Respirators.near(level, new Vec3(x, y, z))) {
                continue;
            }

            // The random call returns 0 for one value in four, which selects the first particle
            // type. Speed is zero on every axis, so the mote hangs in place.
            level.m_7106_(random.m_188503_(4) == 0 ? ParticleTypes.f_123783_
                    : ParticleTypes.f_123790_, x, y, z, 0, 0, 0);
        }
    }
}
