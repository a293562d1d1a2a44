// Stand-in for Minecraft's Mth: small math helpers (floor, clamp, lerp, trig, wrapping).
package net.minecraft.util;

public class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);
    public static final float RAD_TO_DEG = (float) (180 / Math.PI);

    private Mth() {}

    /**
     * Exact Math values here; Minecraft's Mth reads sin and cos from a precomputed table, so
     * results differ slightly.
     */
    public static float m_14031_(float v) { return (float) Math.sin(v); }
    public static float m_14089_(float v) { return (float) Math.cos(v); }
    /**
     * Minecraft's Mth uses its own atan2 approximation instead.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    public static int m_14143_(float v) { return (int) Math.floor(v); }
    public static int m_14107_(double v) { return (int) Math.floor(v); }

    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    public static float m_14177_(float deg) {
        float r = deg % 360f;
        if (r >= 180f) r -= 360f;
        if (r < -180f) r += 360f;
        return r;
    }
    /** rotLerp */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }
    /** approach */
    public static float m_14121_(float v, float target, float step) {
        step = Math.abs(step);
        return v < target ? m_14036_(v + step, v, target) : m_14036_(v - step, target, v);
    }
    /** square */
    public static double m_144952_(double v) { return v * v; }
    public static float m_144952_(float v) { return v * v; }

    /** hsvToRgb */
    public static int m_14169_(float h, float s, float v) {
        int i = (int) (h * 6.0F) % 6;
        float f = h * 6.0F - (float) Math.floor(h * 6.0F);
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (i) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            // Sectors other than 0 to 4, such as a negative one, land here; Minecraft's Mth throws
            // for any beyond 5.
            default: r = v; g = p; b = q; break;
        }
        return ((int) m_14036_(r * 255, 0, 255) << 16) | ((int) m_14036_(g * 255, 0, 255) << 8) | (int) m_14036_(b * 255, 0, 255);
    }

    /** getSeed(x, y, z): a position hash */
    public static long m_14130_(int x, int y, int z) {
        long h = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        h = h * h * 42317861L + h * 11L;
        return h >> 16;
    }

    /** randomBetweenInclusive */
    public static int m_216287_(RandomSource random, int min, int max) { return random.m_188503_(max - min + 1) + min; }
}
