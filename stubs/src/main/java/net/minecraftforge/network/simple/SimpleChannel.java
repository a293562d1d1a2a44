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

    public <M> IndexedMessageCodec.MessageHandler<M> registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        return registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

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

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index) { return new MessageBuilder<>(this, type, index, null); }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    @SuppressWarnings("unchecked")
    private synchronized <M> Message<M> find(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message type " + message.getClass().getName() + " on " + name);
        return m;
    }

    /** Writes the index and the message, then reads both back: the message as the other side decodes it. */
    @SuppressWarnings("unchecked")
    private <M> Object roundTrip(M message, NetworkDirection direction) {
        Message<M> m = find(message);
        if (m.direction().isPresent() && m.direction().get() != direction) {
            throw new IllegalStateException("Message " + m.type().getSimpleName() + " may only go " + m.direction().get());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index());
        m.encoder().accept(message, buf);
        int index = buf.readUnsignedByte();
        Message<Object> decoderOf;
        synchronized (this) {
            decoderOf = (Message<Object>) byIndex.get(index);
        }
        Object decoded = decoderOf.decoder().apply(buf);
        buf.release();
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private void handle(Object decoded, NetworkDirection direction, ServerPlayer sender) {
        Message<Object> m = (Message<Object>) find(decoded);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        m.handler().accept(decoded, () -> context);
    }

    /** Sends to the server: the handler runs with the local client's server player as sender. */
    public <M> void sendToServer(M message) {
        Object decoded = roundTrip(message, NetworkDirection.PLAY_TO_SERVER);
        handle(decoded, NetworkDirection.PLAY_TO_SERVER, localPlayer.get());
    }

    /**
     * Sends to the target's players: each delivery is recorded; when a client runs in this process
     * (Dist.CLIENT) the handler runs for the local player (for every target when none is set).
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.isToServer()) {
            sendToServer(message);
            return;
        }
        for (ServerPlayer player : target.players()) {
            Object decoded = roundTrip(message, NetworkDirection.PLAY_TO_CLIENT);
            deliveries.add(new Delivery(player, decoded));
            ServerPlayer local = localPlayer.get();
            if (FMLEnvironment.dist == Dist.CLIENT && (local == null || local == player)) {
                handle(decoded, NetworkDirection.PLAY_TO_CLIENT, null);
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

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder = (m, b) -> {};
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> e) { encoder = e; return this; }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> d) { decoder = d; return this; }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> c) {
            consumer = (m, ctx) -> {
                ctx.get().enqueueWork(() -> c.accept(m, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> c) { consumer = c; return this; }

        public void add() {
            channel.registerMessage(index, type, encoder, decoder, consumer, Optional.ofNullable(direction));
        }
    }
}
