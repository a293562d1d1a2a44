/*
 * Computes a horizontal push that moves one bot away from every teammate within SPACING blocks
 * horizontally and 6 blocks vertically. Closer teammates push harder, and the total is capped at
 * length 1.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Keeps the squad from piling onto a single point. */
final class BotSpacing {
    /** Bots this far apart stop pushing each other. */
    static final double SPACING = 5.0;

    private BotSpacing() {
    }

    /**
     * The horizontal push that moves {@code bot} away from its
     * teammates; the closer a teammate, the harder it pushes.
     */
    static Vec3 push(ServerPlayer bot, List<ServerPlayer> others) {
        double x = 0;
        double z = 0;
        for (ServerPlayer o : others) {
            if (o == bot) {
                continue;
            }
            double dx = bot.m_20185_() - o.m_20185_();
            double dz = bot.m_20189_() - o.m_20189_();
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d >= SPACING || Math.abs(bot.m_20186_() - o.m_20186_()) > 6) {
                continue;
            }
            // Two bots on the same spot get a random direction from the bot's random source;
            // adding 0.001 to the length keeps the division away from zero.
            if (d < 1.0E-3) {
                dx = bot.m_217043_().m_188500_() - 0.5;
                dz = bot.m_217043_().m_188500_() - 0.5;
                d = Math.sqrt(dx * dx + dz * dz) + 1.0E-3;
            }
            // The weight falls linearly from 1 at contact to 0 at SPACING, so a teammate 2 blocks
            // away pushes with 0.6.
            double weight = (SPACING - d) / SPACING;
            x += dx / d * weight;
            z += dz / d * weight;
        }
        Vec3 push = new Vec3(x, 0, z);
        // The cap means several close teammates push no harder than one bot standing on top of
        // this one.
        return push.m_82556_() > 1 ? push.m_82541_() : push;
    }
}
