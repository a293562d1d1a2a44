// Stand-in for Minecraft's LootItemKilledByPlayerCondition: passes when a player dealt the killing blow.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Unlike the game's class, it declares no type or referenced parameters.
 */
public class LootItemKilledByPlayerCondition implements LootItemCondition {
    private static final LootItemKilledByPlayerCondition INSTANCE = new LootItemKilledByPlayerCondition();

    private LootItemKilledByPlayerCondition() {}

    @Override public boolean test(LootContext context) { return context.m_78936_(LootContextParams.f_81456_); }

    public static LootItemCondition.Builder m_81901_() { return () -> INSTANCE; }
}
