/*
 * Builds one text line over all server levels, skipping levels without players and separating the
 * rest with "; ". Each level gives its path, two counts from its chunk source, and the spawnable
 * chunk count from the last spawn state, which is 0 when there is no state. With a state, every
 * mob category with at least one mob adds its count against its scaled cap.
 */
package com.lorrato.abyssalascentcore.debug;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;

/**
 * Per level with players: loaded and ticking chunk counts, spawnable chunks, and per mob category
 * the mob count against its cap.
 */
final class LoadTestChunks {

    private LoadTestChunks() {
    }

    static String describe(MinecraftServer server) {
        StringBuilder text = new StringBuilder();
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_6907_().isEmpty()) {
                continue;
            }
            NaturalSpawner.SpawnState state = level.m_7726_().m_8485_();
            int chunks = state == null ? 0 : state.m_47126_();
            if (text.length() > 0) {
                text.append("; ");
            }
            text.append(level.m_46472_().m_135782_().m_135815_()).append(' ').append(level.m_7726_().m_8482_())
                    .append('/').append(level.m_7726_().m_8427_()).append('/').append(chunks);
            if (state != null) {
                for (MobCategory category : MobCategory.values()) {
                    int count = state.m_47148_().getInt(category);
                    if (count == 0) {
                        continue;
                    }
                    // The category's mob cap scaled to the spawnable chunks of this dimension.
                    text.append(' ').append(category.m_21607_()).append(' ').append(count).append('/')
                            .append(category.m_21608_() * chunks / 289);
                }
            }
        }
        return text.toString();
    }
}
