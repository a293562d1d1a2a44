// Stand-in for Minecraft's Mob: a living entity with goals, a target, navigation and persistence.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected MoveControl f_21342_;
    protected LookControl f_21365_;
    protected PathNavigation f_21344_;
    private final Brain<?> brain = new Brain<>();
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private Entity leashHolder;
    private boolean spawnCancelled;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        m_21204_().add(Attributes.f_22277_);
        m_21204_().add(Attributes.f_22281_);
        this.f_21342_ = new MoveControl(this);
        this.f_21365_ = new LookControl(this);
        this.f_21344_ = m_6037_(level);
        // Runs even on a client level; Minecraft registers goals only on the server.
        m_8099_();
    }

    protected void m_8099_() { }
    protected PathNavigation m_6037_(Level level) { return new PathNavigation(this, level); }

    public PathNavigation m_21573_() { return f_21344_; }
    public MoveControl m_21566_() { return f_21342_; }
    public LookControl m_21563_() { return f_21365_; }
    public Brain<?> m_6274_() { return brain; }

    public LivingEntity m_5448_() { return target; }
    /** setTarget: Forge's LivingChangeTargetEvent may change the new target; cancelled, the old one stays. */
    public void m_6710_(LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
    }

    public boolean m_21532_() { return persistenceRequired; }
    public void m_21530_() { this.persistenceRequired = true; }
    /**
     * Minecraft's returns whether the mob is a passenger; this one is always false.
     */
    public boolean m_8023_() { return false; }

    /** checkDespawn: a mob not kept is discarded beyond 128 blocks of the nearest player; Forge's AllowDespawn may deny (kept) or allow (discarded). */
    @Override
    public void m_6043_() {
        if (persistenceRequired || m_8023_() || !(m_9236_() instanceof ServerLevelAccessor level)) return;
        MobSpawnEvent.AllowDespawn event = new MobSpawnEvent.AllowDespawn(this, level);
        MinecraftForge.EVENT_BUS.post(event);
        Event.Result result = event.getResult();
        if (result == Event.Result.DENY) return;
        if (result == Event.Result.ALLOW) { m_146870_(); return; }
        Entity player = m_9236_().m_45924_(m_20185_(), m_20186_(), m_20189_(), -1.0, true);
        // No peaceful or random idle despawn here, unlike Minecraft.
        if (player != null && player.m_20280_(this) > 128 * 128) m_146870_();
    }
    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean m_21523_() { return leashHolder != null; }
    public void m_21463_(Entity holder, boolean broadcast) { this.leashHolder = holder; }

    public int m_8132_() { return 40; }

    public boolean isSpawnCancelled() { return spawnCancelled; }
    public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData groupData, CompoundTag tag) {
        // Minecraft also adds a random follow-range bonus and may set left-handedness.
        return groupData;
    }

    public static boolean m_217057_(EntityType<? extends Mob> type, LevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        BlockPos below = pos.m_7495_();
        // Any non-air block below passes; Minecraft asks the block state itself.
        return reason == MobSpawnType.SPAWNER || !level.m_8055_(below).m_60795_();
    }

    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) { return true; }
    public boolean m_6914_(LevelReader level) { return level.m_45786_(this); }

    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        // Only attack damage; Minecraft adds enchantment bonus, knockback and fire aspect.
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_21525_() || m_9236_() == null || m_9236_().f_46443_) return;
        // Full selection every tick; Minecraft does it every other tick.
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("NoAI", noAi);
    }
}
