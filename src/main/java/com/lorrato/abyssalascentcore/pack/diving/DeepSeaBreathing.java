/*
 * Decides, for every player in the Abyssal Sea dimension, whether they have fresh air, and applies
 * what follows from it. onBreathe answers the breathe event: whether the player can breathe, and
 * how much air is refilled or used. onPlayerTick runs at the end of each server player tick. It
 * works out freshness, then sends the water-breathing message, advances or clears hypoxia and
 * plays the tank breath sound, in that order. Once every 20 ticks it also drains the worn tank or
 * refills tanks. Per-player state sits in concurrent maps and sets keyed by UUID, which are
 * cleared on death, logout and respawn.
 */
package com.lorrato.abyssalascentcore.pack.diving;

import com.lorrato.abyssalascentcore.compat.submarine.SubmarineHands;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarinePower;
import com.lorrato.abyssalascentcore.items.respirator.Respirators;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.pack.abyss.AbyssConduits;
import com.lorrato.abyssalascentcore.pack.rules.QuestHooks;
import com.lorrato.abyssalascentcore.registry.AbyssalEffects;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingBreatheEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * Breathing in the Abyssal Sea. Air comes only from a live submarine, a worn oxygen tank with the
 * full Alex's Caves diving suit, oxygen coral, an abyss conduit or a respirator; without it the
 * player builds up cerebral hypoxia, which disorientates and later damages them.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class DeepSeaBreathing {

    /** Tank air used per second while the air bar is full. */
    private static final int USE = 1;
    /** Tank air used per second while the air bar is refilling, and refilled per second on land. */
    private static final int REFILL = 2;
    /** Ticks between tank refills inside a live submarine. */
    private static final int SUBMARINE_REFILL_EVERY = 40;
    /** Ticks between single air points refilled out of the water in the sea without a tank. */
    private static final int SLOW_REFILL_EVERY = 10;
    /** Air refilled once a second while breathing from a tank. */
    private static final int TANK_REFILL = 30;

    // Tank air spent when hypoxia is cleared by the tank, rising with how long it lasted.
    private static final int LEAST_RECOVERY = 5;
    /**
     * With recoverFromTank's formula, 900 ticks of hypoxia cost round(5 + 25 × 0.5) = 18 tank air,
     * and anything from 1800 ticks up costs 30.
     */
    private static final int MOST_RECOVERY = 30;
    private static final int RECOVERY_RISE = 1800;

    /**
     * wearsDivingSuit requires all four entries to match, so a missing piece in any slot means no
     * tank breathing.
     */
    private static final Map<EquipmentSlot, ResourceLocation> DIVING_SUIT = Map.of(EquipmentSlot.HEAD,
            new ResourceLocation("alexscaves", "diving_helmet"), EquipmentSlot.CHEST,
            new ResourceLocation("alexscaves", "diving_chestplate"), EquipmentSlot.LEGS,
            new ResourceLocation("alexscaves", "diving_leggings"), EquipmentSlot.FEET,
            new ResourceLocation("alexscaves", "diving_boots"));

    // Hypoxia damage: starts after DAMAGE_AFTER ticks, rising per second from LEAST_DAMAGE to
    // MOST_DAMAGE over DAMAGE_RISE ticks, plus MORE_EACH_MINUTE for every full minute.
    private static final int DAMAGE_AFTER = 600;
    /**
     * Worked through damage(): at 600 ticks each hit is 0.5 × 20/20 = 0.5. At 1800 ticks (into =
     * 1200) the rate is 4 + 1 = 5 per second with a gap of 15, so each hit is 3.75. At 3000 ticks
     * it is 6 per second with a gap of 10, so each hit is 3.
     */
    private static final int DAMAGE_RISE = 1200;
    private static final float LEAST_DAMAGE = 0.5F;
    private static final float MOST_DAMAGE = 4.0F;
    private static final float MORE_EACH_MINUTE = 1.0F;
    private static final int MINUTE = 1200;
    /** Ticks between hits, quickening from the slowest to the fastest over HIT_QUICKEN ticks. */
    private static final int HIT_SLOWEST = 20;
    private static final int HIT_FASTEST = 10;
    private static final int HIT_QUICKEN = 2400;
    /**
     * Values count hypoxia ticks from BREATHING_TAINT, not game ticks: a hit lands once the count
     * reaches the stored value.
     */
    private static final Map<UUID, Integer> NEXT_HIT = new ConcurrentHashMap<>();

    // Sound played on hypoxia onset and every ONSET_EVERY ticks after, growing louder.
    private static final int ONSET_EVERY = 200;
    private static final ResourceLocation ONSET_SOUND = new ResourceLocation("alexscaves", "brainiac_attack");
    /**
     * Volume rises linearly from 0.1 at the first tick to 0.3 once the count reaches ONSET_RISE,
     * then stays there.
     */
    private static final float ONSET_VOLUME = 0.1F;
    private static final float ONSET_MOST_VOLUME = 0.3F;
    private static final float ONSET_PITCH = 0.6F;
    private static final int ONSET_RISE = 1200;
    /**
     * Least number of server ticks between two onset sounds; LAST_ONSET stores server ticks to
     * match.
     */
    private static final int ONSET_GAP = 20;
    private static final Map<UUID, Integer> LAST_ONSET = new ConcurrentHashMap<>();

    /**
     * Resolved against the level's registry on every hit in hypoxiaDamage.
     */
    public static final ResourceKey<DamageType> HYPOXIA = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("abyssal_ascent", "cerebral_hypoxia"));

    /** Ticks each player has spent without fresh air. */
    private static final Map<UUID, Integer> BREATHING_TAINT = new ConcurrentHashMap<>();

    /** Ticks without fresh air after which a player counts as disorientated. */
    public static final int DISORIENTATED_AFTER = 200;

    private static final ResourceLocation OXYGEN_CORAL = new ResourceLocation("seadwellers", "oxygen_coral");
    /** Ticks a cached oxygen coral lookup stays valid. */
    private static final int CORAL_CHECK = 10;
    /** Per player: game time of the last coral scan, and 1 if coral was near. */
    private static final Map<UUID, long[]> NEAR_CORAL = new ConcurrentHashMap<>();

    private static final ResourceLocation BREATH_SOUND = new ResourceLocation("alexsmobs", "underminer_idle");
    private static final float BREATH_VOLUME = 0.1F;
    private static final float BREATH_PITCH = 2.0F;
    /**
     * tankBreathSound draws the next gap as 100 + a random 0..40, so sounds come 100 to 140 ticks
     * apart, both ends included.
     */
    private static final int BREATH_LEAST_GAP = 100;
    private static final int BREATH_MOST_GAP = 140;

    private DeepSeaBreathing() {}

    /** Whether a player in the sea has gone without fresh air long enough to be disorientated. */
    public static boolean disorientated(ServerPlayer player) {
        // Exempt players never count, even if an old taint count is still stored for them.
        return inDeepSea(player) && !exempt(player)
                && BREATHING_TAINT.getOrDefault(player.m_20148_(), 0) > DISORIENTATED_AFTER;
    }

    private static boolean inDeepSea(Player player) {
        return player.m_9236_().m_46472_() == PackLevels.ABYSSAL_SEA;
    }

    private static boolean exempt(Player player) {
        // Either flag exempts the player from every rule here: breathing, hypoxia, tank drain and
        // breath sound.
        return player.m_150110_().f_35934_ || player.m_5833_();
    }

    /** In a submarine whose bay is powered. */
    private static boolean inLiveSubmarine(Player player) {
        return SubmarineHands.inSubmarine(player)
                && SubmarinePower.powered(player.m_20202_());
    }

    private static boolean freshOxygen(Player player) {
        // The checks short-circuit, so the coral scan, and the refresh of its cache, only runs
        // when neither a live submarine nor the tank supplies air.
        return inLiveSubmarine(player) || breathingFromTank(player) || nearOxygenCoral(player) || nearAbyssConduit(player)
                || nearRespirator(player);
    }

    private static boolean nearAbyssConduit(Player player) {
        return AbyssConduits.near(player.m_9236_(), player.m_146892_());
    }

    /** A respirator only helps while the player's eyes are out of the water. */
    private static boolean nearRespirator(Player player) {
        // The respirator is not in onBreathe, so it only stops hypoxia; the air bar out of water
        // is handled by the sea's slow refill branch.
        return !player.m_204029_(FluidTags.f_13131_)
                && Respirators.near(player.m_9236_(), player.m_146892_());
    }

    /** Block distance within which oxygen coral is found. */
    private static final int CORAL_REACH = 3;

    /**
     * Whether submerged oxygen coral is within {@link #CORAL_REACH} blocks. The result is cached
     * for {@link #CORAL_CHECK} ticks so the cube is not scanned every tick.
     */
    private static boolean nearOxygenCoral(Player player) {
        // Cache hit example: a scan at game time 100 is reused up to 109, and a new scan runs at
        // 110.
        long now = player.m_9236_().m_46467_();
        long[] known = NEAR_CORAL.get(player.m_20148_());
        if (known != null && now - known[0] < CORAL_CHECK) return known[1] != 0;
        Block coral = ForgeRegistries.BLOCKS.getValue(OXYGEN_CORAL);
        boolean near = false;
        // Skips the scan when the lookup gives null or the f_50016_ block, so no coral block ever
        // matches.
        if (coral != null && coral != Blocks.f_50016_) {
            BlockPos center = player.m_20183_();
            // Scans the 7×7×7 cube around the player's block position: 343 positions, stopping at
            // the first hit.
            for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-CORAL_REACH, -CORAL_REACH, -CORAL_REACH),
                    center.m_7918_(CORAL_REACH, CORAL_REACH, CORAL_REACH))) {
                // The coral counts only with water above it.
                if (player.m_9236_().m_8055_(pos).m_60713_(coral)
                        && player.m_9236_().m_6425_(pos.m_7494_()).m_205070_(FluidTags.f_13131_)) { near = true; break; }
            }
        }
        // The result is stored even when the scan was skipped, so a missing coral block is also
        // looked up at most once per CORAL_CHECK ticks.
        NEAR_CORAL.put(player.m_20148_(), new long[]{now, near ? 1L : 0L});
        return near;
    }

    /** Wearing the full diving suit and a tank with air left. */
    private static boolean breathingFromTank(Player player) {
        // The suit is checked before the Curios lookup, so players without the suit never touch
        // the tank.
        return wearsDivingSuit(player) && tankAir(player) > 0;
    }

    /** All four Alex's Caves diving pieces, matched by registry name. */
    private static boolean wearsDivingSuit(Player player) {
        for (Map.Entry<EquipmentSlot, ResourceLocation> piece : DIVING_SUIT.entrySet()) {
            ItemStack worn = player.m_6844_(piece.getKey());
            // Compares registry keys, so any item with a different key fails, even if it looks the
            // same.
            if (worn.m_41619_() || !piece.getValue().equals(ForgeRegistries.ITEMS.getKey(worn.m_41720_()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tank air is spent in onPlayerTick, not here; this handler only decides what the breathe
     * event does with the air bar.
     */
    @SubscribeEvent
    public static void onBreathe(LivingBreatheEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (exempt(player)) return;

        // Outside the sea only the tank changes anything.
        if (!inDeepSea(player)) {
            // Outside the sea the tank only matters while submerged; on dry land the event keeps
            // its defaults.
            if (player.m_204029_(FluidTags.f_13131_) && breathingFromTank(player)) {
                event.setCanBreathe(true);
                event.setCanRefillAir(true);
                // 30 air is refilled only when f_19797_ is a multiple of 20; all other ticks
                // refill 0, so about 30 per second.
                event.setRefillAirAmount(player.f_19797_ % 20 == 0 ? TANK_REFILL : 0);
            }
            return;
        }

        // The submarine case allows breathing but leaves refill untouched, and it is checked
        // first, so coral or a tank changes nothing inside one.
        if (inLiveSubmarine(player)) {
            event.setCanBreathe(true);
            return;
        }
        if (nearOxygenCoral(player) || nearAbyssConduit(player)) {
            event.setCanBreathe(true);
            event.setCanRefillAir(true);
            return;
        }
        if (breathingFromTank(player)) {
            event.setCanBreathe(true);
            event.setCanRefillAir(true);
            event.setRefillAirAmount(player.f_19797_ % 20 == 0 ? TANK_REFILL : 0);
        } else if (player.m_204029_(FluidTags.f_13131_)) {
            event.setCanBreathe(false);
            // Forces at least 1 air used per event, even if another handler lowered the amount to
            // 0.
            event.setConsumeAirAmount(Math.max(1, event.getConsumeAirAmount()));
        } else {
            event.setCanBreathe(true);
            // In the sea out of the water without a source, breathing is allowed, but the bar
            // refills only 1 point every SLOW_REFILL_EVERY ticks.
            event.setRefillAirAmount(player.f_19797_ % SLOW_REFILL_EVERY == 0 ? 1 : 0);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick on the server side only; client players are ignored.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // A dead player's hypoxia is cleared at once, before any other step, so no damage or sound
        // follows death.
        if (player.m_21224_()) { forgetHypoxia(player); return; }

        boolean deepSea = inDeepSea(player);
        // Outside the sea fresh is always true, so leaving the sea clears hypoxia on the next
        // tick.
        boolean fresh = !deepSea || exempt(player) || freshOxygen(player);
        tellNoWaterBreathing(player, deepSea, fresh);
        // hypoxia runs before drainTank, so on the tick air becomes fresh the recovery cost is
        // taken from the tank first.
        hypoxia(player, fresh);
        tankBreathSound(player);
        // Once a second the tank is drained while in use, otherwise refilled.
        if (player.f_19797_ % 20 == 0) {
            boolean submarine = inLiveSubmarine(player);
            // drainTank returns false whenever the tank is not in use, so a tank is never drained
            // and refilled in the same second.
            if (!drainTank(player, deepSea, submarine)) {
                refillTanks(player, deepSea, submarine);
            }
        }
    }

    /** Tells a player once, as they go under, that water breathing does not help here. */
    private static void tellNoWaterBreathing(ServerPlayer player, boolean deepSea, boolean fresh) {
        // Requires the f_19608_ effect, so only players who have it get the message.
        boolean under = deepSea && player.m_204029_(FluidTags.f_13131_) && !fresh && player.m_21023_(MobEffects.f_19608_);
        if (!under) { UNDER.remove(player.m_20148_()); return; }
        // add returns true only on the first tick of the condition; the removal above re-arms the
        // message once the condition lapses.
        if (UNDER.add(player.m_20148_()))
            player.m_5661_(Component.m_237115_("message.abyssalascentcore.diving.no_water_breathing")
                    .m_130940_(ChatFormatting.RED), true);
    }

    /** Players currently breathing from a tank. */
    private static final Set<UUID> ON_TANK = ConcurrentHashMap.newKeySet();
    /** Players already told that water breathing does not help. */
    private static final Set<UUID> UNDER = ConcurrentHashMap.newKeySet();

    /** Drains the worn tank while it is in use; returns whether it was. */
    private static boolean drainTank(ServerPlayer player, boolean deepSea, boolean submarine) {
        // Clearing ON_TANK whenever the tank is not in use makes the quest hook fire again at the
        // start of the next stretch.
        if (submarine || exempt(player) || !breathingFromTank(player)
                || !(deepSea || player.m_204029_(FluidTags.f_13131_))) {
            ON_TANK.remove(player.m_20148_());
        }
        // In the sea the tank drains even out of the water while it is the air source; outside the
        // sea, only while submerged.
        if (!deepSea && !player.m_204029_(FluidTags.f_13131_) || exempt(player)
                || submarine || !breathingFromTank(player)) return false;
        if (ON_TANK.add(player.m_20148_())) QuestHooks.happened(player, "breathe_oxygen_tank");
        ItemStack worn = tank(player);
        // Refilling the air bar costs more than keeping it full.
        int use = player.m_20146_() < player.m_6062_() ? REFILL : USE;
        OxygenTank.setAir(worn, OxygenTank.air(worn) - use);
        return true;
    }

    /** Refills all tanks slowly in a live submarine, or faster on dry land outside the sea. */
    private static void refillTanks(ServerPlayer player, boolean deepSea, boolean submarine) {
        int refill;
        if (submarine) {
            // This runs only on ticks that are multiples of 20, so the 40-tick check passes every
            // other call: 1 air per 2 seconds in a submarine.
            if (player.f_19797_ % SUBMARINE_REFILL_EVERY != 0) return;
            refill = USE;
        } else if (deepSea || player.m_20069_()) {
            return;
        } else {
            refill = REFILL;
        }
        for (ItemStack tank : allTanks(player)) {
            // Only tanks below 300 gain air, 2 per second on land; ones at or above 300 are
            // skipped.
            if (OxygenTank.air(tank) < 300) {
                OxygenTank.setAir(tank, OxygenTank.air(tank) + refill);
            }
        }
    }

    /** The tick at which each player's next tank breath sounds. */
    private static final Map<UUID, Integer> NEXT_BREATH = new ConcurrentHashMap<>();

    /** Plays a breathing sound at random intervals while a player breathes from a tank underwater. */
    private static void tankBreathSound(ServerPlayer player) {
        if (!exempt(player) && player.m_204029_(FluidTags.f_13131_) && !inLiveSubmarine(player) && breathingFromTank(player)) {
            Integer next = NEXT_BREATH.get(player.m_20148_());
            // A missing entry plays the sound at once, so each new stretch on the tank starts with
            // a breath.
            if (next == null || player.f_19797_ >= next) {
                NEXT_BREATH.put(player.m_20148_(),
                        player.f_19797_ + BREATH_LEAST_GAP + player.m_217043_().m_188503_(BREATH_MOST_GAP - BREATH_LEAST_GAP + 1));
                SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(BREATH_SOUND);
                if (sound != null)
                    player.m_9236_().m_6269_(null, player, sound, SoundSource.PLAYERS, BREATH_VOLUME, BREATH_PITCH);
            }
        } else {
            // Dropping the entry when the conditions fail makes the next stretch start fresh
            // instead of waiting out an old timestamp.
            NEXT_BREATH.remove(player.m_20148_());
        }
    }

    /**
     * Clears the taint and the effect, and sends the disorientation-off flag only if the on flag
     * had been sent, which happens above DISORIENTATED_AFTER.
     */
    private static void forgetHypoxia(ServerPlayer player) {
        Integer had = BREATHING_TAINT.remove(player.m_20148_());
        if (player.m_21023_(AbyssalEffects.CEREBRAL_HYPOXIA.get())) {
            player.m_21195_(AbyssalEffects.CEREBRAL_HYPOXIA.get());
        }
        if (had != null && had > DISORIENTATED_AFTER) {
            AbyssalNetwork.sendDisorientated(player, false);
        }
    }

    /** Clears hypoxia on fresh air, otherwise builds it up with its messages, sounds and damage. */
    private static void hypoxia(ServerPlayer player, boolean fresh) {
        if (fresh) {
            Integer had = BREATHING_TAINT.remove(player.m_20148_());
            // Removes the effect even without a taint entry, so an effect left over with no count
            // is also cleared.
            if (had != null || player.m_21023_(AbyssalEffects.CEREBRAL_HYPOXIA.get())) {
                player.m_21195_(AbyssalEffects.CEREBRAL_HYPOXIA.get());
            }
            // Charges the tank with the full length of the stretch that just ended;
            // recoverFromTank itself decides if the tank applies.
            if (had != null) recoverFromTank(player, had);
            if (had != null && had > DISORIENTATED_AFTER) AbyssalNetwork.sendDisorientated(player, false);
            return;
        }

        // merge starts an absent count at 1, so 1 is always the first tick without fresh air.
        int breathing = BREATHING_TAINT.merge(player.m_20148_(), 1, Integer::sum);
        if (breathing == DISORIENTATED_AFTER + 1) AbyssalNetwork.sendDisorientated(player, true);
        // The unsafe-air message appears only on that first tick, and only if the player is not
        // submerged.
        if (breathing == 1 && !player.m_204029_(FluidTags.f_13131_)) {
            player.m_5661_(Component.m_237115_("message.abyssalascentcore.diving.unsafe_air")
                    .m_130940_(ChatFormatting.RED), true);
        }

        // Server tick, so the gap between onset sounds survives a respawn.
        int now = player.f_8924_.m_129921_();
        Integer last = LAST_ONSET.get(player.m_20148_());
        // Onset ticks are 1, 201, 401 and so on. The server-tick gap also holds back a repeat when
        // a short return to fresh air resets the count. A current tick below the stored one counts
        // as expired.
        if (breathing % ONSET_EVERY == 1 && (last == null || now - last >= ONSET_GAP || now < last)) {
            SoundEvent onset = ForgeRegistries.SOUND_EVENTS.getValue(ONSET_SOUND);
            if (onset != null) {
                LAST_ONSET.put(player.m_20148_(), now);
                float volume = ONSET_VOLUME
                        + (ONSET_MOST_VOLUME - ONSET_VOLUME) * Math.min(1.0F, breathing / (float) ONSET_RISE);
                player.m_6330_(onset, SoundSource.PLAYERS, volume, ONSET_PITCH);
            }
        }

        // The effect is reapplied every 20 ticks, or at once if something removed it, so it stays
        // on for the whole stretch.
        if (breathing % 20 == 1 || !player.m_21023_(AbyssalEffects.CEREBRAL_HYPOXIA.get())) {
            player.m_7292_(new MobEffectInstance(AbyssalEffects.CEREBRAL_HYPOXIA.get(), -1, 0, false, false, true));
        }
        if (breathing >= DAMAGE_AFTER) damage(player, breathing);
    }

    private static void damage(ServerPlayer player, int breathing) {
        // Seeds the first hit for exactly tick 600. A missing entry defaults to the current count,
        // which also means an immediate hit.
        if (breathing == DAMAGE_AFTER) NEXT_HIT.put(player.m_20148_(), breathing);
        if (breathing < NEXT_HIT.getOrDefault(player.m_20148_(), breathing)) return;

        int into = breathing - DAMAGE_AFTER;
        float rise = Math.min(1.0F, into / (float) DAMAGE_RISE);
        float more = MORE_EACH_MINUTE * (into / MINUTE);
        float perSecond = LEAST_DAMAGE + (MOST_DAMAGE - LEAST_DAMAGE) * rise + more;
        // Example: 1200 ticks into damage the gap is round(20 − 10 × 0.5) = 15; from 2400 on it
        // stays 10.
        int gap = Math.round(HIT_SLOWEST - (HIT_SLOWEST - HIT_FASTEST) * Math.min(1.0F, into / (float) HIT_QUICKEN));
        NEXT_HIT.put(player.m_20148_(), breathing + gap);
        // Multiplying by gap/20 keeps damage per second at perSecond, whatever the spacing between
        // hits.
        player.m_6469_(hypoxiaDamage(player), perSecond * gap / 20.0F);
    }

    /** Recovering on the tank's air costs the tank, more the longer the hypoxia lasted. */
    private static void recoverFromTank(ServerPlayer player, int breathed) {
        // Only a tank actually supplying air in the sea is charged; other sources of fresh air end
        // hypoxia for free.
        if (!inDeepSea(player) || exempt(player) || inLiveSubmarine(player) || !breathingFromTank(player)) return;
        ItemStack tank = tank(player);
        if (tank.m_41619_()) return;
        float share = Math.min(1.0F, breathed / (float) RECOVERY_RISE);
        int cost = Math.round(LEAST_RECOVERY + (MOST_RECOVERY - LEAST_RECOVERY) * share);
        OxygenTank.setAir(tank, OxygenTank.air(tank) - cost);
    }

    private static DamageSource hypoxiaDamage(ServerPlayer player) {
        return new DamageSource(player.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(HYPOXIA));
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        // The 300 shown here matches the refill cap in refillTanks.
        if (!OxygenTank.is(event.getItemStack())) return;
        event.getToolTip().add(Component.m_237115_("tooltip.abyssalascentcore.oxygen_tank.suit")
                .m_130940_(ChatFormatting.AQUA));
        event.getToolTip().add(Component.m_237110_("tooltip.abyssalascentcore.oxygen_tank",
                OxygenTank.air(event.getItemStack()), 300)
                .m_130940_(ChatFormatting.AQUA));
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removes every per-player entry; no disorientation-off flag is sent because the player is
        // gone.
        UUID id = event.getEntity().m_20148_();
        UNDER.remove(id);
        NEAR_CORAL.remove(id);
        BREATHING_TAINT.remove(id);
        LAST_ONSET.remove(id);
        NEXT_HIT.remove(id);
        ON_TANK.remove(id);
        NEXT_BREATH.remove(id);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Tells the client disorientation is over only if it had been told it started; LAST_ONSET
        // is removed too, so the first onset sound after respawn is not held back.
        Integer had = BREATHING_TAINT.remove(event.getEntity().m_20148_());
        if (had != null && had > DISORIENTATED_AFTER && event.getEntity() instanceof ServerPlayer player) {
            AbyssalNetwork.sendDisorientated(player, false);
        }
        LAST_ONSET.remove(event.getEntity().m_20148_());
    }

    private static int tankAir(Player player) {
        ItemStack tank = tank(player);
        // No Curios tank, or an empty stack, counts as 0 air, which makes breathingFromTank false.
        return tank.m_41619_() ? 0 : OxygenTank.air(tank);
    }

    /** The worn tank first, then every other tank in the inventory. */
    private static List<ItemStack> allTanks(Player player) {
        List<ItemStack> tanks = new ArrayList<>();
        ItemStack worn = tank(player);
        if (!worn.m_41619_()) tanks.add(worn);
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            // The worn stack is skipped by identity, so it is never refilled twice.
            if (OxygenTank.is(stack) && stack != worn) tanks.add(stack);
        }
        return tanks;
    }

    /** The tank worn in a Curios slot, or empty. */
    private static ItemStack tank(Player player) {
        Item item = OxygenTank.item();
        // Without Curios, or without a registered tank item, the f_41583_ stack is returned and
        // every tank check fails.
        return ModList.get().isLoaded("curios") && item != null && item != Items.f_41852_
                ? CuriosSlots.find(player, item) : ItemStack.f_41583_;
    }

    /** Keeps Curios classes out of reach unless Curios is loaded. */
    private static final class CuriosSlots {
        static ItemStack find(Player player, Item item) {
            // Takes the first Curios slot holding the item; a missing Curios inventory also gives
            // the f_41583_ stack.
            return CuriosApi.getCuriosInventory(player).resolve()
                    .flatMap(inventory -> inventory.findFirstCurio(item))
                    .map(SlotResult::stack)
                    .orElse(ItemStack.f_41583_);
        }
    }
}
