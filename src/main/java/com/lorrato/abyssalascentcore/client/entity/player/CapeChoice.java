/*
 * Holds the local player's cape choice. The choice is read lazily from a text file in the cape
 * list's directory and changed through choose. It is sent to the server whenever the cape list
 * loads, on login, and after each change. The file holds a cape id, the word none for no cape, or
 * is absent for no choice; with no choice the first owned cape that has a texture is worn.
 */
package com.lorrato.abyssalascentcore.client.entity.player;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.pack.capes.CapeList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Which of your own capes you wear. The choice is saved to a file and sent to the server. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class CapeChoice {

    private static final Path FILE = CapeList.dir().resolve("cape_choice.txt");
    private static final String NONE = "none";

    /**
     * null means no choice has been made. read records whether the file has been consulted, so the
     * file is read at most once.
     */
    private static String saved;
    private static boolean read;

    static {
        // Re-send the choice whenever the cape list is loaded.
        CapeList.onLoaded(() -> Minecraft.m_91087_().execute(CapeChoice::send));
    }

    private CapeChoice() {}

    /** The profile id of the logged-in user. */
    public static UUID self() {
        return Minecraft.m_91087_().m_91094_().m_240411_();
    }

    /** Your capes that have a texture. */
    public static List<ResourceLocation> available() {
        UUID self = self();
        // Without a profile id no owned capes can be looked up.
        if (self == null) return List.of();
        return CapeList.owned(self).stream().filter(PlayerCapes::hasTexture).toList();
    }

    /** The cape you are wearing, or empty if none. Defaults to your first available cape when no
     *  choice has been saved. */
    public static Optional<ResourceLocation> current() {
        String s = saved();
        // With no saved choice the default follows the cape list, so it can change when the list
        // reloads.
        if (s == null) return available().stream().findFirst();
        if (s.equals(NONE)) return Optional.empty();
        // The file is hand-editable, so an invalid id reads as no cape.
        return Optional.ofNullable(ResourceLocation.m_135820_(s));
    }

    /** Wear this cape, or none; saves the choice and sends it to the server. */
    public static void choose(ResourceLocation cape) {
        saved = cape == null ? NONE : cape.toString();
        // Set so that a later lazy read cannot overwrite this choice with the file's old contents.
        read = true;
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, saved, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // The cape works for this session either way.
        }
        send();
    }

    /** Send the current choice to the server, if connected. */
    public static void send() {
        // Skipped while m_91403_ returns null; the login handler and the cape-list hook send again
        // later.
        if (Minecraft.m_91087_().m_91403_() != null) {
            // An empty choice is sent as null.
            AbyssalNetwork.sendCapeSelect(current().orElse(null));
        }
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        send();
    }

    private static String saved() {
        if (!read) {
            read = true;
            try {
                // Trimmed so that a trailing newline left by hand editing still matches an id or
                // none. A failed read counts as no choice and is not retried.
                saved = Files.exists(FILE)
                        ? Files.readString(FILE, StandardCharsets.UTF_8).trim()
                        : null;
            } catch (IOException e) {
                saved = null;
            }
        }
        return saved;
    }
}
