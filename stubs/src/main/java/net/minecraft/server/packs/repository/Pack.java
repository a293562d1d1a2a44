// Stand-in for Minecraft's Pack: a pack offered to the repository under its id, made only when it opens.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final String id;
    private final ResourcesSupplier resources;

    private Pack(String id, ResourcesSupplier resources) {
        this.id = id;
        this.resources = resources;
    }

    public String getId() { return id; }

    /** The pack's files, opened anew (each load of the data opens its packs). */
    public PackResources open() { return resources.open(id); }

    /** readMetaAndCreate: the pack, or null when it cannot be opened. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                                 Position position, PackSource source) {
        try (PackResources opened = resources.open(id)) {
            if (opened == null) return null;
        } catch (Exception e) {
            return null;
        }
        return new Pack(id, resources);
    }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources open(String name);
    }

    public enum Position { TOP, BOTTOM }
}
