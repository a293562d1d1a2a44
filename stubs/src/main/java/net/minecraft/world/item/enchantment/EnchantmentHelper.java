// Stand-in for Minecraft's EnchantmentHelper: reads enchantments from stack tags and sums their bonuses.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        ListTag list = tag == null ? new ListTag() : tag.m_128437_("Enchantments", 10);
        Map<Enchantment, Integer> out = m_44882_(list);
        // Merges the item's own list with the book's stored list for any item, while the game
        // reads only one: the stored list for enchanted books, the item's own otherwise.
        out.putAll(m_44882_(EnchantedBookItem.m_41163_(stack)));
        return out;
    }

    public static Map<Enchantment, Integer> m_44882_(ListTag list) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Enchantment e = id == null ? null : BuiltInRegistries.registry(Registries.f_256762_).m_7745_(id);
            // The level is taken unclamped, where the game clamps it to 0..255.
            if (e != null) out.put(e, entry.m_128451_("lvl"));
        }
        return out;
    }

    public static float m_44833_(ItemStack stack, MobType type) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> e : m_44831_(stack).entrySet()) bonus += e.getKey().m_7335_(e.getValue(), type);
        return bonus;
    }
}
