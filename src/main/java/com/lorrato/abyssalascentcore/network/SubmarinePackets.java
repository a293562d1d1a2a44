/*
 * Carries submarine traffic in both directions. Client to server, a sonar ping and a far sonar
 * request are checked for direction and sender, then queued to SonarAnger or SonarFarTrace. Server
 * to client, radar snapshots, structure lists, far sonar hits, the dark water flag, upgrade mask,
 * power, health and alert count go to client view classes through AbyssalNetwork.handleOnClient.
 * List-shaped payloads travel as a count followed by per-entry fields for parallel arrays, and
 * every decoder clamps that count to a fixed maximum before allocating.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.client.entity.hullbreaker.HullbreakerRadarView;
import com.lorrato.abyssalascentcore.client.entity.submarine.SonarStructureDots;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineAlertView;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineHealthBar;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineSonar;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineUpgradeView;
import com.lorrato.abyssalascentcore.compat.submarine.SonarAnger;
import com.lorrato.abyssalascentcore.compat.submarine.SonarFarTrace;
import com.lorrato.abyssalascentcore.compat.submarine.SonarStructures;
import com.lorrato.abyssalascentcore.debug.DarkWaterToggle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** Packets for the submarine: Hullbreaker radar, sonar, alerts, health and upgrades. */
final class SubmarinePackets {

    private SubmarinePackets() {}

    /** Client → server: a sonar ping. */
    record SonarPing() {
        /**
         * Has no payload; only the sender matters. The ping is dropped unless it came from a
         * player in the to-server direction, though it is marked handled either way.
         */
        static void handle(SonarPing m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            ServerPlayer sender = c.getSender();
            if (c.getDirection() == NetworkDirection.PLAY_TO_SERVER && sender != null) {
                // SonarAnger.onPing runs later as queued work rather than directly inside this
                // handler.
                c.enqueueWork(() -> SonarAnger.onPing(sender));
            }
            c.setPacketHandled(true);
        }
    }

    /** Client → server: request a far sonar trace along the given rays. */
    record SonarFar(Vec3 origin, Vec3 look, long pulse, int[] rays, int[] starts) {
        /** Upper bound on rays read from a client. */
        private static final int MAX_RAYS = 8192;
        static void encode(SonarFar m, FriendlyByteBuf buf) {
            buf.writeDouble(m.origin.f_82479_).writeDouble(m.origin.f_82480_).writeDouble(m.origin.f_82481_);
            buf.writeDouble(m.look.f_82479_).writeDouble(m.look.f_82480_).writeDouble(m.look.f_82481_);
            buf.writeLong(m.pulse);
            // rays and starts are parallel, but the count comes from rays alone, so starts must
            // hold at least as many entries.
            buf.m_130130_(m.rays.length);
            for (int i = 0; i < m.rays.length; i++) {
                // Each value is cut to a short, so only its low 16 bits travel, and readShort
                // sign-extends: 40000 comes back as -25536.
                buf.writeShort(m.rays[i]).writeShort(m.starts[i]);
            }
        }
        static SonarFar decode(FriendlyByteBuf buf) {
            Vec3 origin = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            Vec3 look = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            long pulse = buf.readLong();
            // The client-supplied count is clamped to MAX_RAYS before the two arrays are
            // allocated.
            int n = Math.min(buf.m_130242_(), MAX_RAYS);
            int[] rays = new int[n], starts = new int[n];
            for (int i = 0; i < n; i++) {
                rays[i] = buf.readShort();
                starts[i] = buf.readShort();
            }
            return new SonarFar(origin, look, pulse, rays, starts);
        }
        static void handle(SonarFar m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            ServerPlayer sender = c.getSender();
            if (c.getDirection() == NetworkDirection.PLAY_TO_SERVER && sender != null) {
                // The decoded origin, look, pulse and arrays are queued together with the sender
                // for SonarFarTrace.onRequest.
                c.enqueueWork(() -> SonarFarTrace
                        .onRequest(sender, m.origin, m.look, m.pulse, m.rays, m.starts));
            }
            c.setPacketHandled(true);
        }
    }

