// Stand-in for Forge's MobSpawnEvent: the checks and setup around a mob spawning.
package net.minecraftforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class MobSpawnEvent extends EntityEvent {
    private final ServerLevelAccessor level;
    private final double x;
    private final double y;
    private final double z;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) {
        super(mob);
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }

    public ServerLevelAccessor getLevel() { return level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /** Whether a type may spawn at a spot by its placement rules; DEFAULT keeps the rule's answer. */
    @Event.HasResult
    public static class SpawnPlacementCheck extends Event {
        private final EntityType<?> entityType;
        private final ServerLevelAccessor level;
        private final MobSpawnType spawnType;
        private final BlockPos pos;
        private final RandomSource random;
        private final boolean defaultResult;

        public SpawnPlacementCheck(EntityType<?> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random, boolean defaultResult) {
            this.entityType = entityType;
            this.level = level;
            this.spawnType = spawnType;
            this.pos = pos;
            this.random = random;
            this.defaultResult = defaultResult;
        }

        public EntityType<?> getEntityType() { return entityType; }

        public ServerLevelAccessor getLevel() { return level; }

        public MobSpawnType getSpawnType() { return spawnType; }

        public BlockPos getPos() { return pos; }

        public RandomSource getRandom() { return random; }

        public boolean getDefaultResult() { return defaultResult; }
    }

    /** Whether the made mob may stay at its position; DEFAULT keeps the mob's own check. */
    @Event.HasResult
    public static class PositionCheck extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private final BaseSpawner spawner;

        public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType, BaseSpawner spawner) {
            super(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
            this.spawnType = spawnType;
            this.spawner = spawner;
        }

        public MobSpawnType getSpawnType() { return spawnType; }

        public BaseSpawner getSpawner() { return spawner; }
    }

    /** Posted before a spawned mob's finalizeSpawn; setSpawnCancelled keeps it out of the world. */
    @Cancelable
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private final BaseSpawner spawner;
        private DifficultyInstance difficulty;
        private SpawnGroupData spawnData;
        private CompoundTag spawnTag;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty,
                MobSpawnType spawnType, SpawnGroupData spawnData, CompoundTag spawnTag, BaseSpawner spawner) {
            super(mob, level, x, y, z);
            this.difficulty = difficulty;
            this.spawnType = spawnType;
            this.spawnData = spawnData;
            this.spawnTag = spawnTag;
            this.spawner = spawner;
        }

        public DifficultyInstance getDifficulty() { return difficulty; }

        public void setDifficulty(DifficultyInstance difficulty) { this.difficulty = difficulty; }

        public MobSpawnType getSpawnType() { return spawnType; }

        public SpawnGroupData getSpawnData() { return spawnData; }

        public void setSpawnData(SpawnGroupData data) { this.spawnData = data; }

        public CompoundTag getSpawnTag() { return spawnTag; }

        public void setSpawnTag(CompoundTag tag) { this.spawnTag = tag; }

        public BaseSpawner getSpawner() { return spawner; }

        public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

        public boolean isSpawnCancelled() { return spawnCancelled; }
    }

    /** Asks whether a mob may despawn; DENY keeps it, ALLOW forces despawn, DEFAULT uses the mob's rules. */
    @Event.HasResult
    public static class AllowDespawn extends MobSpawnEvent {
        public AllowDespawn(Mob mob, ServerLevelAccessor level) {
            super(mob, level, mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
        }
    }
}
