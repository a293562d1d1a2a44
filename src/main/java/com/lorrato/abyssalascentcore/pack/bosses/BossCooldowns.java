/*
 * Speeds up the goal AI of scaled bosses while more than one player is near them. A Forge
 * living-tick handler reads the nearby-player count that BossScaling caches once per second, bends
 * it through BossScaling.effective, and turns the result into a diminishing cooldown reduction. It
 * then turns that reduction into a chance of running one extra goal tick on this tick. The enabled
 * flag is shared server-wide and can be flipped at any time, and it takes effect on the next tick.
 */
package com.lorrato.abyssalascentcore.pack.bosses;

import com.lorrato.abyssalascentcore.config.BossConfig;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lets scaled bosses act faster while a group fights them. On each server-side tick a scaled mob has a chance to run
 * an extra tick of its goals, which shortens its effective cooldowns. The reduction is diminishing: the first extra
 * player adds {@link #FIRST_SHARE}, and each further player adds {@link #DIMINISH} times less than the one before.
 * Nothing happens while a single player is fighting. Enabled/disabled via {@link #setEnabled}.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class BossCooldowns {

    /** The first extra player reduces cooldowns by 3%. */
    private static final double FIRST_SHARE = 0.03;
    /** Each further player's share is the previous divided by this ({@code 1.0} = no diminishing). */
    private static final double DIMINISH = 1.3;

    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /**
     * Volatile, so a value written by setEnabled on one thread is seen by the tick handler on
     * another.
     */
    private static volatile boolean enabled = true;

    private BossCooldowns() {
    }

    /** Enables or disables the simulated cooldowns server-wide. */
    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /** Whether simulated cooldowns are currently on. */
    public static boolean enabled() {
        return enabled;
    }

    /**
     * The total cooldown reduction for {@code extraPlayers} beyond the first: a geometrically diminishing sum where
     * each player adds {@link #DIMINISH}× less than the last, starting at {@link #FIRST_SHARE}. It approaches but never
     * reaches {@code FIRST_SHARE * DIMINISH / (DIMINISH - 1)}.
     */
    public static double reduction(int extraPlayers) {
        double total = 0.0;
        double share = FIRST_SHARE;
        // Two extra players give 0.03 + 0.03 / 1.3 ≈ 0.0531, and three add 0.0178 for ≈ 0.0708. A
        // count of zero or below skips the loop and returns 0.0.
        for (int i = 0; i < extraPlayers; i++) {
            total += share;
            share /= DIMINISH;
        }
        return total;
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        // Leaves at once when the feature or boss scaling is off, or when the level is the
        // client-side copy, so extra goal ticks only run on the server.
        if (!enabled || !BossConfig.scaling() || event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob) || !BossScaling.isScaled(mob)) {
            return;
        }

        // The raw nearby count is bent by the same saturating curve used for health and damage,
        // then rounded. One extra player gives effective(1) ≈ 2.92, which rounds to 3, and large
        // groups settle at 19.
        int extra = (int) Math.round(BossScaling.effective(BossScaling.extraPlayers(mob)));
        // Nothing for a lone player or a mob without AI.
        if (extra <= 0 || mob.m_21525_()) {
            return;
        }

        // With three counted players this is ≈ 0.0708; at the ceiling of 19 it is ≈ 0.129.
        double reduction = reduction(extra);
        // Extra goal ticks at this rate make cooldowns last (1 - reduction) as long.
        if (RANDOM.m_188500_() < reduction / (1.0 - reduction)) {
            // With probability p = r / (1 - r) the goals tick twice, so on average they tick 1 + p
            // = 1 / (1 - r) times per game tick, and a cooldown lasts (1 - r) as long. For r ≈
            // 0.0708, p ≈ 0.076.
            mob.f_21345_.m_25373_();
        }
    }
}
