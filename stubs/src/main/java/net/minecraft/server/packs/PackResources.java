// Stand-in for Minecraft's PackResources: one resource or data pack's files.
package net.minecraft.server.packs;

import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

public interface PackResources extends AutoCloseable {
    /** packId */
    String m_5542_();
    /** getNamespaces */
    Set<String> m_5698_(PackType type);
    /** Opens one file of the pack, or null when it has none there. */
    InputStream open(PackType type, ResourceLocation id) throws IOException;
    /** Every file under namespace/path, as its id and how to open it. */
    void m_8031_(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoOpener> out);
    default boolean m_246538_() { return false; }
    @Override default void close() {}

    @FunctionalInterface
    interface IoOpener { InputStream open() throws IOException; }
}
