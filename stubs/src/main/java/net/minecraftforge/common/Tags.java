// Stand-in for Forge's Tags: the common "forge:" tag keys.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = tag("ores");
        public static final TagKey<Block> GLASS = tag("glass");
        public static final TagKey<Block> GLASS_PANES = tag("glass_panes");

        private static TagKey<Block> tag(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", name)); }
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "bosses"));
    }
}
