// Stand-in for Minecraft's EntityType: an entity kind with its factory, category, size and tracking settings.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    private static final java.util.Map<String, EntityType<?>> VANILLA = new java.util.LinkedHashMap<>();

    /**
     * Vanilla gives these types their own client tracking ranges (zombie 8, item 6, player 32,
     * warden 16); every one here keeps the builder's default 5.
     */
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Builder.<Zombie>m_20704_(Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie"));
    public static final EntityType<ItemEntity> f_20461_ = vanilla("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item"));
    public static final EntityType<Player> f_20532_ = vanilla("player", Builder.<Player>m_20710_(MobCategory.MISC).m_20698_().m_20699_(0.6F, 1.8F).m_20712_("player"));
    /**
     * The pig has no factory here, so m_20615_ gives null for it, unlike vanilla's Pig::new.
     */
    public static final EntityType<?> f_20510_ = vanilla("pig", Builder.m_20710_(MobCategory.CREATURE).m_20699_(0.9F, 0.9F).m_20712_("pig"));

    static {
        vanilla("warden", Builder.<Warden>m_20704_(Warden::new, MobCategory.MONSTER).m_20699_(0.9F, 2.9F).m_20719_().m_20712_("warden"));
        vanilla("wither", Builder.<WitherBoss>m_20704_(WitherBoss::new, MobCategory.MONSTER).m_20699_(0.9F, 3.5F).m_20719_().m_20712_("wither"));
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityType<T> type) {
        VANILLA.put(name, type);
        return type;
    }

    /** Vanilla's own entity types by path; the host puts them in the registry before the mods register. */
    public static java.util.Map<String, EntityType<?>> vanilla() { return java.util.Collections.unmodifiableMap(VANILLA); }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean canSummon;
    private final boolean fireImmune;
    private final int clientTrackingRange;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean canSummon,
            boolean fireImmune, int clientTrackingRange) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.canSummon = canSummon;
        this.fireImmune = fireImmune;
        this.clientTrackingRange = clientTrackingRange;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) { return ForgeRegistries.ENTITY_TYPES.getKey(type); }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    /** builtInRegistryHolder: this type's holder under the id it was registered with. */
    public net.minecraft.core.Holder.Reference<EntityType<?>> m_204041_() {
        // A new holder with no owner is built on each call, where vanilla returns the one
        // intrusive holder made when the type was constructed.
        return new net.minecraft.core.Holder.Reference<>(null,
                net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.ENTITY_TYPE, m_20613_(this)), this);
    }

    /**
     * Unlike vanilla, a mob's head and body yaw are not set to its yaw, no ambient sound plays,
     * and passengers are not added with it.
     */
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) mob.m_6518_(level, level.m_6436_(pos), reason, null, null);
        level.m_7967_(entity);
        return entity;
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return BuiltInRegistries.f_256780_.m_263177_(this).m_203656_(tag); }

    @Override
    @SuppressWarnings("unchecked")
    public T m_141992_(Entity entity) { return entity.m_6095_() == this ? (T) entity : null; }

    @Override
    public Class<? extends Entity> m_142225_() { return Entity.class; }

    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20654_() { return canSummon; }
    public boolean m_20672_() { return fireImmune; }
    /** clientTrackingRange, in chunks. */
    public int m_20681_() { return clientTrackingRange; }
    public AABB m_20585_(double x, double y, double z) { return dimensions.m_20384_(x, y, z); }

    public String m_20675_() {
        ResourceLocation id = m_20613_(this);
        return id == null ? "entity.unregistered" : id.m_214296_("entity");
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @Override
    public String toString() {
        ResourceLocation id = m_20613_(this);
        return id == null ? super.toString() : id.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean canSummon = true;
        private boolean fireImmune;
        private int clientTrackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>(null, category); }

        public Builder<T> m_20699_(float width, float height) { this.dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20698_() { this.canSummon = false; return this; }
        public Builder<T> m_20719_() { this.fireImmune = true; return this; }
        public Builder<T> m_20702_(int range) { this.clientTrackingRange = range; return this; }
        public Builder<T> setTrackingRange(int range) { return m_20702_(range); }
        // The update interval and the client factory change nothing on the stand-in host.
        public Builder<T> m_20717_(int interval) { return this; }
        public Builder<T> setUpdateInterval(int interval) { return this; }
        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) { return this; }
        public Builder<T> setCustomClientFactory(BiFunction<PlayMessages.SpawnEntity, Level, T> factory) { return this; }

        /**
         * The id is ignored; vanilla uses it only to look up the data-fixer type.
         */
        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, canSummon, fireImmune, clientTrackingRange);
        }
    }
}
