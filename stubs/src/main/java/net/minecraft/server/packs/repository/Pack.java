// Stand-in for Minecraft's Pack: a pack offered to the repository, made only when it opens (nothing reads it back in-process).
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class Pack {
    private Pack() {}

    /** readMetaAndCreate: the pack, or null when it cannot be opened. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                                 Position position, PackSource source) {
        try (PackResources opened = resources.open(id)) {
            if (opened == null) return null;
        } catch (Exception e) {
            return null;
        }
        return new Pack();
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources open(String name);
    }

    public enum Position { TOP, BOTTOM }
}
