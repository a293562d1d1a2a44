// Stand-in for Minecraft's LivingEntity: an entity with health, attributes, effects, equipment and item use.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held at the last server tick, to tell the changes apart. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private boolean fallFlying;
    private boolean baby;

    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public float f_20900_, f_20901_, f_20902_;
    public int f_20916_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Attribute a : new Attribute[] {Attributes.f_22276_, Attributes.f_22279_, Attributes.f_22284_,
                Attributes.f_22285_, Attributes.f_22278_}) {
            attributes.add(a);
        }
        // Forge gives every living entity its swim speed and gravity.
        net.minecraftforge.common.ForgeMod.SWIM_SPEED.ifPresent(attributes::add);
        net.minecraftforge.common.ForgeMod.ENTITY_GRAVITY.ifPresent(attributes::add);
        // The values the mods gave this type in EntityAttributeModificationEvent, as Forge's defaults hold them.
        if (net.minecraftforge.fml.StandInHost.attributeChanges() != null) {
            net.minecraftforge.fml.StandInHost.attributeChanges().getChanges().getOrDefault(type, java.util.Map.of())
                    .forEach((attribute, value) -> { attributes.add(attribute); attributes.m_22146_(attribute).m_22100_(value); });
        }
        this.health = m_21233_();
    }

    // Health
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /**
     * Forge's LivingHealEvent, which vanilla fires here and which can cancel the heal or change
     * the amount, is not posted.
     */
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0.0F; }
    /** isPickable: a living entity can be aimed at until it is removed. */
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6084_() { return super.m_6084_() && !m_21224_(); }
    public boolean m_6162_() { return baby; }
    public void m_6863_(boolean baby) { this.baby = baby; }

    // Attributes
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

    // Effects
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    /**
     * Vanilla merges into the old instance, applies the effect's attribute modifiers and asks
     * Forge's Applicable event; here it is replaced whenever the amplifier is not lower.
     */
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        if (old != null && old.m_19564_() > effect.m_19564_()) return false;
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.MobEffectEvent.Added(this, old, effect, source));
        activeEffects.put(effect.m_19544_(), effect);
        return true;
    }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }
    public Map<MobEffect, MobEffectInstance> m_21221_() { return activeEffects; }

    // Equipment and hands
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    protected void m_5907_() { }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public ItemStack m_6298_(ItemStack weapon) { return ItemStack.f_41583_; }

    // Item use
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        // Forge's Start event may refuse the use (cancelled, or no time left) or change how long it lasts.
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41720_().m_8105_(stack));
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return;
        useItem = stack;
        usedItemHand = hand;
        useItemRemaining = start.getDuration();
    }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public int m_21252_() { return m_6117_() ? useItem.m_41720_().m_8105_(useItem) - useItemRemaining : 0; }
    public void m_21253_() {
        // Forge's cancellable Stop event, which vanilla posts before releaseUsing, is not fired.
        if (!useItem.m_41619_()) useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useItemRemaining);
        m_5810_();
    }
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }
    private BlockPos sleepingPos;
    public boolean m_5803_() { return sleepingPos != null; }
    public void m_5802_(BlockPos pos) { this.sleepingPos = pos; }
    public void m_5796_() { this.sleepingPos = null; }
    public boolean m_21255_() { return fallFlying; }
    public void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }

    // Rotation
    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float yHeadRot) { this.f_20885_ = yHeadRot; }
    @Override public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    // Combat
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }
    public boolean m_6779_(LivingEntity target) { return target != this && target.m_6084_() && !target.m_5833_(); }
    /** getVisibilityPercent: how well the looker makes this entity out (a crouching one 0.8), as Forge's LivingVisibilityEvent scales it. */
    public double m_20968_(Entity looker) {
        // Vanilla further lowers this for invisibility (scaled by worn armor) and for a matching
        // mob head.
        LivingEvent.LivingVisibilityEvent event = new LivingEvent.LivingVisibilityEvent(this, looker, m_6144_() ? 0.8 : 1.0);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getVisibilityModifier();
    }
    public boolean m_142582_(Entity other) {
        // No block raycast or distance limit, unlike vanilla: any entity in the same level counts
        // as seen.
        if (other.m_9236_() != m_9236_()) return false;
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike vanilla, no invulnerability ticks follow a hit, nothing blocks or absorbs it, and
        // armor applies even to armor-bypassing sources.
        if (m_6673_(source) || m_21224_() || m_9236_() == null || m_9236_().f_46443_) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = CombatRules.m_19272_(hurt.getAmount(), m_21230_(), (float) m_21133_(Attributes.f_22285_));
        if (amount <= 0.0F) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) m_6703_(attacker);
        f_20916_ = 10;
        // Forge's LivingDamageEvent: the amount it ends with is what is taken; cancelled, none is.
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0.0F) return true;
        m_21153_(health - damage.getAmount());
        if (m_21224_()) m_6667_(source);
        return true;
    }

    public void m_6667_(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            // Vanilla just returns on a cancelled death and leaves health alone.
            if (health <= 0.0F) health = 1.0F;
            return;
        }
        dead = true;
        m_5907_();
        // Vanilla drops loot and experience and removes the body after a 20-tick death animation;
        // here it is removed at once.
        m_142687_(RemovalReason.KILLED);
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }
    /**
     * Only health is saved; vanilla also stores effects, attributes and more.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }

    /** causeFallDamage: Forge's LivingFallEvent (cancelled: no damage) gives the distance and multiplier; the first 3 blocks are free. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent fall = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(fall)) return false;
        // Vanilla also subtracts Jump Boost's level plus one and skips types in the
        // fall-damage-immune tag.
        int damage = (int) Math.ceil((fall.getDistance() - 3.0F) * fall.getDamageMultiplier());
        return damage > 0 && m_6469_(source, damage);
    }

    /** baseTick: then the air, used up with the eyes under water unless water breathing (or a player's invulnerability) lets it breathe, else refilled; Forge's LivingBreatheEvent decides. */
    @Override
    public void m_6075_() {
        super.m_6075_();
        if (!m_6084_()) return;
        boolean canBreathe = !m_204029_(net.minecraft.tags.FluidTags.f_13131_) || m_21023_(net.minecraft.world.effect.MobEffects.f_19608_)
                || this instanceof net.minecraft.world.entity.player.Player player && player.m_150110_().f_35934_;
        LivingBreatheEvent breathe = new LivingBreatheEvent(this, canBreathe, 1, 4);
        MinecraftForge.EVENT_BUS.post(breathe);
        // Vanilla deals drowning damage once air falls to -20; here air just keeps dropping.
        if (!breathe.canBreathe()) m_20301_(m_20146_() - breathe.getConsumeAirAmount());
        else if (breathe.canRefillAir()) m_20301_(Math.min(m_20146_() + breathe.getRefillAirAmount(), m_6062_()));
    }

    @Override
    public void m_8119_() {
        // Forge's LivingTickEvent comes first; a canceled one skips the whole tick.
        if (ForgeHooks.onLivingTick(this)) return;
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) f_20916_--;
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            // Vanilla also applies each effect's per-tick action, such as poison damage, and posts
            // Forge's Expired event.
            if (!it.next().tickDown()) it.remove();
        }
        if (m_6117_()) {
            // Forge's Tick event, each tick of the use: cancelled, the use stops; else its duration is the time left.
            LivingEntityUseItemEvent.Tick using = new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining);
            if (MinecraftForge.EVENT_BUS.post(using)) m_5810_();
            else useItemRemaining = using.getDuration();
        }
        if (m_6117_() && --useItemRemaining <= 0) {
            // Forge's Finish event, which vanilla posts to let handlers change the resulting
            // stack, is not fired here.
            ItemStack done = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
            m_21008_(usedItemHand, done);
            m_5810_();
        }
        if (m_9236_() != null && !m_9236_().f_46443_) {
            // The server's tick reports each slot whose stack changed since the last one.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack was = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
                ItemStack now = m_6844_(slot);
                if (ItemStack.m_150942_(was, now) && was.m_41613_() == now.m_41613_()) continue;
                lastEquipment.put(slot, now.m_41777_());
                MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent(this, slot, was, now));
                // The old stack's modifiers for the slot leave the attributes, and the new stack's take their place.
                was.m_41638_(slot).forEach((attribute, modifier) -> {
                    AttributeInstance instance = attributes.m_22146_(attribute);
                    if (instance != null) instance.m_22120_(modifier.m_22209_());
                });
                now.m_41638_(slot).forEach((attribute, modifier) -> {
                    AttributeInstance instance = attributes.m_22146_(attribute);
                    if (instance != null) {
                        instance.m_22120_(modifier.m_22209_());
                        instance.m_22118_(modifier);
                    }
                });
            }
        }
    }
}
