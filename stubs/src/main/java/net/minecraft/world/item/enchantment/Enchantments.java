// Stand-in for Minecraft's Enchantments: the vanilla enchantments the mod names (ids come from the registries).
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Enchantments {
    private static final Map<String, Enchantment> VANILLA = new LinkedHashMap<>();

    public static final Enchantment f_44962_ = add("mending", new Enchantment(1));

    private static Enchantment add(String name, Enchantment enchantment) {
        VANILLA.put(name, enchantment);
        return enchantment;
    }

    /** Every enchantment above by its vanilla path (minecraft namespace), for the host that fills the registry. */
    public static Map<String, Enchantment> vanilla() {
        return Collections.unmodifiableMap(VANILLA);
    }
}
