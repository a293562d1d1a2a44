// Stand-in for Minecraft's SpawnEggItem: a spawn egg for one entity type, findable by that type.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_TYPE = new IdentityHashMap<>();
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<? extends Mob> type, int background, int highlight, Item.Properties properties) {
        super(properties);
        this.type = type;
        BY_TYPE.put(type, this);
    }

    public static SpawnEggItem m_43213_(EntityType<?> type) { return BY_TYPE.get(type); }
}
