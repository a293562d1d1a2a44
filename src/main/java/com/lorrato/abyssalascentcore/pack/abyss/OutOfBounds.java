/*
 * Every CHECK_EVERY ticks, finds players who are above or below the span that their dimension's
 * StackRegistry layer allows. Once a player has stayed out for OUT_FOR ticks, they are stopped
 * with a sound and darkness, and IntroCutscene is asked to replay. OUT holds each player's time
 * spent out of bounds and is cleared whenever the player is back in bounds, exempt or logged out.
 * The whole check can be switched off through a flag kept as overworld saved data, and switching
 * it off clears OUT.
 */
package com.lorrato.abyssalascentcore.pack.abyss;

import com.lorrato.abyssalascentcore.depth.stack.StackRegistry;
import com.lorrato.abyssalascentcore.pack.intro.IntroCutscene;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class OutOfBounds {
    private static final double MARGIN = 0.5;
    private static final int OUT_FOR = 20;
    private static final int CHECK_EVERY = 5;

    private static final int DARKNESS_TICKS = 100;

    private static final Map<UUID, Integer> OUT = new ConcurrentHashMap<>();
    /**
     * Own tick counter for the CHECK_EVERY gate, advanced only on END phases.
     */
    private static int ticks;

    private OutOfBounds() {}

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ++ticks % CHECK_EVERY != 0) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (!Setting.get(server).enabled) {
            OUT.clear();
            return;
        }

        List<StackRegistry.Layer> layers = StackRegistry.layers(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Spectators, creative players and legacy dimensions are exempt. Any check that finds
            // a player in bounds or exempt removes them from OUT, so the time out of bounds must
            // be unbroken.
            if (player.m_5833_() || player.m_7500_() || LegacyDimensions.isLegacy(player.m_9236_()) || !out(player, layers)) {
                OUT.remove(player.m_20148_());
                continue;
            }
            // Adds CHECK_EVERY on each check. With 5 and 20, the fourth check in a row out of
            // bounds, about 20 ticks, triggers the return.
            int time = OUT.merge(player.m_20148_(), CHECK_EVERY, Integer::sum);
            if (time >= OUT_FOR) {
                OUT.remove(player.m_20148_());
                bringBack(player);
            }
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        OUT.remove(event.getEntity().m_20148_());
    }

    /**
     * Only the first layer whose dimension matches the player's level is tested; a dimension with
     * no layer is never out of bounds.
     */
    private static boolean out(ServerPlayer player, List<StackRegistry.Layer> layers) {
        ServerLevel level = player.m_284548_();
        for (int i = 0; i < layers.size(); i++) {
            StackRegistry.Layer layer = layers.get(i);
            if (!layer.dimension().equals(level.m_46472_().m_135782_())) {
                continue;
            }
            double y = player.m_20186_();
            // The top limit applies only when StackRegistry.joined holds for index i - 1. It is
            // the layer's top Y or else the level's maximum build height, and feet at MARGIN or
            // more above it count as out.
            if (StackRegistry.joined(layers, i - 1)) {
                int top = layer.topY().orElse(level.m_151558_());
                if (y >= top + MARGIN) {
                    return true;
                }
            }
            // The bottom is tested with the eye position. The layer's bottom Y is used only when
            // StackRegistry.joined holds for index i; otherwise the level's minimum build height
            // is used.
            int bottom = StackRegistry.joined(layers, i)
                    ? layer.bottomY().orElse(level.m_141937_())
                    : level.m_141937_();
            return player.m_20188_() < bottom - MARGIN;
        }
        return false;
    }

    private static void bringBack(ServerPlayer player) {
        player.m_6330_(SoundEvents.f_12286_, SoundSource.AMBIENT, 1.0f, 0.2f);
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, DARKNESS_TICKS, 0, false, false));
        // Motion is zeroed before the replay call, and again after it when playAgain returns true.
        stop(player);

        // The red and grey messages go out only when playAgain returns true.
        if (IntroCutscene.playAgain(player)) {
            stop(player);
            player.m_213846_(Component.m_237115_("message.abyssalascentcore.out_of_bounds")
                    .m_130940_(ChatFormatting.RED));
            player.m_213846_(Component.m_237115_("message.abyssalascentcore.out_of_bounds.report")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    private static void stop(ServerPlayer player) {
        // Clears fall distance and velocity, then sends the motion packet so the client also
        // receives zero velocity.
        player.f_19789_ = 0;
        player.m_20256_(Vec3.f_82478_);
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
    }

    public static void setEnabled(MinecraftServer server, boolean enabled) {
        Setting setting = Setting.get(server);
        setting.enabled = enabled;
        // Marking the data dirty makes the changed flag save with the world.
        setting.m_77762_();
    }

    public static boolean enabled(MinecraftServer server) {
        return Setting.get(server).enabled;
    }

    private static final class Setting extends SavedData {
        private static final String NAME = "abyssal_ascent_oob_warp";

        boolean enabled = true;

        static Setting get(MinecraftServer server) {
            return server.m_129783_().m_8895_()
                    .m_164861_(Setting::load, Setting::new, NAME);
        }

        static Setting load(CompoundTag tag) {
            Setting setting = new Setting();
            // A missing key reads as enabled, which matches the field default for new data.
            setting.enabled = !tag.m_128441_("enabled") || tag.m_128471_("enabled");
            return setting;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("enabled", enabled);
            return tag;
        }
    }
}
