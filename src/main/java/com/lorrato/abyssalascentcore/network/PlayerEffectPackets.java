/*
 * Carries messages handled on the client, each of which triggers one client-side effect: a camera
 * shake, a positioned bell or distant sound, a quest screen or completion notice, or a flag for
 * mine quiet, fight music, render limits, disorientation or the intro view. Every record follows
 * the same pattern. encode writes its fields to a FriendlyByteBuf, decode reads them back in
 * exactly that order, and handle passes the values to AbyssalNetwork.handleOnClient inside a
 * lambda that calls one client class. The holder keeps no state of its own; any state lives in the
 * client classes the handlers call.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.client.abyssal_sea.atmosphere.MineQuiet;
import com.lorrato.abyssalascentcore.client.effects.CameraShake;
import com.lorrato.abyssalascentcore.client.helper.DistantCallSound;
import com.lorrato.abyssalascentcore.client.sounds.bell.BellSound;
import com.lorrato.abyssalascentcore.client.sounds.patch.TremorzillaFightMusic;
import com.lorrato.abyssalascentcore.client.spawn.IntroView;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestOpener;
import com.lorrato.abyssalascentcore.debug.DeepSeaRenderLimits;
import com.lorrato.abyssalascentcore.pack.diving.Disorientation;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/** Packets that drive per-player client effects: camera shakes, bells, disorientation, quest openings. */
final class PlayerEffectPackets {

    /**
     * Private so the holder cannot be instantiated; it only groups the nested records.
     */
    private PlayerEffectPackets() {}

