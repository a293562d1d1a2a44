/*
 * Filters a path-based resource pack so that only the namespaces of loaded mods, plus a fixed
 * list, are visible.
 */
package com.lorrato.abyssalascentcore.util;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraftforge.fml.ModList;

/**
 * A path pack that shows only the namespaces of loaded mods, plus a fixed set that is
 * always shown.
 */
public final class ModOverridePack extends PathPackResources {

    /**
     * Namespaces shown whether or not a mod with that id is loaded.
     */
    private static final Set<String> ALWAYS = Set.of(
            "minecraft", "forge",
            "customworldgen", "infernalcross", "infernalcross2",
            "qrafty");

    public ModOverridePack(final String name, final Path root, final boolean builtIn) {
        super(name, root, builtIn);
    }

    @Override
    public Set<String> m_5698_(final PackType type) {
        // Builds a new set on each call from the namespaces the path pack itself reports, so a
        // namespace with no files never appears, even if ALWAYS lists it. For example, minecraft
        // files always show, while those of an unloaded mod id are hidden.
        final Set<String> shown = new HashSet<>();
        for (final String namespace : super.m_5698_(type)) {
            if (ALWAYS.contains(namespace) || ModList.get().isLoaded(namespace)) {
                shown.add(namespace);
            }
        }
        return shown;
    }

}
