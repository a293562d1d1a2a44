/*
 * Keeps the cape each player wears, as last sent by the server, and resolves it to a texture for
 * drawing. A cape is drawn only if CapeList says the player owns it and its texture exists in the
 * loaded resources. Both the texture location and its existence are cached per cape id; the
 * existence only until the client's resources reload.
 */
package com.lorrato.abyssalascentcore.client.entity.player;

import com.lorrato.abyssalascentcore.client.helper.ClearOnReload;
import com.lorrato.abyssalascentcore.pack.capes.CapeList;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Everyone's capes, as sent by the server. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class PlayerCapes {

    /** Replaced whole on every update; read by the render thread. */
    private static volatile Map<UUID, ResourceLocation> worn = Map.of();
    /** Cached answer to whether a cape's texture exists in the loaded resources; dropped on reload. */
    private static final Map<ResourceLocation, Boolean> HAS_TEXTURE = new ConcurrentHashMap<>();
    /** Cached texture location per cape id. */
    private static final Map<ResourceLocation, ResourceLocation> TEXTURES = new ConcurrentHashMap<>();

    private PlayerCapes() {}

    /** The worn capes as sent by the server. */
    public static void receive(Map<UUID, ResourceLocation> fromServer) {
        // The copy is published in one write, so a reader never sees a half-updated map;
        // Map.copyOf throws on null keys or values.
        worn = Map.copyOf(fromServer);
    }

    /** The texture of the cape this player wears, if they own it and it has a texture. */
    public static Optional<ResourceLocation> texture(UUID player) {
        ResourceLocation cape = worn.get(player);
        if (cape == null) return Optional.empty();
        // Ownership is checked on every call, so a cape the player does not own in CapeList is not
        // drawn even if the server sent it.
        return CapeList.owns(player, cape) && hasTexture(cape) ? Optional.of(textureOf(cape)) : Optional.empty();
    }

    public static boolean hasTexture(ResourceLocation cape) {
        return HAS_TEXTURE.computeIfAbsent(cape,
                id -> Minecraft.m_91087_().m_91098_().m_213713_(textureOf(id)).isPresent());
    }

    /** Where a cape's texture lives: textures/entity/cape/ under the cape's namespace. */
    public static ResourceLocation textureOf(ResourceLocation cape) {
        // Example: cape abyssal_ascent:ember maps to
        // abyssal_ascent:textures/entity/cape/ember.png.
        return TEXTURES.computeIfAbsent(cape,
                id -> new ResourceLocation(id.m_135827_(), "textures/entity/cape/" + id.m_135815_() + ".png"));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Cleared on logout so that capes from one server are not shown on the next.
        worn = Map.of();
    }

    @Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT,
            bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Loader {

        private Loader() {}

        @SubscribeEvent
        public static void onRegister(RegisterClientReloadListenersEvent event) {
            // Reloaded resources may add or drop a cape's texture, so each cape is looked up again.
            event.registerReloadListener(new ClearOnReload(HAS_TEXTURE::clear));
        }
    }
}
