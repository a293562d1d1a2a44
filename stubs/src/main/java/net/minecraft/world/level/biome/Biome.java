// Stand-in for Minecraft's Biome: climate values and the mobs that spawn in it.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biome {
    /** A biome by id, looked up in the biome registry the ops give access to. */
    public static final Codec<Holder<Biome>> f_47431_ = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Holder<Biome>, T>> decode(DynamicOps<T> ops, T input) {
            // Only a string id decodes in this stub, while Minecraft's biome codec also accepts an
            // inline biome definition.
            return ops.getStringValue(input).flatMap(text -> {
                ResourceLocation id = ResourceLocation.m_135820_(text);
                if (id == null) return DataResult.error(() -> "Not a valid biome id: " + text);
                Registry<Biome> registry = RegistryOps.registryFor(ops, Registries.f_256952_);
                return registry.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, id))
                        .<DataResult<Pair<Holder<Biome>, T>>>map(h -> DataResult.success(Pair.of(h, input)))
                        .orElseGet(() -> DataResult.error(() -> "Unknown biome " + id));
            });
        }

        @Override
        public <T> DataResult<T> encode(Holder<Biome> input, DynamicOps<T> ops, T prefix) {
            // Minecraft writes a biome that has no key inline, where this stub returns an error.
            return input.m_203543_().<DataResult<T>>map(key -> DataResult.success(ops.createString(key.m_135782_().toString())))
                    .orElseGet(() -> DataResult.error(() -> "Biome without an id: " + input));
        }
    };

    private final float temperature;
    private final float downfall;
    private final MobSpawnSettings mobSettings;

    public Biome(float temperature, float downfall, MobSpawnSettings mobSettings) {
        this.temperature = temperature;
        this.downfall = downfall;
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings m_47518_() { return mobSettings; }

}
