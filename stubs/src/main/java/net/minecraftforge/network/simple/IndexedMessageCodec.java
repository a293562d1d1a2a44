// Stand-in for Forge's IndexedMessageCodec: names the handle registerMessage returns.
package net.minecraftforge.network.simple;

public class IndexedMessageCodec {
    public record MessageHandler<M>(int index, Class<M> messageType) {}
}
