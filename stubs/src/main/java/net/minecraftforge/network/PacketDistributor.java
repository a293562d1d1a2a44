// Stand-in for Forge's PacketDistributor: picks the players a client-bound packet goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> allPlayers());
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(PacketDistributor::tracking);

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) { this.players = players; }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> players.apply(input.get())); }

    public PacketTarget noArg() { return new PacketTarget(() -> players.apply(null)); }

    private static List<ServerPlayer> allPlayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server this gives an empty list; Forge's ALL target would dereference the
        // missing server.
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    }

    /** The players tracking the entity, as its server level's chunk source keeps them. */
    private static List<ServerPlayer> tracking(Entity entity) {
        return entity.m_9236_() instanceof ServerLevel level ? new ArrayList<>(level.m_7726_().trackers(entity)) : List.of();
    }

    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) { this.players = players; }

        /**
         * Forge's PacketTarget sends packets itself; here it only lists the players, for
         * SimpleChannel.send.
         */
        public List<ServerPlayer> players() { return players.get(); }
    }
}
