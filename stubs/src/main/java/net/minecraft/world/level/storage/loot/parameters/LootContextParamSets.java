// Stand-in for Minecraft's LootContextParamSets: the standard kinds of loot roll.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/**
 * Only three of the game's many loot context sets exist here, built from this stub's keys alone.
 */
public class LootContextParamSets {
    public static final LootContextParamSet f_81410_ = new LootContextParamSet(Set.of(), Set.of());
    public static final LootContextParamSet f_81411_ = new LootContextParamSet(Set.of(LootContextParams.f_81460_),
            Set.of(LootContextParams.f_81460_, LootContextParams.f_81455_));
    public static final LootContextParamSet f_81415_ = new LootContextParamSet(
            Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_),
            Set.of(LootContextParams.f_81455_, LootContextParams.f_81460_, LootContextParams.f_81457_,
                    LootContextParams.f_81458_, LootContextParams.f_81456_));

    private LootContextParamSets() {}
}
