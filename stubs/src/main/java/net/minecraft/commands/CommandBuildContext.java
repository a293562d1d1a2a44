// Stand-in for Minecraft's CommandBuildContext: the registries argument types look things up in.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

public interface CommandBuildContext {
    <T> HolderLookup<T> m_227133_(ResourceKey<? extends Registry<T>> registry);

    /** simple(registries) */
    static CommandBuildContext m_255053_(RegistryAccess registries) {
        return new CommandBuildContext() {
            public <T> HolderLookup<T> m_227133_(ResourceKey<? extends Registry<T>> registry) { return registries.<T>m_175515_(registry).m_255303_(); }
        };
    }
}
