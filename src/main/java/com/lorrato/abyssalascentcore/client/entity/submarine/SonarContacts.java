/*
 * Chooses which nearby entities a sonar ping reveals, colours each by kind, and turns a snapshot
 * of its rendered model into a translucent vertex buffer. find scans around the vehicle, filters
 * by distance, a viewing cone and SonarTrace reachability, then stores a Contact per entity id
 * with the tick the ping arrives and the tick it expires. A later capture call renders the model
 * through a Recorder that keeps only quad positions and UVs, and rebuilds it in the contact colour
 * with the shared SonarMeshes builder. expire and clear close buffers as contacts leave CONTACTS,
 * and a repeat ping replaces an entity's entry rather than merging with it.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.compat.creatures.AggressiveFish;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.floats.FloatArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** The entities that answered the ping - mobs, players and other submarines - recorded from their
 *  models into recoloured meshes and kept for a while after the ping reaches them. */
final class SonarContacts {

    /**
     * Colours are packed as 0xRRGGBB, and buildMesh splits them into channels.
     */
    private static final int HOSTILE = 0xFF4040;
    private static final int PASSIVE = 0x40FF70;
    /** Darker red for the Hullbreaker, matched by registry id. */
    static final int HULLBREAKER = 0x8B0000;
    private static final ResourceLocation HULLBREAKER_ID = new ResourceLocation("alexscaves", "hullbreaker");
    private static final int PLAYER = 0x3A7BFF;
    private static final int OTHER = 0xFFD040;

    /** How long a contact stays painted once the ping reaches it, in ticks. */
    private static final int REVEAL_TICKS = 100;
    /** Half-angle of the cone, in degrees, in which contacts are picked up. */
    private static final double FOCUS_HALF_ANGLE = 50.0;

    /** Entity size from which a contact keeps its texture instead of a flat fill. */
    private static final float LARGE = 2.0f;
    /** Small scale-out of a contact's model, about its middle. */
    private static final float CONTACT_GROW = 1.015f;
    /**
     * Alpha given to every vertex of a contact mesh, textured or flat.
     */
    private static final float CONTACT_ALPHA = 0.55f;

    /** Extra search distance past the ping's reach, in blocks. */
    static final double ENTITY_EXTRA = 10.0;

    /** Active contacts, keyed by entity id. */
    static final Map<Integer, Contact> CONTACTS = new HashMap<>();

    private SonarContacts() {}

    static boolean isEmpty() {
        return CONTACTS.isEmpty();
    }

    /**
     * Removes contacts past their until tick and closes their buffers; a contact is still kept
     * when now equals until.
     */
    static void expire(long now) {
        CONTACTS.values().removeIf(c -> {
            if (now <= c.until) return false;
            c.close();
            return true;
        });
    }

    static void clear() {
        for (Contact c : CONTACTS.values()) c.close();
        CONTACTS.clear();
    }

    /** Finds this ping's contacts within the cone and reach, registers them and returns them
     *  sorted by distance. */
    static List<Entity> find(ClientLevel level, Entity car, LocalPlayer self, Vec3 eye, Vec3 forward,
                             long from, double centerDist, double blocksPerTick) {
        List<Entity> lit = new ArrayList<>();
        // The query box is the vehicle's box grown by the reach plus ENTITY_EXTRA; its corners lie
        // farther out than that radius, so the exact distance test below is still needed.
        AABB box = car.m_20191_().m_82400_(centerDist + ENTITY_EXTRA);
        // Skips the local player, entities whose m_20202_ is the vehicle, entities failing
        // m_6084_, and anything that is neither living nor a submarine.
        for (Entity e : level.m_6249_(car, box, e -> e != self && e.m_20202_() != car && e.m_6084_()
                && (e instanceof LivingEntity || SubmarineFloodlights.isSubmarine(e)))) {
            double dist = e.m_20182_().m_82554_(eye);
            if (dist > centerDist + ENTITY_EXTRA) continue;
            Vec3 toEntity = e.m_20191_().m_82399_().m_82546_(eye);
            // Entities within one block of the eye skip the cone test. Otherwise the cosine to
            // forward must be at least cos 50°, about 0.643, so an entity 60° off-axis (0.5) is
            // dropped. The dot product is that cosine only when forward has unit length.
            if (toEntity.m_82556_() > 1.0 && toEntity.m_82541_().m_82526_(forward) < Math.cos(Math.toRadians(FOCUS_HALF_ANGLE))) continue;
            // A contact counts if the ping can reach either its centre or its eyes.
            if (SonarTrace.reaches(level, eye, e.m_20191_().m_82399_(), centerDist)
                    || SonarTrace.reaches(level, eye, e.m_146892_(), centerDist)) {
                // The arrival tick is the distance over the speed, truncated: from 200, 25 blocks
                // at 4 blocks per tick gives 206, and the contact lasts until 306.
                long tick = from + (long) (dist / blocksPerTick);
                Contact old = CONTACTS.put(e.m_19879_(), new Contact(tick, tick + REVEAL_TICKS, colour(e)));
                if (old != null) old.close();
                lit.add(e);
            }
        }
        lit.sort(Comparator.comparingDouble(x -> x.m_20238_(eye)));
        return lit;
    }

