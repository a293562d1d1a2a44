// Stand-in for Iron's Spellbooks' SchoolType: a school of magic (fire, ice, ...) with its id and name.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SchoolType {
    private final ResourceLocation id;

    public SchoolType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Component getDisplayName() {
        return Component.m_237115_("school." + id.m_135827_() + "." + id.m_135815_());
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
