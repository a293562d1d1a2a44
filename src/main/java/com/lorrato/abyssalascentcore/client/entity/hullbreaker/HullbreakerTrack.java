/*
 * Turns sparse reports about one creature into smooth drawn motion, light and fades. receive
 * stores each report and measures velocity from the one before it. step runs each frame,
 * extrapolates along that velocity and eases the drawn pose and pitch toward the result. crossfade
 * and realAt track the switch between the real model and the glow, and the x, y, z and yaw
 * accessors add back a handover offset that decays. Report times and partial-tick times are
 * subtracted from each other throughout, so both must be on the same tick clock.
 */
package com.lorrato.abyssalascentcore.client.entity.hullbreaker;

import com.lorrato.abyssalascentcore.client.config.HullbreakerGlowConfig;

import net.minecraft.util.Mth;

/** One creature being smoothed: its latest report, its drawn kinematics and its brightness.
 *  Package-private; only the client draw layer touches it. */
final class HullbreakerTrack {

    /** Longest stretch past the last report, in ticks, that is extrapolated along the last velocity. */
    private static final float MAX_CARRY = 12.0f;
    /** How long a fade in or out takes, in ticks. */
    private static final float FADE = 20.0f;
    /** A reported step longer than this many blocks is treated as a teleport, not motion. */
    private static final double JUMP = 64.0;
    /** Longest gap between two reports, in ticks, that a velocity is still measured over. */
    private static final long GAP = 40L;

    /** Length of the glow crossfade, in ticks. */
    private static final float GLOW_TICKS = 6.0f;

    private double x;
    private double y;
    private double z;
    private float yaw;
    private long at;
    /** Blocks per tick, from the two most recent reports. */
    private double vx;
    private double vy;
    private double vz;
    private float vyaw;

    /** The position actually drawn, eased toward the extrapolated report. */
    private double drawX;
    private double drawY;
    private double drawZ;
    private float drawYaw;
    /**
     * A value of -1 makes the next step snap to its target instead of easing; receive sets it back
     * to -1 after an unusable report.
     */
    private double drawnAt = -1;

    /** The drawn nose attitude, eased toward a target taken from the vertical velocity. */
    private float pitch;
    private double pitchAt = -1;

    /** Eased toward 1 while not real and toward 0 while real. */
    private float glowAmount;

    /** The same ease for the solid model; it falls twice as fast as it rises. */
    private float bodyAmount;

    /** Last time the crossfade ran; -1 before the first call. */
    private double crossAt = -1;

    /** When the current real phase began; -1 while not real. */
    private double realSince = -1;

    /** Smoothed block and sky light. */
    private float lightBlock;
    private float lightSky;
    /** When the light smoothing last ran; -1 until the first reading, which is taken as is. */
    private double lightAt = -1;
    /** The light value that came with the latest report. */
    private int reportedLight;

    /** The last pose of the real model. */
    private double realX;
    private double realY;
    private double realZ;
    private float realYaw;
    private boolean haveReal;
    /** The phase of the previous crossfade call; the handover offset is taken on its falling edge. */
    private boolean wasReal;
    /** Offset between the real pose and the drawn pose at the handover, decaying over time. */
    private double offX;
    private double offY;
    private double offZ;
    private float offYaw;
    /** When the leftover offset started counting down; -1 while there is none. */
    private double offStart = -1;

    /** Creation time; the fade in starts here. */
    private long bornAt;

    /** When the creature was reported gone; -1 while it is still present. */
    private long goneAt = -1;

    /** Difference between the creature's own tick count and the local time, for {@link #age}. */
    private long ageOffset;

    /**
     * Velocity starts at zero and drawnAt at -1, so the first step places the creature exactly at
     * this report.
     */
    HullbreakerTrack(double x, double y, double z, float yaw, long now, int light) {
        this.reportedLight = light;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.at = now;
        this.bornAt = now;
    }

    /** A fresh report. Velocity is measured off the last two reports. */
    void receive(double nx, double ny, double nz, float nyaw, long now, int light) {
        reportedLight = light;
        // Example: a report 4 ticks after the last one and 2 blocks further along x gives vx = 0.5
        // blocks per tick. A gap of 0 is excluded because it would divide by zero.
        long gap = now - at;
        double moved = Math.sqrt((nx - x) * (nx - x) + (ny - y) * (ny - y) + (nz - z) * (nz - z));
        if (gap <= 0 || gap > GAP || moved > JUMP) {
            // No usable velocity: stop extrapolating and snap the drawn pose on the next step.
            vx = vy = vz = 0;
            vyaw = 0;
            drawnAt = -1;
        } else {
            vx = (nx - x) / gap;
            vy = (ny - y) / gap;
            vz = (nz - z) / gap;
            vyaw = Mth.m_14177_(nyaw - yaw) / gap;
        }
        this.x = nx;
        this.y = ny;
        this.z = nz;
        this.yaw = nyaw;
        this.at = now;
        // A new report cancels any pending removal.
        goneAt = -1;
    }

