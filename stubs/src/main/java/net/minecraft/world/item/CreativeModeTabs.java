// Stand-in for Minecraft's CreativeModeTabs: the vanilla creative tabs the code names, and their keys.
package net.minecraft.world.item;

import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256869_ =
            ResourceKey.m_135785_(Registries.f_279569_, new ResourceLocation("minecraft", "tools_and_utilities"));

    private static final Map<String, CreativeModeTab> VANILLA = Map.of("tools_and_utilities",
            CreativeModeTab.builder().m_257941_(Component.m_237115_("itemGroup.tools")).m_257652_());

    /** Every tab above by its vanilla path (minecraft namespace), for the host that fills the registry. */
    public static Map<String, CreativeModeTab> vanilla() { return VANILLA; }
}
