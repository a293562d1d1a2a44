// Stand-in for Minecraft's ItemProperties: per-item model predicate functions.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    public static ClampedItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
        return function;
    }

    /**
     * Only per-item functions are searched; Minecraft also falls back to properties shared by all
     * items.
     */
    public static ClampedItemPropertyFunction m_117829_(net.minecraft.world.item.ItemStack stack, ResourceLocation name) {
        Map<ResourceLocation, ClampedItemPropertyFunction> map = PROPERTIES.get(stack.m_41720_());
        return map == null ? null : map.get(name);
    }
}