    /** Snapshots one contact's current model into a recoloured mesh. Returns false (and marks it
     *  gone) when the model cannot be reproduced. */
    static boolean capture(Minecraft mc, Contact contact, int id, float pt) {
        // The entity is looked up by id again, since it may be gone since find; a missing or dead
        // one flags the contact gone.
        Entity entity = mc.f_91073_.m_6815_(id);
        if (entity == null || !entity.m_6084_()) {
            contact.gone = true;
            return false;
        }
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        Recorder recorder = recordModel(dispatcher, entity, pt);
        if (recorder == null) {
            contact.gone = true;
            return false;
        }
        float[] positions = recorder.positions();
        float[] uvs = recorder.uvs();
        // Small contacts take a flat fill; large ones keep their texture.
        contact.texture = Math.max(entity.m_20205_(), entity.m_20206_()) >= LARGE
                ? textureOf(dispatcher, entity) : null;
        // buildMesh reads contact.texture to choose its vertex format, so the texture must be set
        // before this call.
        contact.buffer = buildMesh(contact, positions, uvs);
        if (contact.buffer == null) {
            contact.gone = true;
            return false;
        }
        // The mesh was recorded at the origin, so the entity's position at the partial tick is
        // kept to place it later.
        contact.at = entity.m_20318_(pt);
        return true;
    }

    /** Renders {@code entity}'s model at the origin into a {@link Recorder}. Returns null when
     *  rendering fails. */
    private static Recorder recordModel(EntityRenderDispatcher dispatcher, Entity entity, float partialTick) {
        Recorder recorder = new Recorder();
        // Only quads in the entity vertex format are recorded; everything else is discarded.
        MultiBufferSource only = type -> type.m_173186_() == VertexFormat.Mode.QUADS
                && type.m_110508_() == DefaultVertexFormat.f_85812_ ? recorder : NoVertices.INSTANCE;
        // Keep hitboxes out of the recording.
        dispatcher.m_114468_(false);
        try {
            // The yaw given to the renderer is blended by partialTick between two yaw readings of
            // the entity.
            float yaw = Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_());
            PoseStack pose = new PoseStack();
            // Grow about the middle of the entity, not its feet.
            float mid = entity.m_20206_() / 2.0f;
            // Moving up, scaling, then moving back scales about mid-height: a 2-block entity spans
            // -0.015 to 2.015 instead of growing only upward.
            pose.m_252880_(0, mid, 0);
            pose.m_85841_(CONTACT_GROW, CONTACT_GROW, CONTACT_GROW);
            pose.m_252880_(0, -mid, 0);
            dispatcher.m_114384_(entity, 0, 0, 0, yaw, partialTick, pose, only, 0xF000F0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs even when rendering throws, so the flag never stays false afterwards.
            dispatcher.m_114468_(true);
        }
        return recorder;
    }

    /** Collects vertex positions and UVs of a rendered model; everything else is ignored. */
    private static final class Recorder implements VertexConsumer {
        private final FloatArrayList positions = new FloatArrayList();
        private final FloatArrayList uvs = new FloatArrayList();
        private float x;
        private float y;
        private float z;
        private float u;
        private float v;

        /**
         * Each call copies the list into a new array.
         */
        float[] positions() {
            return positions.toFloatArray();
        }

        float[] uvs() {
            return uvs.toFloatArray();
        }

