// Stand-in for Minecraft's TerrainAdjustment: how terrain is shaped around a structure.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public enum TerrainAdjustment {
    NONE("none"), BURY("bury"), BEARD_THIN("beard_thin"), BEARD_BOX("beard_box");

    public static final Codec<TerrainAdjustment> f_226916_ = Codec.STRING.xmap(TerrainAdjustment::byName, t -> t.id);

    private final String id;

    TerrainAdjustment(String id) { this.id = id; }

    private static TerrainAdjustment byName(String name) {
        for (TerrainAdjustment t : values()) if (t.id.equals(name)) return t;
        // Unknown names give NONE here; Minecraft's codec fails to decode them.
        return NONE;
    }
}
