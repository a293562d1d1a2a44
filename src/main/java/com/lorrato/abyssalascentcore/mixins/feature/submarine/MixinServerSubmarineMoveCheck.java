/*
 * Checks vehicle-move packets on the server before vanilla applies them, but only for an
 * alexscaves:submarine controlled by this listener's player. The squared distance from the
 * vehicle's current position is compared with the square of two blocks per elapsed tick. A refused
 * move logs a warning, sends the client the vehicle's present position and cancels the handler. An
 * accepted move records the current tick in aacore$lastSubmarineMove, which sets the allowance for
 * the next packet.
 */
package com.lorrato.abyssalascentcore.mixins.feature.submarine;

import com.mojang.logging.LogUtils;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A cap on how far a player's packets will move their submarine.
 *
 * <p>Applies only to the {@code alexscaves:submarine} when the player is its
 * controlling passenger. The allowed distance is two blocks per tick elapsed
 * since the last accepted move, counting at most five ticks.
 *
 * <p>A refused move is answered with the vehicle's current position, so the
 * client corrects to it.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class MixinServerSubmarineMoveCheck
{
    @Unique private static final Logger AACORE_LOGGER = LogUtils.getLogger();
    @Unique private static final ResourceLocation SUBMARINE = new ResourceLocation("alexscaves", "submarine");

    /** Blocks a tick. */
    @Unique private static final double MOST_PER_TICK = 2.0;
    /** Most ticks counted between two accepted moves. */
    @Unique private static final int MOST_TICKS = 5;

    @Shadow public ServerPlayer f_9743_;

    /**
     * Integer.MIN_VALUE marks that no move has been accepted yet on this listener; it is kept out
     * of the subtraction below, which would otherwise overflow.
     */
    @Unique private int aacore$lastSubmarineMove = Integer.MIN_VALUE;

    /**
     * Shift AFTER places this check after the ensureRunningOnSameThread call returns, so it runs
     * on the server thread rather than the network thread.
     */
    @Inject(method = "handleMoveVehicle", cancellable = true, at = @At(
        value = "INVOKE", shift = At.Shift.AFTER,
        target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V"))
    private void aacore$checkSubmarine(ServerboundMoveVehiclePacket packet, CallbackInfo ci)
    {
        Entity vehicle = this.f_9743_.m_20201_();

        // Returns early, leaving vanilla handling alone, in three cases: m_20201_() gives back the
        // player itself, the vehicle's m_6688_() is not this player, or the vehicle type's
        // registry key differs from SUBMARINE.
        if (vehicle == this.f_9743_ || vehicle.m_6688_() != this.f_9743_
                || !SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_())))
        {
            return;
        }

        int now = this.f_9743_.f_8924_.m_129921_();
        // The first accepted move counts as 1 tick; after that the gap is clamped to 1 to 5. With
        // the last move at 100, now 103 gives 3 ticks and an allowance of 6 blocks, now 120 gives
        // 5 ticks and 10 blocks, and a reading at or before 100 gives 1.
        int elapsed = this.aacore$lastSubmarineMove == Integer.MIN_VALUE ? 1
            : Math.max(1, Math.min(MOST_TICKS, now - this.aacore$lastSubmarineMove));

        // The vehicle still holds where it was: the move is not applied yet.
        double dx = packet.m_134199_() - vehicle.m_20185_();
        double dy = packet.m_134202_() - vehicle.m_20186_();
        double dz = packet.m_134203_() - vehicle.m_20189_();
        double allowed = MOST_PER_TICK * elapsed;

        // Compares squares to avoid a square root. For 3 ticks, a step of 4, 4, 2 gives 36, which
        // equals 6 squared, and is accepted because only strictly greater is refused.
        if (dx * dx + dy * dy + dz * dz > allowed * allowed)
        {
            AACORE_LOGGER.warn("{} moved their submarine too quickly ({} blocks in {} ticks), put back",
                this.f_9743_.m_7755_().getString(),
                String.format("%.1f", Math.sqrt(dx * dx + dy * dy + dz * dz)),
                elapsed);

            // Tell the client where the submarine actually is, so it corrects.
            this.f_9743_.f_8906_.m_9829_(new ClientboundMoveVehiclePacket(vehicle));

            // Skip the rest of the vanilla handling.
            ci.cancel();
        }
        else
        {
            // Only accepted moves update the timestamp, so after a refusal the next packet's
            // allowance grows with the ticks since the last accepted move, up to the five-tick
            // cap.
            this.aacore$lastSubmarineMove = now;
        }
    }
}
