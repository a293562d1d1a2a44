// Stand-in for Minecraft's StructureSpawnOverride: the mobs a structure spawns instead of its biome's.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record StructureSpawnOverride(BoundingBoxType f_210044_, java.util.List<MobSpawnSettings.SpawnerData> f_210045_) {
    /**
     * Unlike Minecraft's codec, this one ignores the spawns field and always keeps an empty list.
     */
    public static final Codec<StructureSpawnOverride> f_210043_ = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.xmap(s -> BoundingBoxType.valueOf(s.toUpperCase(java.util.Locale.ROOT)), t -> t.name().toLowerCase(java.util.Locale.ROOT)).fieldOf("bounding_box").forGetter(StructureSpawnOverride::f_210044_)
    ).apply(i, type -> new StructureSpawnOverride(type, java.util.List.of())));

    public enum BoundingBoxType { PIECE, STRUCTURE }
}
