/*
 * An item that tells its story in its tooltip: one gray line under the name, from the lang key
 * tooltip.<namespace>.<path>. Used for the Lexpandion and the submarine upgrades, whose work is
 * done elsewhere (Lexpandion, SubmarineUpgrades).
 */
package com.lorrato.abyssalascentcore.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class LoreItem extends Item {

    public LoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        if (id != null) {
            tooltip.add(Component.m_237115_("tooltip." + id.m_135827_() + "." + id.m_135815_())
                    .m_130940_(ChatFormatting.GRAY));
        }
    }
}
