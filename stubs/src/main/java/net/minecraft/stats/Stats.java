// Stand-in for Minecraft's Stats: the custom stat type and the custom statistic ids the mod reads.
package net.minecraft.stats;

import net.minecraft.resources.ResourceLocation;

public class Stats {
    public static final StatType<ResourceLocation> f_12988_ = new StatType<>();
    public static final ResourceLocation f_144255_ = new ResourceLocation("minecraft", "play_time");
}