    /** The server stopped sending this creature; starts the fade out once. */
    void gone(long now) {
        // Later calls keep the first time, so repeated removal notices do not restart the fade.
        if (goneAt < 0) goneAt = now;
    }

    /** Opacity: a smoothstepped fade in from birth and fade out after removal. */
    float alpha(double nowPartial) {
        // Example: 5 ticks after birth the ratio is 0.25, and the smoothstep below turns it into
        // 0.15625; from 20 ticks on it is 1.
        float in = Mth.m_14036_((float) (nowPartial - bornAt) / FADE, 0.0f, 1.0f);
        float out = goneAt < 0 ? 1.0f : 1.0f - Mth.m_14036_((float) (nowPartial - goneAt) / FADE, 0.0f, 1.0f);
        // Taking the smaller value means a creature removed while still fading in holds its
        // current level and then fades out, rather than jumping to full first.
        float t = Math.min(in, out);
        return t * t * (3.0f - 2.0f * t);
    }

    /** Whether the fade out after removal has completed. */
    boolean finished(double nowPartial) {
        // True from FADE ticks after removal onward; never true while goneAt is -1.
        return goneAt >= 0 && nowPartial - goneAt >= FADE;
    }

    long at() {
        return at;
    }

    /** Ease the drawn pose and pitch one frame toward the extrapolated report. */
    void step(double nowPartial) {
        // Extrapolation stops after MAX_CARRY ticks without a report, so a silent creature drifts
        // by at most 12 ticks of velocity. Example: vx 0.5 and 3 ticks since the report put tx 1.5
        // blocks past x.
        float carry = Mth.m_14036_((float) (nowPartial - at), 0.0f, MAX_CARRY);
        double tx = x + vx * carry;
        double ty = y + vy * carry;
        double tz = z + vz * carry;
        float tyaw = yaw + vyaw * carry;

        double smoothing = HullbreakerGlowConfig.smoothing();
        // Snaps on the first step, after an unusable report, or when smoothing is zero or below.
        if (drawnAt < 0 || smoothing <= 0) {
            drawX = tx;
            drawY = ty;
            drawZ = tz;
            drawYaw = tyaw;
        } else {
            // Exponential smoothing per tick, so the rate does not depend on the frame rate.
            double elapsed = Mth.m_14036_((float) (nowPartial - drawnAt), 0.0f, 5.0f);
            // Example: smoothing 0.3 over 2 elapsed ticks gives k = 1 - 0.7^2 = 0.51. Smoothing of
            // 1 or more gives k = 1, which is a snap.
            double k = 1.0 - Math.pow(1.0 - Math.min(smoothing, 1.0), elapsed);
            drawX += (tx - drawX) * k;
            drawY += (ty - drawY) * k;
            drawZ += (tz - drawZ) * k;
            drawYaw += Mth.m_14177_(tyaw - drawYaw) * (float) k;
        }
        drawnAt = nowPartial;

        // Pitch follows the vertical velocity, eased at a limited rate.
        float target = Mth.m_14036_((float) vy * 2.0f, -1.4f, 1.4f) * -57.295776f;
        // The first call takes the target directly; later calls pass m_14121_ a limit of 2.5 per
        // elapsed tick, with elapsed capped at 5 ticks.
        pitch = pitchAt < 0 ? target : Mth.m_14121_(pitch, target, 2.5f * Mth.m_14036_((float) (nowPartial - pitchAt), 0.0f, 5.0f));
        pitchAt = nowPartial;
    }

    /** Fold this frame's light (block in bits 0–3, sky in bits 4–7) into the smoothed values. */
    void light(int packed, double nowPartial) {
        // Example: packed 0xA7 gives block 7 and sky 10.
        float block = packed & 0xF;
        float sky = (packed >> 4) & 0xF;
        if (lightAt < 0) {
            lightBlock = block;
            lightSky = sky;
        } else {
            double sk = 0.8;
            // Each elapsed tick keeps 80% of the remaining gap. Example: over 2 ticks k = 1 - 0.64
            // = 0.36.
            float k = 1.0f - (float) Math.pow(sk, Mth.m_14036_((float) (nowPartial - lightAt), 0.0f, 5.0f));
            lightBlock += (block - lightBlock) * k;
            lightSky += (sky - lightSky) * k;
        }
        lightAt = nowPartial;
    }

