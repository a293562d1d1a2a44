// Stand-in for Minecraft's DamageTypes: vanilla's damage types by name, as vanilla's data gives them to every world.
package net.minecraft.world.damagesource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DamageTypes {
    private static final Map<String, DamageType> VANILLA = new LinkedHashMap<>();

    static {
        // The types DamageSources hands out, and the plain one of any other harm.
        VANILLA.put("generic", new DamageType("generic", 0.0F));
        VANILLA.put("mob_attack", new DamageType("mob", 0.1F));
        VANILLA.put("player_attack", new DamageType("player", 0.1F));
    }

    private DamageTypes() {
    }

    /** Vanilla's own damage types by path (minecraft namespace); the host puts them in the registry at boot. */
    public static Map<String, DamageType> vanilla() {
        return Collections.unmodifiableMap(VANILLA);
    }
}