    /**
     * Shake strength in degrees travels as a float and the duration in ticks goes through
     * m_130130_, which decode pairs with m_130242_; both values reach CameraShake.shake unchanged.
     */
    record ScreenShake(float degrees, int ticks) {
        static void encode(ScreenShake m, FriendlyByteBuf buf) { buf.writeFloat(m.degrees); buf.m_130130_(m.ticks); }
        /**
         * Reads degrees before ticks, mirroring encode; swapping the two reads would misparse the
         * buffer.
         */
        static ScreenShake decode(FriendlyByteBuf buf) { return new ScreenShake(buf.readFloat(), buf.m_130242_()); }
        static void handle(ScreenShake m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> CameraShake.shake(m.degrees(), m.ticks()));
        }
    }

    /**
     * World position as three doubles plus a sound id; the client rebuilds a Vec3 from x, y and z
     * before calling BellSound.play.
     */
    record BellCall(double x, double y, double z, ResourceLocation sound) {
        static void encode(BellCall m, FriendlyByteBuf buf) {
            // Writes x, y and z first, then the sound id, which is the order decode reads them.
            buf.writeDouble(m.x).writeDouble(m.y).writeDouble(m.z);
            buf.m_130085_(m.sound);
        }
        static BellCall decode(FriendlyByteBuf buf) {
            return new BellCall(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.m_130281_());
        }
        static void handle(BellCall m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () ->
                    BellSound.play(new Vec3(m.x(), m.y(), m.z()), m.sound()));
        }
    }

    /** Tells the client whether the local player is in the mines. */
    record InMines(boolean inMines) {
        static void encode(InMines m, FriendlyByteBuf buf) { buf.writeBoolean(m.inMines); }
        static InMines decode(FriendlyByteBuf buf) { return new InMines(buf.readBoolean()); }
        static void handle(InMines m, Supplier<NetworkEvent.Context> ctx) {
            // The single boolean is the whole payload, and MineQuiet.set receives it as sent.
            AbyssalNetwork.handleOnClient(ctx, () -> MineQuiet.set(m.inMines()));
        }
    }

    /** Per-entity distant sound from the server. */
    record DistantCall(int entityId, double x, double y, double z, ResourceLocation sound,
                       float volume, float pitch) {
        /**
         * The wire order is entity id, x, y, z, sound, volume, pitch, and decode reads the same
         * sequence, so any new field must be added to both methods at the same position.
         */
        static void encode(DistantCall m, FriendlyByteBuf buf) {
            buf.m_130130_(m.entityId).writeDouble(m.x).writeDouble(m.y).writeDouble(m.z);
            buf.m_130085_(m.sound).writeFloat(m.volume).writeFloat(m.pitch);
        }
        static DistantCall decode(FriendlyByteBuf buf) {
            return new DistantCall(buf.m_130242_(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.m_130281_(), buf.readFloat(), buf.readFloat());
        }
        static void handle(DistantCall m, Supplier<NetworkEvent.Context> ctx) {
            // The entity id and the position both go to DistantCallSound.play, with the
            // coordinates packed into one Vec3.
            AbyssalNetwork.handleOnClient(ctx, () -> DistantCallSound.play(m.entityId(),
                    new Vec3(m.x(), m.y(), m.z()), m.sound(), m.volume(), m.pitch()));
        }
    }

    /**
     * The quest is identified by a raw long, written and read as eight bytes, and passed straight
     * to QuestOpener.open.
     */
    record OpenQuest(long quest) {
        static void encode(OpenQuest m, FriendlyByteBuf buf) { buf.writeLong(m.quest); }
        static OpenQuest decode(FriendlyByteBuf buf) { return new OpenQuest(buf.readLong()); }
        static void handle(OpenQuest m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> QuestOpener.open(m.quest()));
        }
    }

    /** Announces who completed a quest, with their party if any. */
    record QuestCompletedChat(Component user, long quest,
                              Optional<Component> party) {
        static void encode(QuestCompletedChat m, FriendlyByteBuf buf) {
            // A presence flag precedes the optional party so decode knows whether a second
            // component follows; with no party, only the user, quest and false are written.
            buf.m_130083_(m.user).writeLong(m.quest).writeBoolean(m.party.isPresent());
            m.party.ifPresent(buf::m_130083_);
        }
        static QuestCompletedChat decode(FriendlyByteBuf buf) {
            Component user = buf.m_130238_();
            long quest = buf.readLong();
            // The party component is read only when the flag is true; otherwise nothing more is
            // read after the flag.
            Optional<Component> party = buf.readBoolean()
                    ? Optional.of(buf.m_130238_()) : Optional.empty();
            return new QuestCompletedChat(user, quest, party);
        }
        static void handle(QuestCompletedChat m, Supplier<NetworkEvent.Context> ctx) {
            // An absent party reaches QuestOpener.announce as null rather than as an Optional.
            AbyssalNetwork.handleOnClient(ctx, () ->
                    QuestOpener.announce(m.user(), m.quest(), m.party().orElse(null)));
        }
    }

    /** Server → client: whether a Tremorzilla fight is on, for its music. */
    record TremorzillaFight(boolean fighting) {
        static void encode(TremorzillaFight m, FriendlyByteBuf buf) { buf.writeBoolean(m.fighting); }
        static TremorzillaFight decode(FriendlyByteBuf buf) {
            return new TremorzillaFight(buf.readBoolean());
        }
        static void handle(TremorzillaFight m, Supplier<NetworkEvent.Context> ctx) {
            // The fight flag is forwarded as sent; the music class decides what true and false do.
            AbyssalNetwork.handleOnClient(ctx, () -> TremorzillaFightMusic.set(m.fighting()));
        }
    }

    /** Tells the local player whether the Deep Sea render limits are off. */
    record DeepSeaUncapped(boolean uncapped) {
        static void encode(DeepSeaUncapped m, FriendlyByteBuf buf) { buf.writeBoolean(m.uncapped); }
        static DeepSeaUncapped decode(FriendlyByteBuf buf) {
            return new DeepSeaUncapped(buf.readBoolean());
        }
        static void handle(DeepSeaUncapped m, Supplier<NetworkEvent.Context> ctx) {
            // No transformation is applied; DeepSeaRenderLimits.set gets the decoded flag
            // directly.
            AbyssalNetwork.handleOnClient(ctx, () -> DeepSeaRenderLimits.set(m.uncapped()));
        }
    }

    /** Disorientation entered/cleared on the local player. */
    record Disorientated(boolean disorientated) {
        static void encode(Disorientated m, FriendlyByteBuf buf) { buf.writeBoolean(m.disorientated); }
        static Disorientated decode(FriendlyByteBuf buf) { return new Disorientated(buf.readBoolean()); }
        static void handle(Disorientated m, Supplier<NetworkEvent.Context> ctx) {
            // The flag goes to Disorientation.setLocal, so only the receiving client's own state
            // changes.
            AbyssalNetwork.handleOnClient(ctx, () -> Disorientation.setLocal(m.disorientated()));
        }
    }

    /**
     * A single flag telling the client whether the intro is playing; IntroView.setPlaying receives
     * it.
     */
    record IntroPlaying(boolean playing) {
        static void encode(IntroPlaying m, FriendlyByteBuf buf) { buf.writeBoolean(m.playing); }
        static IntroPlaying decode(FriendlyByteBuf buf) { return new IntroPlaying(buf.readBoolean()); }
        static void handle(IntroPlaying m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> IntroView.setPlaying(m.playing()));
        }
    }

}
