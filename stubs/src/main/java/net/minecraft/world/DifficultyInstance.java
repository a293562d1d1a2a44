// Stand-in for Minecraft's DifficultyInstance: how hard things are at one place and time.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;
    private final float effectiveDifficulty;

    public DifficultyInstance(Difficulty base, long dayTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
        this.effectiveDifficulty = calculate(base, dayTime, chunkInhabitedTime, moonBrightness);
    }

    public Difficulty m_19048_() { return base; }

    public float m_19056_() { return effectiveDifficulty; }

    public boolean m_19049_(float than) { return effectiveDifficulty > than; }

    /** Rises with the difficulty and, up to a cap, with the time played and spent in the chunk. */
    private static float calculate(Difficulty base, long dayTime, long inhabited, float moon) {
        if (base == Difficulty.PEACEFUL) return 0.0F;
        boolean hard = base == Difficulty.HARD;
        float extra = 0.75F;
        float days = Math.min(Math.max((dayTime - 72000.0F) / 1440000.0F, 0.0F), 1.0F) * 0.25F;
        extra += days;
        float local = Math.min(Math.max(inhabited / 3600000.0F, 0.0F), 1.0F) * (hard ? 1.0F : 0.75F);
        local += Math.min(Math.max(moon * 0.25F, 0.0F), days);
        if (base == Difficulty.EASY) local *= 0.5F;
        extra += local;
        return base.m_19028_() * extra;
    }
}