        @Override
        public VertexConsumer m_5483_(double px, double py, double pz) {
            x = (float) px;
            y = (float) py;
            z = (float) pz;
            return this;
        }

        /**
         * Colour, overlay, light and normal are dropped, because the mesh is rebuilt in the
         * contact colour.
         */
        @Override
        public VertexConsumer m_6122_(int cr, int cg, int cb, int ca) {
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float pu, float pv) {
            u = pu;
            v = pv;
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int ou, int ov) {
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int lu, int lv) {
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float nx, float ny, float nz) {
            return this;
        }

        @Override
        public void m_5752_() {
            positions.add(x);
            positions.add(y);
            positions.add(z);
            uvs.add(u);
            uvs.add(v);
        }

        @Override
        public void m_7404_(int cr, int cg, int cb, int ca) {}

        @Override
        public void m_141991_() {}
    }

    /**
     * Asks the entity's renderer for its texture; any runtime failure yields null, and the contact
     * falls back to a flat fill.
     */
    private static ResourceLocation textureOf(EntityRenderDispatcher dispatcher, Entity entity) {
        try {
            return dispatcher.m_114382_(entity).m_5478_(entity);
        } catch (RuntimeException e) {
            return null; // no texture - plain coloured fill
        }
    }

    /**
     * Builds the contact's mesh from the recorded positions in its colour: with UVs when it has a
     * texture, flat otherwise.
     */
    private static VertexBuffer buildMesh(Contact c, float[] positions, float[] uvs) {
        int rgb = c.colour;
        // HOSTILE 0xFF4040 splits into r = 1.0 and g = b ≈ 0.251.
        float r = ((rgb >> 16) & 0xFF) / 255.0F;
        float g = ((rgb >> 8) & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;

        // Integer division drops a trailing partial quad: 30 floats make 10 vertices, trimmed to
        // 8.
        int vertices = positions.length / 3 / 4 * 4; // whole quads only
        // The textured branch writes one UV pair per vertex and the flat branch writes none,
        // matching the format each one begins with; the recorder stores one UV pair per position,
        // so uvs is always long enough.
        if (c.texture != null) {
            SonarMeshes.BUILDER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
            for (int i = 0; i < vertices; i++) {
                SonarMeshes.BUILDER.m_5483_(positions[i * 3], positions[i * 3 + 1], positions[i * 3 + 2])
                        .m_85950_(r, g, b, CONTACT_ALPHA)
                        .m_7421_(uvs[i * 2], uvs[i * 2 + 1]).m_5752_();
            }
        } else {
            SonarMeshes.BUILDER.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int i = 0; i < vertices; i++) {
                SonarMeshes.BUILDER.m_5483_(positions[i * 3], positions[i * 3 + 1], positions[i * 3 + 2])
                        .m_85950_(r, g, b, CONTACT_ALPHA).m_5752_();
            }
        }
        // A null from upload is passed back, and capture then flags the contact gone.
        return SonarMeshes.upload(SonarMeshes.BUILDER.m_231175_());
    }

    private static int colour(Entity e) {
        // Checks run in this order: players and submarines always get PLAYER, then the Hullbreaker
        // id, then monsters and AggressiveFish are hostile, MISC is OTHER, and any other category
        // is passive.
        if (e instanceof Player || SubmarineFloodlights.isSubmarine(e)) return PLAYER;
        if (HULLBREAKER_ID.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))) return HULLBREAKER;
        MobCategory cat = e.m_6095_().m_20674_();
        return cat == MobCategory.MONSTER || AggressiveFish.is(e) ? HOSTILE
                : cat == MobCategory.MISC ? OTHER : PASSIVE;
    }

    /**
     * from is the tick the ping reaches the entity and until the tick the contact expires; buffer,
     * texture and at are filled by capture, and gone is set when capture fails.
     */
    static final class Contact {
        final long from;
        final long until;
        final int colour;
        VertexBuffer buffer;       // the mesh; null until captured
        ResourceLocation texture;  // null = flat colour fill
        Vec3 at;                   // where the model was captured
        boolean gone;

        Contact(long from, long until, int colour) {
            this.from = from;
            this.until = until;
            this.colour = colour;
        }

        void close() {
            if (buffer != null) buffer.close();
            // Setting it to null lets close run twice without closing the same buffer again.
            buffer = null;
        }
    }
}
