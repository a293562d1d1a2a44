// Stand-in for Minecraft's LootContextParamSet: which keys a kind of loot roll needs.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> allowed;

    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> allowed) {
        this.required = required;
        this.allowed = allowed;
    }

    public Set<LootContextParam<?>> m_81394_() { return required; }

}
