// Stand-in for Alex's Caves' ACTagRegistry: the mod's tags used here.
package com.github.alexmodguy.alexscaves.server.misc;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class ACTagRegistry {
    public static final TagKey<Block> UNMOVEABLE = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("alexscaves", "unmoveable"));

    private ACTagRegistry() {}
}
