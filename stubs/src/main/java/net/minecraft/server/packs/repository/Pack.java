// Stand-in for Minecraft's Pack: a pack offered to the repository (id, title, how to open it, position).
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final String id;
    private final Component title;
    private final boolean required;
    private final ResourcesSupplier resources;
    private final PackType type;
    private final Position position;
    private final PackSource source;

    private Pack(String id, Component title, boolean required, ResourcesSupplier resources, PackType type, Position position, PackSource source) {
        this.id = id;
        this.title = title;
        this.required = required;
        this.resources = resources;
        this.type = type;
        this.position = position;
        this.source = source;
    }

    /** readMetaAndCreate: the pack, or null when it cannot be opened. */
    public static Pack m_245429_(String id, Component title, boolean required, ResourcesSupplier resources, PackType type,
                                 Position position, PackSource source) {
        try (PackResources opened = resources.open(id)) {
            if (opened == null) return null;
        } catch (Exception e) {
            return null;
        }
        return new Pack(id, title, required, resources, type, position, source);
    }

    public String m_10446_() { return id; }
    public Component m_10429_() { return title; }
    public boolean m_10449_() { return required; }
    public PackResources m_10445_() { return resources.open(id); }
    public PackType type() { return type; }
    public Position m_10451_() { return position; }
    public PackSource m_10453_() { return source; }

    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources open(String name);
    }

    public enum Position { TOP, BOTTOM }
}