    /** The smoothed light, rounded per channel and packed in the renderer's light format. */
    int packedLight() {
        // Example: block 7 and sky 10 give 7 << 4 | 10 << 20 = 112 | 10485760 = 10485872.
        return Math.round(lightBlock) << 4 | Math.round(lightSky) << 20;
    }

    /** The light value that came with the latest report. */
    int reportedLight() {
        return reportedLight;
    }

    /** The drawn pitch, in degrees. */
    float pitch() {
        return pitch;
    }

    /** Advance the crossfade between the real model and the glow. On the real-to-not-real edge the
     *  offset between the real pose and the drawn pose is recorded so the drawn pose can blend away
     *  from it. */
    void crossfade(boolean readyNow, double nowPartial) {
        // The first call gets dt 0, so nothing ramps before a previous time exists; gaps longer
        // than 5 ticks count as 5.
        float dt = crossAt < 0 ? 0 : Mth.m_14036_((float) (nowPartial - crossAt), 0.0f, 5.0f);
        crossAt = nowPartial;
        // haveReal keeps the offset from being measured against a real pose that realAt never set.
        if (wasReal && !readyNow && haveReal) {
            offX = realX - drawX;
            offY = realY - drawY;
            offZ = realZ - drawZ;
            offYaw = Mth.m_14177_(realYaw - drawYaw);
            offStart = nowPartial;
        }
        wasReal = readyNow;
        if (readyNow) {
            if (realSince < 0) realSince = nowPartial;
        } else {
            realSince = -1;
        }
        // Example: 3 ticks not real raise both glowAmount and bodyAmount by 0.5; 3 ticks real
        // lower glowAmount by 0.5 and bodyAmount by 1.
        glowAmount = Mth.m_14036_(glowAmount + (readyNow ? -dt / GLOW_TICKS : dt / GLOW_TICKS), 0.0f, 1.0f);
        bodyAmount = Mth.m_14036_(bodyAmount + (readyNow ? -dt / (GLOW_TICKS / 2) : dt / GLOW_TICKS), 0.0f, 1.0f);
    }

    /** Record where the real model is drawn, for the handover offset. */
    void realAt(double x, double y, double z, float yaw) {
        realX = x;
        realY = y;
        realZ = z;
        realYaw = yaw;
        haveReal = true;
    }

    /** How much of the handover offset is left: 1 at the start, smoothstepped down to 0. */
    private float offsetLeft(double nowPartial) {
        if (offStart < 0) return 0;
        float t = HullbreakerGlowDim.progress((float) (nowPartial - offStart), 0);
        // Once progress reaches 1 the offset is cleared, so later calls return 0 at once. Example:
        // progress 0.5 leaves 0.5 of the offset.
        if (t >= 1) {
            offStart = -1;
            return 0;
        }
        return 1.0f - t * t * (3.0f - 2.0f * t);
    }

    /** The drawn position plus whatever handover offset is left. */
    double x(double f) {
        return drawX + offX * offsetLeft(f);
    }

    double y(double f) {
        return drawY + offY * offsetLeft(f);
    }

    double z(double f) {
        return drawZ + offZ * offsetLeft(f);
    }

    float yaw(double f) {
        return drawYaw + offYaw * offsetLeft(f);
    }

    /** Whether the glow or the solid model is still visible. */
    boolean farShowing() {
        // Values below 0.01 count as hidden, so leftovers just above zero do not keep the creature
        // showing.
        return glowAmount > 0.01f || bodyAmount > 0.01f;
    }

    /** Yaw as of the last crossfade call. */
    float lastYaw() {
        return drawYaw + offYaw * offsetLeft(crossAt);
    }

    float glowAmount() {
        return glowAmount;
    }

    float bodyAmount() {
        // Smoothstep the solid ramp so it rises and settles softly, not linearly.
        return bodyAmount * bodyAmount * (3.0f - 2.0f * bodyAmount);
    }

    /** Speed in blocks per tick. */
    double speed() {
        // Zero after a teleport or a long gap, because receive clears the velocity in those cases.
        return Math.sqrt(vx * vx + vy * vy + vz * vz);
    }

    double drawX() {
        return drawX;
    }

    double drawY() {
        return drawY;
    }

    double drawZ() {
        return drawZ;
    }

    float drawYaw() {
        return drawYaw;
    }

    /** Pin the creature's own tick count against the local time. */
    void know(long renderTickCount, long now) {
        // Example: a tick count of 1000 known at local time 400 gives an offset of 600, so
        // age(410.5) is 1010.5.
        ageOffset = renderTickCount - now;
    }

    /** The creature's age at the given local time. */
    float age(double f) {
        return (float) (f + ageOffset);
    }
}
