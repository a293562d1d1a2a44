/*
 * Server-side pack balance rules. When a listed living entity joins a level, onEntityJoin sets
 * attribute bases from STRONGER, or from WITH_SCALING while BossConfig.scaling() is on, and may
 * add the entity to REGENERATING. onServerTick walks REGENERATING every REGEN_EVERY ticks and
 * onServerStopped empties it. onLootTableLoad adds pools to four tables, onServerStarted issues
 * fixed gamerule commands, and Startup strips bone serpent tooth brewing recipes once loading
 * completes.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import com.lorrato.abyssalascentcore.config.BossConfig;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemKilledByPlayerCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.brewing.IBrewingRecipe;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class PackRules {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Listed as an extra tag on the warden entry, so wardens already carrying it are treated as
     * done.
     */
    private static final String OLD_WARDEN_TAG = "kubejs_warden_modified";

    /**
     * A NaN stat leaves that attribute untouched and a regenPerSecond of 0 skips regeneration;
     * tags[0] is the tag this code writes, and later tags are only read.
     */
    private record Stronger(double health, double damage, double armour, float regenPerSecond, String... tags) {
    }

    /**
     * Keyed by entity type id; Map.ofEntries rejects duplicate keys, so each type may appear only
     * once.
     */
    private static final Map<ResourceLocation, Stronger> STRONGER = Map.ofEntries(
        stronger("minecraft", "warden", 1000, 30, Double.NaN, 0F, OLD_WARDEN_TAG),
        stronger("undergarden", "rotbeast", 140, Double.NaN, Double.NaN, 0F, "kubejs_rotbeast_modified"),
        stronger("alexscaves", "watcher", 200, 30, Double.NaN, 1F, "kubejs_watcher_modified"),
        stronger("alexscaves", "vesper", 128, 20, 10, 1F),
        stronger("alexsmobs", "centipede_head", 125, 30, 5, 1F),
        stronger("alexsmobs", "centipede_body", 75, Double.NaN, 5, 0F),
        stronger("alexsmobs", "centipede_tail", 100, Double.NaN, 5, 0F),
        stronger("alexscaves", "tremorsaurus", 350, 35, 10, 0F),
        stronger("alexscaves", "vallumraptor", 64, 12, 5, 0F),
        stronger("alexscaves", "grottoceratops", 185, 20, 5, 0F),
        stronger("alexscaves", "atlatitan", 750, 30, 10, 0F),
        stronger("alexscaves", "tremorzilla", 1000, 50, 10, 0F),
        stronger("irons_spellbooks", "necromancer", 100, Double.NaN, Double.NaN, 0F),
        stronger("alexscaves", "forsaken", 325, 30, 10, 0F),
        stronger("alexscaves", "luxtructosaurus", 1000, 30, 10, 0F),
        stronger("eeeabsmobs", "nameless_guardian", 500, Double.NaN, Double.NaN, 0F),
        stronger("cataclysm", "the_harbinger", 1000, Double.NaN, Double.NaN, 0F));

    // replaces the STRONGER entry while boss scaling is on
    private static final Map<ResourceLocation, Stronger> WITH_SCALING = Map.ofEntries(
        stronger("alexscaves", "forsaken", 750, Double.NaN, Double.NaN, 0F));

    private static Map.Entry<ResourceLocation, Stronger> stronger(String namespace, String path,
            double health, double damage, double armour, float regenPerSecond, String... oldTags) {
        // The new tag always comes first and old tags follow: the warden gets
        // abyssal_ascent_warden_modified then kubejs_warden_modified, while the vesper gets only
        // abyssal_ascent_vesper_modified.
        String[] tags = new String[oldTags.length + 1];
        tags[0] = "abyssal_ascent_" + path + "_modified";
        System.arraycopy(oldTags, 0, tags, 1, oldTags.length);
        return Map.entry(new ResourceLocation(namespace, path),
            new Stronger(health, damage, armour, regenPerSecond, tags));
    }

    /**
     * The stored regeneration amount is added once per this many server ticks.
     */
    private static final int REGEN_EVERY = 20;
    /**
     * Weak keys let entities that are no longer referenced elsewhere fall out of the map without
     * explicit removal.
     */
    private static final Map<LivingEntity, Float> REGENERATING =
        Collections.synchronizedMap(new WeakHashMap<>());

    private static final float EXTRA_DROP_CHANCE = 0.5F;
    private static final float VESPER_ELYTRA_CHANCE = 0.05F;

    private PackRules() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        String[] defaults = new String[] {
            "artifacts.powerGlove.attackDamageBonus 2",
            "artifacts.vampiricGlove.absorptionChance 40",
            "artifacts.vampiricGlove.absorptionRatio 5"
        };
        for (String rule : defaults) {
            // Runs on every server start, so these values are reapplied each time, replacing
            // whatever the world had.
            server.m_129892_().m_230957_(
                server.m_129893_().m_81324_(), "gamerule " + rule);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity mob)) {
            return;
        }
        Stronger stats = statsFor(EntityType.m_20613_(mob.m_6095_()));
        if (stats == null) {
            return;
        }
        // Each setBase call is skipped for a NaN value, so the rotbeast, for example, only has its
        // f_22276_ base changed.
        setBase(mob, Attributes.f_22276_, stats.health());
        setBase(mob, Attributes.f_22281_, stats.damage());
        setBase(mob, Attributes.f_22284_, stats.armour());
        // After the base change, an m_21223_ above the new m_21233_ is lowered to it.
        if (mob.m_21223_() > mob.m_21233_()) {
            mob.m_21153_(mob.m_21233_());
        }
        // old tags still count as done, so nobody gets buffed twice
        CompoundTag data = mob.getPersistentData();
        boolean done = false;
        for (String tag : stats.tags()) {
            done |= data.m_128471_(tag);
        }
        // Only the first join of an entity sets m_21223_ to the full m_21233_ and writes tags[0]
        // to its persistent data; later joins, such as after a reload, keep its current value.
        if (!done) {
            mob.m_21153_(mob.m_21233_());
            data.m_128379_(stats.tags()[0], true);
        }
        if (stats.regenPerSecond() > 0F) {
            REGENERATING.put(mob, stats.regenPerSecond());
        }
    }

    private static Stronger statsFor(ResourceLocation entity) {
        // A WITH_SCALING entry wins only while scaling is on. Forsaken then gets 750 with NaN
        // damage and armour, and every other type still reads STRONGER. Both forsaken entries
        // write the same tag, so switching the setting does not refill an already marked mob.
        Stronger scaled = BossConfig.scaling() ? WITH_SCALING.get(entity) : null;
        return scaled != null ? scaled : STRONGER.get(entity);
    }

    private static void setBase(LivingEntity mob, Attribute attribute, double base) {
        if (Double.isNaN(base)) {
            return;
        }
        // Mobs lacking the attribute have no instance and are left alone.
        AttributeInstance instance = mob.m_21051_(attribute);
        if (instance != null) {
            instance.m_22100_(base);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || REGENERATING.isEmpty()) {
            return;
        }
        // The body runs only when m_129921_ is a multiple of REGEN_EVERY: 0, 20, 40 and so on.
        if (event.getServer().m_129921_() % REGEN_EVERY != 0) {
            return;
        }
        Iterator<Map.Entry<LivingEntity, Float>> it = REGENERATING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<LivingEntity, Float> entry = it.next();
            LivingEntity mob = entry.getKey();
            // Entries are dropped through the iterator when m_213877_ is true or m_6084_ is false,
            // which avoids modifying the map mid-walk.
            if (mob.m_213877_() || !mob.m_6084_()) {
                it.remove();
                continue;
            }
            // The gain is capped at m_21233_: with regen 1, 99.5 out of 100 becomes 100, not
            // 100.5.
            mob.m_21153_(Math.min(mob.m_21223_() + entry.getValue(), mob.m_21233_()));
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The static map outlives a single server in the same process, so entries from a stopped
        // world are released here.
        REGENERATING.clear();
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation table = event.getName();
        switch (table.toString()) {
            case "alexsmobs:entities/mimic_octopus" ->
                addDrop(event, "minecraft:ink_sac", 1, 10);
            case "cataclysm:entities/ignited_revenant" ->
                addDrop(event, "cataclysm:burning_ashes", 3, 6);
            case "eeeabsmobs:entities/nameless_guardian" ->
                addDrop(event, "cataclysm:black_steel_ingot", 3, 6);
            case "alexscaves:entities/vesper" ->
                addPlayerKillDrop(event, "minecraft:elytra", VESPER_ELYTRA_CHANCE);
            default -> { }
        }
    }

    private static void addDrop(LootTableLoadEvent event, String itemId, int min, int max) {
        Item item = item(itemId);
        if (item == null) {
            return;
        }
        // One pool named abyssal_ascent_extra per call, with UniformGenerator over min..max passed
        // to m_165133_ and the entry guarded by an EXTRA_DROP_CHANCE condition. Each table gets at
        // most one such call, so the name is not reused within a table.
        event.getTable().addPool(LootPool.m_79043_()
            .name("abyssal_ascent_extra")
            .m_165133_(UniformGenerator.m_165780_(min, max))
            .m_79076_(LootItem.m_79579_(item)
                .m_79080_(LootItemRandomChanceCondition.m_81927_(EXTRA_DROP_CHANCE)))
            .m_79082_());
    }

    private static void addPlayerKillDrop(LootTableLoadEvent event, String itemId, float chance) {
        Item item = item(itemId);
        if (item == null) {
            return;
        }
        // Both conditions sit on the pool, so it yields nothing unless the kill is by a player and
        // the chance roll passes; for the vesper that chance is 0.05.
        event.getTable().addPool(LootPool.m_79043_()
            .name("abyssal_ascent_player_kill")
            .m_165133_(ConstantValue.m_165692_(1.0F))
            .m_79080_(LootItemKilledByPlayerCondition.m_81901_())
            .m_79080_(LootItemRandomChanceCondition.m_81927_(chance))
            .m_79076_(LootItem.m_79579_(item))
            .m_79082_());
    }

    private static Item item(String itemId) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        // Returns null both for unregistered ids and for items whose stack fails the m_41619_
        // check, so callers need only one null test.
        return item == null || new ItemStack(item).m_41619_() ? null : item;
    }

    // drops every brewing recipe that takes a bone serpent tooth as ingredient;
    // the registry keeps its list private, so it is reached by reflection
    private static void removeToothBrewing() {
        Item item = ForgeRegistries.ITEMS.getValue(
            new ResourceLocation("alexsmobs", "bone_serpent_tooth"));
        if (item == null || new ItemStack(item).m_41619_()) {
            return;
        }
        ItemStack tooth = new ItemStack(item);
        try {
            // The list is a static field, hence get(null), and removeIf edits the registry's own
            // list in place.
            Field field = BrewingRecipeRegistry.class.getDeclaredField("recipes");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<IBrewingRecipe> recipes = (List<IBrewingRecipe>) field.get(null);
            int before = recipes.size();
            recipes.removeIf(recipe -> recipe.isIngredient(tooth));
            LOGGER.info("Removed {} brewing recipe(s) using a bone serpent tooth",
                before - recipes.size());
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Could not remove the bone serpent tooth brewing recipes", e);
        }
    }

    /**
     * Registered on the mod bus because FMLLoadCompleteEvent is posted there, not on the game bus
     * the outer class uses.
     */
    @Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Startup {

        private Startup() {
        }

        @SubscribeEvent
        public static void onLoadComplete(FMLLoadCompleteEvent event) {
            // enqueueWork defers the removal to the main thread, after the event's parallel
            // dispatch.
            event.enqueueWork(PackRules::removeToothBrewing);
        }
    }
}