    /** Server → client: Hullbreaker positions, yaws and lights for the radar view. */
    record HullbreakerRadar(int[] ids, double[] positions, float[] yaws, int[] lights) {
        static void encode(HullbreakerRadar m, FriendlyByteBuf buf) {
            // positions holds three doubles per entity, so entity i's x, y and z sit at i*3, i*3+1
            // and i*3+2; for i = 2 that is indices 6, 7 and 8.
            buf.m_130130_(m.ids.length);
            for (int i = 0; i < m.ids.length; i++) {
                // Each light goes out as one byte, so only values 0 to 255 survive the trip.
                buf.m_130130_(m.ids[i])
                   .writeDouble(m.positions[i * 3]).writeDouble(m.positions[i * 3 + 1]).writeDouble(m.positions[i * 3 + 2])
                   .writeFloat(m.yaws[i])
                   .writeByte(m.lights[i]);
            }
        }
        static HullbreakerRadar decode(FriendlyByteBuf buf) {
            // Decode caps the radar at 1024 entities and sizes positions at three slots per
            // entity.
            int n = Math.min(buf.m_130242_(), 1024);
            int[] ids = new int[n];
            double[] positions = new double[n * 3];
            float[] yaws = new float[n];
            int[] lights = new int[n];
            for (int i = 0; i < n; i++) {
                ids[i] = buf.m_130242_();
                positions[i * 3] = buf.readDouble();
                positions[i * 3 + 1] = buf.readDouble();
                positions[i * 3 + 2] = buf.readDouble();
                yaws[i] = buf.readFloat();
                // Masking with 0xFF undoes readByte's sign, so a light of 200 reads back as 200
                // rather than -56.
                lights[i] = buf.readByte() & 0xFF;
            }
            return new HullbreakerRadar(ids, positions, yaws, lights);
        }
        static void handle(HullbreakerRadar m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> HullbreakerRadarView.update(m.ids, m.positions, m.yaws, m.lights));
        }
    }

    /** Server → client: structures found by the sonar, shown as dots. */
    record SonarStructureList(List<SonarStructures.Found> found) {
        /**
         * The cap applies only when decoding; encode writes the full list size.
         */
        private static final int MAX = 1024;
        static void encode(SonarStructureList m, FriendlyByteBuf buf) {
            buf.m_130130_(m.found.size());
            for (SonarStructures.Found f : m.found) {
                // Each entry is the structure id followed by x, y and z, matching the argument
                // order of decode's Found constructor call.
                buf.m_130085_(f.structure())
                        .m_130130_(f.x()).m_130130_(f.y()).m_130130_(f.z());
            }
        }
        static SonarStructureList decode(FriendlyByteBuf buf) {
            int n = Math.min(buf.m_130242_(), MAX);
            List<SonarStructures.Found> found = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                found.add(new SonarStructures.Found(buf.m_130281_(),
                        buf.m_130242_(), buf.m_130242_(), buf.m_130242_()));
            }
            return new SonarStructureList(found);
        }
        static void handle(SonarStructureList m, Supplier<NetworkEvent.Context> ctx) {
            // The decoded list goes straight to SonarStructureDots.show.
            AbyssalNetwork.handleOnClient(ctx, () ->
                    SonarStructureDots.show(m.found));
        }
    }

    /** Server → client: blocks hit by a far sonar pulse. */
    record SonarFarHits(long pulse, long[] positions, int[] states, int[] distances, boolean[] plants) {
        /** Upper bound on hits read per packet. */
        private static final int MAX_BLOCKS = 65536;
        static void encode(SonarFarHits m, FriendlyByteBuf buf) {
            buf.writeLong(m.pulse);
            // The four per-hit arrays are parallel and share index i, with the count taken from
            // positions alone.
            buf.m_130130_(m.positions.length);
            for (int i = 0; i < m.positions.length; i++) {
                buf.writeLong(m.positions[i]);
                // Each hit is its position as a long, then its state and distance through
                // m_130130_, then the plant flag.
                buf.m_130130_(m.states[i]).m_130130_(m.distances[i]).writeBoolean(m.plants[i]);
            }
        }
        static SonarFarHits decode(FriendlyByteBuf buf) {
            long pulse = buf.readLong();
            // The count is clamped to MAX_BLOCKS before the four arrays are allocated.
            int n = Math.min(buf.m_130242_(), MAX_BLOCKS);
            long[] positions = new long[n];
            int[] states = new int[n], distances = new int[n];
            boolean[] plants = new boolean[n];
            for (int i = 0; i < n; i++) {
                positions[i] = buf.readLong();
                states[i] = buf.m_130242_();
                distances[i] = buf.m_130242_();
                plants[i] = buf.readBoolean();
            }
            return new SonarFarHits(pulse, positions, states, distances, plants);
        }
        static void handle(SonarFarHits m, Supplier<NetworkEvent.Context> ctx) {
            // receiveFar gets the pulse id together with the four parallel arrays.
            AbyssalNetwork.handleOnClient(ctx, () -> SubmarineSonar
                    .receiveFar(m.pulse, m.positions, m.states, m.distances, m.plants));
        }
    }

    /** Server → client: toggle dark water. */
    record SetDarkWater(boolean disabled) {
        /**
         * true travels under the name disabled, and DarkWaterToggle.set receives it unchanged.
         */
        static void encode(SetDarkWater m, FriendlyByteBuf buf) { buf.writeBoolean(m.disabled); }
        static SetDarkWater decode(FriendlyByteBuf buf) { return new SetDarkWater(buf.readBoolean()); }
        static void handle(SetDarkWater m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> DarkWaterToggle.set(m.disabled()));
        }
    }

    /** Server → client: the submarine's upgrade mask. */
    record SubmarineUpgradeSync(int entityId, int mask) {
        static void encode(SubmarineUpgradeSync m, FriendlyByteBuf buf) {
            // Entity id first, then the mask, both through m_130130_;
            // SubmarineUpgradeView.received gets them in that order.
            buf.m_130130_(m.entityId).m_130130_(m.mask);
        }
        static SubmarineUpgradeSync decode(FriendlyByteBuf buf) {
            return new SubmarineUpgradeSync(buf.m_130242_(), buf.m_130242_());
        }
        static void handle(SubmarineUpgradeSync m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> SubmarineUpgradeView.received(m.entityId, m.mask));
        }
    }

    /** Server → client: the submarine's power fraction. */
    record SubmarinePowerSync(int entityId, float fraction) {
        static void encode(SubmarinePowerSync m, FriendlyByteBuf buf) {
            // The fraction is sent as a raw float after the entity id; no range is enforced here.
            buf.m_130130_(m.entityId).writeFloat(m.fraction);
        }
        static SubmarinePowerSync decode(FriendlyByteBuf buf) {
            return new SubmarinePowerSync(buf.m_130242_(), buf.readFloat());
        }
        static void handle(SubmarinePowerSync m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> SubmarineUpgradeView.power(m.entityId, m.fraction));
        }
    }

    /** Server → client: the submarine's health for the health bar. */
    record SubmarineHealth(float health) {
        /**
         * Only the health float is sent, with no entity id, unlike the upgrade and power syncs.
         */
        static void encode(SubmarineHealth m, FriendlyByteBuf buf) { buf.writeFloat(m.health); }
        static SubmarineHealth decode(FriendlyByteBuf buf) { return new SubmarineHealth(buf.readFloat()); }
        static void handle(SubmarineHealth m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> SubmarineHealthBar.setHealth(m.health()));
        }
    }

    /** Server → client: start the flashing alert. */
    record SubmarineAlert(int flashes) {
        /**
         * The flash count is the whole payload and goes to SubmarineAlertView.start.
         */
        static void encode(SubmarineAlert m, FriendlyByteBuf buf) { buf.m_130130_(m.flashes); }
        static SubmarineAlert decode(FriendlyByteBuf buf) { return new SubmarineAlert(buf.m_130242_()); }
        static void handle(SubmarineAlert m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> SubmarineAlertView
                    .start(m.flashes()));
        }
    }

}
