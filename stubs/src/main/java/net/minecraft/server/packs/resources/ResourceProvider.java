// Stand-in for Minecraft's ResourceProvider: looks up one resource by id.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.util.Optional;

@FunctionalInterface
public interface ResourceProvider {
    /** getResource */
    Optional<Resource> m_213713_(ResourceLocation id);

    default Resource m_215593_(ResourceLocation id) throws java.io.FileNotFoundException {
        return m_213713_(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }
}
