// Stand-in for Minecraft's MobCategory: spawn categories with their caps; as Forge's extensible enum, mods add their own with create.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

public final class MobCategory {
    private static final List<MobCategory> VALUES = new ArrayList<>();

    public static final MobCategory MONSTER = new MobCategory("MONSTER", "monster", 70);
    public static final MobCategory CREATURE = new MobCategory("CREATURE", "creature", 10);
    public static final MobCategory AMBIENT = new MobCategory("AMBIENT", "ambient", 15);
    public static final MobCategory AXOLOTLS = new MobCategory("AXOLOTLS", "axolotls", 5);
    public static final MobCategory UNDERGROUND_WATER_CREATURE = new MobCategory("UNDERGROUND_WATER_CREATURE", "underground_water_creature", 5);
    public static final MobCategory WATER_CREATURE = new MobCategory("WATER_CREATURE", "water_creature", 5);
    public static final MobCategory WATER_AMBIENT = new MobCategory("WATER_AMBIENT", "water_ambient", 20);
    public static final MobCategory MISC = new MobCategory("MISC", "misc", -1);

    private final String constant;
    private final String name;
    private final int max;

    private MobCategory(String constant, String name, int max) {
        this.constant = constant;
        this.name = name;
        this.max = max;
        synchronized (VALUES) {
            VALUES.add(this);
        }
    }

    /** Forge's extension: a new category under the constant name and the id it is known by; the flags and despawn distance are not read here. */
    public static MobCategory create(String constant, String name, int max, boolean isFriendly, boolean isPersistent, int despawnDistance) {
        return new MobCategory(constant, name, max);
    }

    public static MobCategory[] values() {
        synchronized (VALUES) {
            return VALUES.toArray(new MobCategory[0]);
        }
    }

    public static MobCategory valueOf(String constant) {
        for (MobCategory category : values()) if (category.constant.equals(constant)) return category;
        throw new IllegalArgumentException("No mob category " + constant);
    }

    public String name() { return constant; }
    public String m_21607_() { return name; }
    public int m_21608_() { return max; }

    @Override
    public String toString() { return constant; }
}
