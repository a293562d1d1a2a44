// Stand-in for Forge's SimpleChannel: indexed packet types, delivered in this process by encoding into a buffer, decoding and running the handler.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    /** A client-bound packet as it arrived: the player it went to and the decoded message. */
    public record Delivery(ServerPlayer player, Object message) {}

    /** The server-side player of the client in this process (the sender of server-bound packets). */
    private static Supplier<ServerPlayer> localPlayer = () -> null;

    private final ResourceLocation name;
    private final String version;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final List<Delivery> deliveries = Collections.synchronizedList(new ArrayList<>());

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name;
        this.version = version;
    }

    public static void setLocalPlayer(Supplier<ServerPlayer> player) { localPlayer = player == null ? () -> null : player; }

    public ResourceLocation getName() { return name; }

    public String getVersion() { return version; }

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    public synchronized <M> IndexedMessageCodec.MessageHandler<M> registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Duplicate message type " + messageType.getName() + " on " + name);
        Message<M> m = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, m);
        byType.put(messageType, m);
        return new IndexedMessageCodec.MessageHandler<>(index, messageType);
    }

    @SuppressWarnings("unchecked")
    private synchronized <M> Message<M> find(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message type " + message.getClass().getName() + " on " + name);
        return m;
    }

    /**
     * Writes the index and the message, then reads both back: the message as the other side decodes it.
     * The index read back is the registration's own, so the registration found for the message decodes it.
     */
    private <M> M roundTrip(Message<M> m, M message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index());
        m.encoder().accept(message, buf);
        buf.readUnsignedByte();
        M decoded = m.decoder().apply(buf);
        buf.release();
        return decoded;
    }

    /** The registration for a message going the given way; throws when it is registered for the other way. */
    private <M> Message<M> find(M message, NetworkDirection direction) {
        Message<M> m = find(message);
        if (m.direction().isPresent() && m.direction().get() != direction) {
            throw new IllegalStateException("Message " + m.type().getSimpleName() + " may only go " + m.direction().get());
        }
        return m;
    }

    /** Runs the handler of the decoded message's type (the sent message's registration unless the decoder made another type). */
    @SuppressWarnings("unchecked")
    private <M> void handle(Message<M> sent, M decoded, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m = decoded.getClass() == sent.type() ? sent : (Message<M>) find(decoded);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        m.handler().accept(decoded, () -> context);
    }

    /** Sends to the server: the handler runs with the local client's server player as sender. */
    public <M> void sendToServer(M message) {
        Message<M> m = find(message, NetworkDirection.PLAY_TO_SERVER);
        handle(m, roundTrip(m, message), NetworkDirection.PLAY_TO_SERVER, localPlayer.get());
    }

    /**
     * Sends to the target's players: each delivery is recorded; when a client runs in this process
     * (Dist.CLIENT) the handler runs for the local player (for every target when none is set).
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            Message<M> m = find(message, NetworkDirection.PLAY_TO_CLIENT);
            M decoded = roundTrip(m, message);
            deliveries.add(new Delivery(player, decoded));
            ServerPlayer local = localPlayer.get();
            if (FMLEnvironment.dist == Dist.CLIENT && (local == null || local == player)) {
                handle(m, decoded, NetworkDirection.PLAY_TO_CLIENT, null);
            }
        }
    }

    /** Every client-bound delivery so far, oldest first. */
    public List<Delivery> deliveries() {
        synchronized (deliveries) {
            return new ArrayList<>(deliveries);
        }
    }

    public void clearDeliveries() { deliveries.clear(); }
}
