// Stand-in for Minecraft's PlayerMap: which players the server tracks chunks for.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

public final class PlayerMap {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public Set<ServerPlayer> m_183926_(long chunkPos) {
        return new LinkedHashSet<>(players);
    }

    public void m_8252_(ServerPlayer player) {
        players.add(player);
    }

    public void m_8249_(ServerPlayer player) {
        players.remove(player);
    }

    public boolean m_8257_(ServerPlayer player) {
        return players.contains(player);
    }
}
