// Stand-in for Forge's NetworkHooks: opens a menu for a server player, with extra data for the client side.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;

public class NetworkHooks {
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> {});
    }

    /** Opens the menu on the server side; the extra data is written as the opening packet would carry it. */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        FriendlyByteBuf extra = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(extra);
        if (extra.readableBytes() > 32600) throw new IllegalArgumentException("Invalid PacketBuffer for openGui, found " + extra.readableBytes() + " bytes");
        extra.release();
        player.m_5893_(containerSupplier);
    }
}
