// Stand-in for FTB Library's Icons: the library's named built-in icons.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.resources.ResourceLocation;

public interface Icons {
    Icon COLOR_RGB = Icon.getIcon(new ResourceLocation("ftblibrary", "textures/icons/color_rgb.png"));
}
