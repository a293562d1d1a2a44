// Stand-in for Minecraft's LootParams: the level and the values a loot roll is made with.
package net.minecraft.world.level.storage.loot;

import java.util.IdentityHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;

    public LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params) {
        this.level = level;
        this.params = params;
    }

    public ServerLevel m_287182_() { return level; }

    public boolean m_287217_(LootContextParam<?> param) { return params.containsKey(param); }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T m_287159_(LootContextParam<T> param) { return (T) params.get(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new IdentityHashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** Checks that every required key is present. */
        public LootParams m_287235_(LootContextParamSet set) {
            // Only missing required keys are rejected; Minecraft also throws when a value is set
            // for a key outside the set's allowed ones.
            for (LootContextParam<?> required : set.m_81394_()) {
                if (!params.containsKey(required)) throw new IllegalArgumentException("Missing required parameter " + required);
            }
            return new LootParams(level, new IdentityHashMap<>(params));
        }
    }
}
