/*
 * Runs the client side of the submarine sonar. A key press while controlling a working submarine,
 * and off cooldown, starts a pulse: it plays a ping, builds the expanding wave front, starts ray
 * tracing from the hull's centre, finds contacts and queues their delayed echo sounds, and
 * notifies the server. Each client tick expires old highlights, advances tracing and baking, and
 * plays echoes that are due. Each frame draws the baked waves, the contacts and the front after
 * translucent blocks. Far block hits arrive later through receiveFar and are accepted only for the
 * latest pulse in the same level. All highlight state is tied to one level and is cleared on a
 * level change or logout.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;
import com.lorrato.abyssalascentcore.client.helper.ShaderPacks;
import com.lorrato.abyssalascentcore.compat.submarine.SonarRays;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineTuning;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineUpgrades;
import com.lorrato.abyssalascentcore.debug.DarkWaterToggle;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class SubmarineSonar {

    /**
     * Defaults to mouse button 0; every press queued since the last tick is consumed in
     * onClientTick.
     */
    public static final KeyMapping KEY = new KeyMapping(
            "key.abyssalascentcore.sonar", InputConstants.Type.MOUSE, 0, "key.categories.abyssalascentcore");
    /**
     * Replaced from the submarine's upgrades on each pulse; tracing uses it every tick, and it
     * scales echo volume.
     */
    private static double reach = 64.0;
    private static final double SPEED = 2.0;
    /**
     * Wave speed of the last pulse: SPEED plus the forward part of the submarine's motion. Tracing
     * reads it, and it times far results and echoes.
     */
    private static double speed = SPEED;
    /**
     * At 40 ticks, cooldownSeconds reports 2 right after a pulse.
     */
    private static final int COOLDOWN_TICKS = 40;
    /**
     * At most this many contacts from one pulse get an echo sound.
     */
    private static final int ECHOES = 5;
    /** Game time of the last pulse; far results for any other pulse are ignored. */
    private static long lastPulse = Long.MIN_VALUE;
    /** Block position the last pulse was sent from. */
    private static BlockPos lastAnchor;
    private static final ResourceLocation SONAR_SOUND = new ResourceLocation("alexscaves", "submarine_sonar");
    private static final float PITCH = 0.5F;

    static final float HIGHLIGHT_RED = 1.0F;
    static final float HIGHLIGHT_GREEN = 0.12F;
    static final float HIGHLIGHT_BLUE = 0.08F;
    /**
     * Echo sounds ordered by the game time they are due, so the tick loop only has to look at the
     * head.
     */
    private static final PriorityQueue<Pending> PENDING =
            new PriorityQueue<>(Comparator.comparingLong(Pending::at));
    /** Our live wave, replaced on each pulse. */
    private static SonarFront front;

    /** Game time at which the next pulse is allowed. */
    private static long readyAt;

    /** The level the shown highlights belong to; they are dropped when the level changes. */
    private static WeakReference<ClientLevel> highlightLevel = new WeakReference<>(null);

    private SubmarineSonar() {}

    /**
     * Fraction of cooldown left, from 1 just after a pulse to 0 when ready, smoothed by the
     * partial tick. For example, 30 ticks left at partial 0 gives 30/40 = 0.75, and a readyAt
     * already passed clamps to 0.
     */
    static float cooldown(float partial) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null)
            return 0;
        return Mth.m_14036_((readyAt - level.m_46467_() - partial) / COOLDOWN_TICKS, 0, 1);
    }

    /** Whole seconds left, rounded up. */
    static int cooldownSeconds() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null)
            return 0;
        long remaining = readyAt - level.m_46467_();
        // Adding 19 before dividing by 20 rounds up: 21 ticks left gives 40/20 = 2, and exactly 20
        // gives 1.
        return remaining <= 0 ? 0 : (int) ((remaining + 19) / 20);
    }

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(KEY);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acts once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        LocalPlayer player = minecraft.f_91074_;
        // With no level or player, pending echoes and all highlights are dropped, so nothing from
        // a previous session is replayed.
        if (level == null || player == null) {
            PENDING.clear();
            clearShown();
            return;
        }
        long now = level.m_46467_();
        // Switching levels invalidates highlights made in the old one.
        if (level != highlightLevel.get())
            clearShown();

        SonarBake.expire(now);
        SonarContacts.expire(now);

        // Drains every queued press. Presses made while not the controlling passenger of a working
        // submarine, or during cooldown, are consumed and ignored.
        while (KEY.m_90859_()) {
            Entity vehicle = player.m_20202_();
            if (vehicle == null || vehicle.m_146895_() != player || !SubmarineFloodlights.isSubmarine(vehicle)
                    || !SubmarineTuning.working(vehicle) || now < readyAt)
                continue;
            // Cooldown is set before pulsing, so a second queued press in the same tick fails the
            // now < readyAt check.
            readyAt = now + COOLDOWN_TICKS;
            pulse(level, player, vehicle, now);
            SonarStructureDots.pulsed(now, vehicle.m_20182_(), speed);
            AbyssalNetwork.sendSonarPing();
        }

        // Runs every tick, so tracing begun by a pulse carries on over later ticks.
        SonarTrace.advanceTracing(speed, reach, lastAnchor);
        SonarBake.advanceBaking();
        // Plays every echo whose due time has passed; because the queue is ordered, the first
        // entry not yet due ends the loop.
        while (!PENDING.isEmpty() && PENDING.peek().at() <= now) {
            Pending echo = PENDING.poll();
            sound(level, echo.x(), echo.y(), echo.z(), echo.volume(), PITCH);
        }

    }

    /**
     * Also resets lastPulse, so far results still in flight for a discarded pulse fail the check
     * in receiveFar.
     */
    private static void clearShown() {
        front = null;
        lastPulse = Long.MIN_VALUE;
        SonarTrace.clear();
        SonarBake.clear();
        SonarContacts.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws only at the after-translucent stage, and not at all when nothing is shown or a
        // shader pack is rendering its shadow pass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || SonarBake.isEmpty() && SonarContacts.isEmpty() && front == null
                || ShaderPacks.renderingShadowPass())
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        // Only draw highlights that belong to the current level.
        if (minecraft.f_91073_ != highlightLevel.get() || minecraft.f_91073_ == null)
            return;

        float partial = event.getPartialTick();
        double now = minecraft.f_91073_.m_46467_() + (double) partial;
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        Matrix4f projection = event.getProjectionMatrix();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Highlights are blended over the scene without writing depth, so they do not hide each
        // other or later geometry.
        RenderSystem.depthMask(false);
        // Draw both faces of the sonar meshes.
        RenderSystem.disableCull();
        // The block atlas is the default texture; drawContacts rebinds it after any contact that
        // binds its own.
        RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
        ShaderInstance flat = GameRenderer.m_172811_();
        ShaderInstance textured = GameRenderer.m_172814_();

        try {
            Frustum frustum = event.getFrustum();
            SonarBake.drawWaves(now, frustum, camera, pose, projection, flat, textured);
            drawContacts(minecraft, now, partial, camera, pose, projection, flat, textured);
            drawFront(now, camera, pose, projection);
        } finally {
            VertexBuffer.m_85931_();
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }
    }

    private static void drawContacts(Minecraft minecraft, double now, float partial, Vec3 camera, PoseStack pose,
                                     Matrix4f projection, ShaderInstance flat, ShaderInstance textured) {
        for (Map.Entry<Integer, SonarContacts.Contact> entry : SonarContacts.CONTACTS.entrySet()) {
            SonarContacts.Contact contact = entry.getValue();
            // A contact is drawn only inside its from..until time window.
            if (now < contact.from || now > contact.until || contact.gone)
                continue;
            // The mesh is captured lazily on the first frame the contact is visible; if capture
            // fails, the contact is skipped this frame.
            if (contact.buffer == null
                    && !SonarContacts.capture(minecraft, contact, entry.getKey(), partial))
                continue;

            // Alpha falls linearly from 1 at from to 0 at until; halfway through it is 0.5.
            float fade = (float) (1 - (now - contact.from) / (contact.until - contact.from));
            // Contacts of this colour pulse while they fade.
            if (contact.colour == 9109504)
                fade *= 0.35F + 0.65F * (0.5F + 0.5F * Mth.m_14031_((float) now * 0.6F));
            RenderSystem.setShaderColor(1, 1, 1, fade);
            pose.m_85836_();
            // The translation is the contact's offset from the camera.
            pose.m_85837_(contact.at.f_82479_ - camera.f_82479_, contact.at.f_82480_ - camera.f_82480_,
                    contact.at.f_82481_ - camera.f_82481_);
            if (contact.texture != null) {
                RenderSystem.setShaderTexture(0, contact.texture);
                SonarMeshes.draw(contact.buffer, pose, projection, textured);
                RenderSystem.setShaderTexture(0, InventoryMenu.f_39692_);
            } else {
                SonarMeshes.draw(contact.buffer, pose, projection, flat);
            }
            pose.m_85849_();

        }

    }

    private static void drawFront(double now, Vec3 camera, PoseStack pose, Matrix4f projection) {
        if (front != null) {
            SonarFront sent = front;
            // The deferred draw gets its own copy of the current matrix and the local sent. That
            // way it is unaffected by later changes to the pose stack or by a newer pulse
            // replacing front.
            Matrix4f turned = new Matrix4f(pose.m_85850_().m_252922_());
            // When later does not take the draw, it is done at once with the live matrix.
            if (!AfterShaderPack.later(projection, () -> sent.drawAlone(now, camera, turned)))
                front.draw(now, camera, pose.m_85850_().m_252922_());
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        PENDING.clear();
        clearShown();
        highlightLevel = new WeakReference<>(null);
        DarkWaterToggle.set(false);
        readyAt = 0;
    }

    // Far blocks reported for the last pulse; they are queued for baking as highlights.
    public static void receiveFar(long pulse, long[] positions, int[] states, int[] distances, boolean[] plants) {
        // Results are also dropped when no highlight level is set or the client is now in a
        // different level.
        if (pulse != lastPulse || highlightLevel.get() == null || Minecraft.m_91087_().f_91073_ != highlightLevel.get())
            return;

        Long2ObjectOpenHashMap<SonarMark> far = new Long2ObjectOpenHashMap<>();
        long now = highlightLevel.get().m_46467_();
        for (int i = 0; i < positions.length; i++) {
            BlockState state = Block.m_49803_(states[i]);
            // Air entries are skipped.
            if (!state.m_60795_()) {
                // A block appears when the wave reaches it: the distance is divided by 16 and then
                // by speed to get the tick delay. For example, 512 at speed 2 is 16 ticks after
                // the pulse, and the time is never earlier than now.
                long from = Math.max(now, pulse + (long) (distances[i] / 16.0f / speed));
                // Plants carry no boxes; other blocks use their shape's boxes computed against an
                // empty world, so neighbours do not change them.
                List<AABB> boxes = plants[i] ? List.of()
                        : state.m_60808_(EmptyBlockGetter.INSTANCE, BlockPos.m_122022_(positions[i])).m_83299_();

                // A non-plant with an empty shape still gets one unit box, so it is shown.
                if (!plants[i] && boxes.isEmpty()) {
                    boxes = List.of(SonarMark.Shapes.UNIT);
                }

                SonarMark existing = far.get(positions[i]);
                // For duplicate positions, the earliest appearance time wins.
                if (existing == null || from < existing.from) {
                    far.put(positions[i], new SonarMark(from, plants[i], state, boxes));
                }
            }
        }

        // The batch is baked relative to the anchor of the pulse it came from.
        SonarBake.queueBake(far, lastAnchor);
    }

    private static void pulse(ClientLevel level, LocalPlayer pilot, Entity submarine, long now) {
        reach = SubmarineUpgrades.sonarReach(submarine);
        Vec3 moved = submarine.m_20182_().m_82492_(submarine.f_19854_, submarine.f_19855_, submarine.f_19856_);
        // Only forward motion speeds the wave: it adds the dot product of last tick's movement
        // with the view direction. For example, moving 0.5 blocks straight ahead gives 2.5, while
        // moving backwards leaves 2.0.
        speed = SPEED + Math.max(0, moved.m_82526_(pilot.m_20252_(1)));
        Vec3 origin = submarine.m_20182_().m_82520_(0, submarine.m_20206_() * 0.5, 0);
        sound(level, origin.f_82479_, origin.f_82480_, origin.f_82481_, 1.0F, PITCH);
        // This check must come before highlightLevel is overwritten, or highlights from an old
        // level would survive.
        if (level != highlightLevel.get())
            clearShown();
        highlightLevel = new WeakReference<>(level);

        Vec3 look = pilot.m_20252_(1);
        // Builds a frame at right angles to the view; looking almost straight up or down makes the
        // cross product with vertical vanish, so the X axis is used instead.
        Vec3 across = look.m_82537_(new Vec3(0, 1, 0));
        if (across.m_82556_() < 1.0E-4)
            across = new Vec3(1, 0, 0);
        across = across.m_82541_();
        Vec3 up = across.m_82537_(look).m_82541_();
        front = new SonarFront(origin, look, across, up, now, speed, reach);

        SonarTrace.begin(level, origin, look, now, SonarRays.count(reach));
        lastPulse = now;
        lastAnchor = BlockPos.m_274446_(origin);
        // lastPulse and lastAnchor are set first, so this immediate first tracing step already
        // uses the new anchor.
        SonarTrace.advanceTracing(speed, reach, lastAnchor);

        List<Entity> found = SonarContacts.find(level, submarine, pilot, origin, look, now, reach, speed);
        // Only the first ECHOES entries that find returns get an echo.
        for (int i = 0; i < Math.min(ECHOES, found.size()); i++) {
            Entity e = found.get(i);
            double distance = e.m_20182_().m_82554_(origin);
            // The echo is due after the round trip of 2 × distance / speed ticks, e.g. 20 blocks
            // at speed 2 is 20 ticks. Volume falls with distance between 0.6 and 0.2, e.g. 37
            // blocks with reach 64 gives 0.6 − 0.5 × 0.4 = 0.4.
            PENDING.add(new Pending(
                    now + (long) (2 * distance / speed),
                    e.m_20185_(), e.m_20186_(), e.m_20189_(),
                    (float) Mth.m_14008_(0.6 - distance / (reach + 10) * 0.4, 0.2, 0.6)));
        }

    }

    private static void sound(ClientLevel level, double x, double y, double z, float volume, float pitch) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(SONAR_SOUND);
        // Nothing plays when the sound is not registered.
        if (sound != null)
            level.m_7785_(x, y, z, sound, SoundSource.NEUTRAL, volume, pitch, false);
    }

    /**
     * at is the game time when the echo plays.
     */
    private record Pending(long at, double x, double y, double z, float volume) { }

}
