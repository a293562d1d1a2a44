/*
 * Checks pack rules through the mod's own classes on the booted stand-in host: the reforge station
 * at an anvil (pairing, a paid reroll that wears the hammer, the refusal without experience, the
 * common tier and the automatic run that stops on a wanted tier), pooled hammer stacks, the armor
 * formula past the vanilla cap, the armor tiers read from the jar's armor_tiers.json, a worn piece's
 * own armour and, with scaling on, its tier's in its place, and, as their
 * mixins call them, the dimensions turned off before the server creates its levels and the recipe
 * changes made to the loaded recipe files. From the server start: the artifact game rules it sets,
 * a player out below their layer of the stack brought back to the spawn, the zone compass
 * pointing at the nearest ancient factory, and the drops the pack adds to Azazel's and the mimic
 * octopus's loot tables as /reload loads them from a data pack.
 */
package com.lorrato.abyssalascentcore.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.alexsmobs.item.AMItemRegistry;
import com.google.gson.JsonElement;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.depth.stack.StackRegistry;
import com.lorrato.abyssalascentcore.pack.armor.ArmorMath;
import com.lorrato.abyssalascentcore.pack.armor.ArmorTiers;
import com.lorrato.abyssalascentcore.pack.reforge.CommonReforge;
import com.lorrato.abyssalascentcore.pack.reforge.HammerStacks;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeAuto;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeStation;
import com.lorrato.abyssalascentcore.pack.rules.DisabledDimensions;
import com.lorrato.abyssalascentcore.pack.rules.RecipeTweaks;
import com.lorrato.abyssalascentcore.util.ModInternalConfig;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;
import com.stereowalker.tiered.Reforged;
import com.stereowalker.tiered.api.PotentialAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetDefaultSpawnPositionPacket;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TerrainAdjustment;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tests share one server and its player; those that change the player's gear, open menu,
 * experience or the armor scaling setting put them back afterwards.
 */
class PackRulesTest {

    /**
     * The only item both tiers added in boot apply to, so ReforgeStation.options for it returns
     * exactly those two.
     */
    private static final ResourceLocation PICKAXE = new ResourceLocation("abyssal_ascent", "arcane_steel_pickaxe");
    private static final ResourceLocation COMMON = new ResourceLocation("tiered", "pickaxe/common");
    private static final ResourceLocation SWIFT = new ResourceLocation("tiered", "pickaxe/swift");

    /**
     * Runs once before all tests; TestServer.get boots the server first, then the two tiers are
     * put straight into Reforged's tier map, each naming only PICKAXE.
     */
    @BeforeAll
    static void boot() {
        TestServer.get();
        // Two tiers Reforged would load from its data for the pickaxe.
        Reforged.TIER_DATA.getTiers().put(COMMON, new PotentialAttribute(null, Style.f_131099_, 3, List.of(), List.of(PICKAXE)));
        Reforged.TIER_DATA.getTiers().put(SWIFT, new PotentialAttribute(null, Style.f_131099_, 1, List.of(), List.of(PICKAXE)));
    }

    private static ItemStack stack(String path) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("abyssal_ascent", path)));
    }

    @Test
    void theBoneSerpentToothBrewsNothingOnceTheGameHasLoaded() {
        // Alex's Mobs adds a brew with it at common setup; once loading completes the pack has dropped it.
        ItemStack tooth = new ItemStack(AMItemRegistry.BONE_SERPENT_TOOTH.get());
        // Goes through every registered brewing recipe, so the tooth failing as an ingredient
        // anywhere proves the brew is gone.
        assertTrue(BrewingRecipeRegistry.getRecipes().stream().noneMatch(recipe -> recipe.isIngredient(tooth)));
    }

    @Test
    void lootTablesGetThePacksDropsAsTheyLoad() {
        TestServer server = TestServer.get();
        // A table with no pools: replacing both mods' tables with it leaves only what the pack
        // adds as the tables load.
        String empty = "{\"type\": \"minecraft:entity\", \"pools\": []}";
        // The datapack call loads these files as a data pack, which is the /reload path the pack's
        // additions hook into.
        server.datapack("mob_loot", Map.of("netherman/loot_tables/entities/azazel.json", empty,
                "alexsmobs/loot_tables/entities/mimic_octopus.json", empty));
        List<ItemStack> azazel = roll(server, "netherman:entities/azazel");
        // Four golden relic fragments on a single roll, and nothing else, since the base table is
        // empty.
        assertEquals(4, azazel.size());
        assertTrue(azazel.stream().allMatch(each -> each.m_150930_(stack("golden_relic_fragment").m_41720_())));
        // 1 to 10 ink sacs each at even odds: twenty kills drop some.
        List<ItemStack> ink = new ArrayList<>();
        // Several rolls, so the non-empty check does not rest on one roll that might come up
        // empty.
        for (int i = 0; i < 20; i++) ink.addAll(roll(server, "alexsmobs:entities/mimic_octopus"));
        assertFalse(ink.isEmpty());
        assertTrue(ink.stream().allMatch(each -> ForgeRegistries.ITEMS.getKey(each.m_41720_()).toString().equals("minecraft:ink_sac")));
    }

    private static List<ItemStack> roll(TestServer server, String table) {
        // Rolls the named table from the server's loaded loot data with empty loot parameters in
        // the overworld.
        return server.server.m_278653_().m_278676_(new ResourceLocation(table)).m_287195_(new LootParams(server.overworld, Map.of()));
    }

    /** The server's player at an anvil holding the pickaxe and a hammer. */
    private static ServerPlayer smith() {
        // Resets the shared player to survival with zero experience, so the first reroll in the
        // anvil test is refused.
        ServerPlayer player = TestServer.get().player;
        player.m_143403_(GameType.SURVIVAL);
        player.f_36079_ = 0;
        // The pickaxe goes in the first slot and the hammer in the second; with the anvil set as
        // the player's open menu, ReforgeStation and ReforgeAuto read both from it.
        AnvilMenu anvil = new AnvilMenu(1, player.m_150109_());
        anvil.m_38853_(0).m_5852_(stack("arcane_steel_pickaxe"));
        anvil.m_38853_(1).m_5852_(stack("reforge_hammer"));
        player.f_36096_ = anvil;
        return player;
    }

    @Test
    void theAnvilRerollsAPaidTierAndWearsTheHammer() throws Exception {
        ServerPlayer player = smith();
        ItemStack pickaxe = player.f_36096_.m_38853_(0).m_7993_();
        ItemStack hammer = player.f_36096_.m_38853_(1).m_7993_();

        // pairing accepts the item and hammer in either order and reports which slot holds the
        // item: 0 here, 1 when swapped below.
        ReforgeStation.Pairing pairing = ReforgeStation.pairing(pickaxe, hammer);
        assertEquals(0, pairing.itemSlot());
        assertNull(pairing.tier(), "not reforged yet");
        assertEquals(1, ReforgeStation.pairing(hammer, pickaxe).itemSlot());
        // Two pickaxes and no hammer give null.
        assertNull(ReforgeStation.pairing(pickaxe, pickaxe.m_41777_()), "no hammer, no pairing");
        assertEquals(List.of(COMMON, SWIFT), ReforgeStation.options(pickaxe.m_41720_()));

        // With zero experience canAfford is false and reforge returns null without wearing the
        // hammer.
        assertFalse(ReforgeStation.canAfford(player));
        assertNull(ReforgeStation.reforge(player), "no experience, no reroll");
        assertEquals(0, hammer.m_41773_());

        // Cost plus 5: one paid reroll leaving exactly 5 shows reforge charges the cost once.
        player.f_36079_ = ReforgeStation.cost() + 5;
        ResourceLocation rolled = ReforgeStation.reforge(player);
        assertTrue(Set.of(COMMON, SWIFT).contains(rolled));
        // The rolled tier is stored as its string under the Tier key of the Reforged tag, and
        // pairing reads it back from there.
        assertEquals(rolled.toString(), pickaxe.m_41737_("Reforged").m_128461_("Tier"));
        assertEquals(rolled, ReforgeStation.pairing(pickaxe, hammer).tier());
        assertEquals(5, player.f_36079_);
        // One reroll adds one point of damage to the hammer.
        assertEquals(1, hammer.m_41773_());

        ItemStack fresh = stack("arcane_steel_pickaxe");
        // CommonReforge.apply writes the common tier onto a stack directly, without an anvil,
        // hammer or experience.
        CommonReforge.apply(fresh);
        assertEquals(COMMON.toString(), fresh.m_41737_("Reforged").m_128461_("Tier"));
        player.m_6915_();
    }

    @Test
    void autoReforgeRollsUntilAWantedTierLands() throws Exception {
        ServerPlayer player = smith();
        // A large amount of experience, so the run cannot stop for lack of payment before SWIFT
        // lands.
        player.f_36079_ = 1_000_000;
        // As the ReforgeUntil packet decodes the wanted tiers.
        ReforgeAuto.start(player, new LinkedHashSet<>(List.of(SWIFT)));
        assertTrue(ReforgeAuto.running(player));
        // Ticks until the run stops, capped at 2000 so a run that never lands cannot hang the
        // test; the assertions below then fail instead.
        for (int tick = 0; tick < 2000 && ReforgeAuto.running(player); tick++) {
            TestServer.get().tick();
        }
        assertFalse(ReforgeAuto.running(player));
        assertEquals(SWIFT.toString(), player.f_36096_.m_38853_(0).m_7993_().m_41737_("Reforged").m_128461_("Tier"));
        assertTrue(ReforgeAuto.recentlyHit(player));
        player.m_6915_();
    }

    @Test
    void hammersPoolTheirDurabilityUpToFive() {
        // Three hammers with 50 damage take a carried hammer with 100 damage: the stack grows to 4
        // and the damages add to 150, so durability is pooled rather than lost.
        ItemStack inSlot = stack("reforge_hammer");
        inSlot.m_41764_(3);
        inSlot.m_41721_(50);
        ItemStack carried = stack("reforge_hammer");
        carried.m_41721_(100);
        // A one-element array lets the anonymous SlotAccess replace the carried stack; merge
        // empties the cursor through it.
        ItemStack[] cursor = { carried };
        SlotAccess access = new SlotAccess() {
            @Override public ItemStack m_142196_() { return cursor[0]; }
            @Override public boolean m_142104_(ItemStack stack) { cursor[0] = stack; return true; }
        };
        assertTrue(HammerStacks.merge(inSlot, carried, ClickAction.PRIMARY, access));
        assertEquals(4, inSlot.m_41613_());
        assertEquals(150, inSlot.m_41773_());
        assertTrue(cursor[0].m_41619_());
        // A secondary click does not merge.
        assertFalse(HammerStacks.merge(inSlot, stack("reforge_hammer"), ClickAction.SECONDARY, access));
    }

    @Test
    void aDimensionTurnedOffIsNotAmongTheLevelsCreated() {
        // The level stem registry from the server's registry access.
        Registry<LevelStem> stems = TestServer.get().server.m_206579_().m_175515_(Registries.f_256862_);
        // A pack with Infinite Abyss has its unused second layer, off by default, among the level stems.
        ResourceKey<LevelStem> second = ResourceKey.m_135785_(Registries.f_256862_, new ResourceLocation("infinite_abyss", "second_layer"));
        // The overworld's stem is registered again under the second layer's key, so only the key
        // differs from an entry that must stay.
        stems.register(second, stems.m_6246_(LevelStem.f_63971_));
        Set<ResourceKey<LevelStem>> created = DisabledDimensions.filter(stems.m_6579_()).stream()
                .map(Map.Entry::getKey).collect(Collectors.toSet());
        assertFalse(created.contains(second));
        assertTrue(created.contains(LevelStem.f_63971_));
        // Exactly one entry is dropped, so the filter removes the turned-off layer and nothing
        // else.
        assertEquals(stems.m_6579_().size() - 1, created.size());
    }

    @Test
    void loadedRecipesLoseTheDroppedOnesAndTakeEitherIngot() {
        ResourceLocation orb = new ResourceLocation("irons_spellbooks", "upgrade_orb");
        ResourceLocation catalyst = new ResourceLocation("pack", "catalyst");
        ResourceLocation bucket = new ResourceLocation("minecraft", "bucket");
        // Worldgen.json accepts the single-quoted text used here.
        Map<ResourceLocation, JsonElement> recipes = new HashMap<>(Map.of(
                orb, Worldgen.json("{'type':'minecraft:crafting_shapeless','ingredients':[],'result':{'item':'irons_spellbooks:upgrade_orb'}}"),
                catalyst, Worldgen.json("{'type':'minecraft:crafting_shapeless','ingredients':[],'result':'undergarden:catalyst'}"),
                bucket, Worldgen.json("{'type':'crafting_shaped','pattern':['I I',' I '],'key':{'I':{'item':'minecraft:iron_ingot'}},'result':{'item':'minecraft:bucket'}}")));
        // apply edits the map in place: the orb and catalyst recipes are removed, and the bucket's
        // ingredient is rewritten.
        RecipeTweaks.apply(recipes);
        assertEquals(Set.of(bucket), recipes.keySet());
        // A JSON array as an ingredient means either item is accepted, so the bucket now takes an
        // iron or a cloggrum ingot.
        assertEquals(Worldgen.json("[{'item':'minecraft:iron_ingot'},{'item':'undergarden:cloggrum_ingot'}]"),
                recipes.get(bucket).getAsJsonObject().getAsJsonObject("key").get("I"));
    }

    @Test
    void armorKeepsCountingPastTheVanillaCap() {
        // 10 damage on 20 armor: 20 - 10/2 = 15 counts, 15/25 = 60% is absorbed, leaving 4, as in
        // vanilla.
        assertEquals(4.0F, ArmorMath.damageAfterAbsorb(10, 20, 0), 1e-4);
        // Vanilla clamps 60 armor to 20 and would leave 2; 0.985 shows absorption keeps growing
        // past that cap.
        assertEquals(0.985F, ArmorMath.damageAfterAbsorb(10, 60, 0), 1e-3);
        // A heavy hit still meets a fifth of the armor: 100 damage on 20 armor gives 4 effective.
        assertEquals(84.0F, ArmorMath.damageAfterAbsorb(100, 20, 0), 1e-3);
    }

    /**
     * The tiers are read from armor_tiers.json in the jar; it lists only the overworld and the
     * nether, in that order.
     */
    @Test
    void armorTiersComeFromTheJar() {
        assertEquals(List.of("minecraft:overworld", "minecraft:the_nether"), ArmorTiers.dimensions());
        assertEquals(1.5, ArmorTiers.bossHealth(new ResourceLocation("minecraft", "the_nether")), 1e-9);
        // A dimension with no tier gives a multiplier of 1.0.
        assertEquals(1.0, ArmorTiers.bossDamage(new ResourceLocation("abyssal_ascent", "abyssal_sea")), 1e-9,
                "a dimension without a tier keeps the boss as it is");
    }

    @Test
    void anArmourPieceGivesItsWearerItsMaterialsArmourOrWithScalingOnItsTiersStats() {
        Item chestplate = Items.vanilla().get("iron_chestplate");
        TestServer server = TestServer.get();
        server.player.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.vanilla().get("leather_boots")));
        // A tick is needed before the armor value reflects an equipment change.
        server.tick();
        assertEquals(1, server.player.m_21230_(), "scaling off: the leather boots' own armour");
        // The boots come off first, so the later checks measure the chestplate alone.
        server.player.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        server.tick();
        // The finally block restores scaling to off, so the later tests see the default.
        TestServer.set("armor.scaling", true);
        try {
            server.player.m_8061_(EquipmentSlot.CHEST, new ItemStack(chestplate));
            server.tick();
            // With scaling on, the armor attribute equals the tier's armor stat instead of the
            // chestplate's own.
            assertEquals(ArmorTiers.stats(chestplate).armor(), server.player.m_21133_(Attributes.f_22284_), 1e-9);
            // The tier's modifiers apply only in the chestplate's own slot; asked for the head,
            // the stack gives none.
            assertTrue(new ItemStack(chestplate).m_41638_(EquipmentSlot.HEAD).isEmpty(), "only its own slot");
        } finally {
            server.player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
            server.tick();
            TestServer.set("armor.scaling", false);
        }
        // Zero after removal also shows the boots' armor left earlier.
        assertEquals(0.0, server.player.m_21133_(Attributes.f_22284_), 1e-9, "taken off, its armour leaves");
    }

    @Test
    void theServerStartSetsTheArtifactRules() {
        TestServer server = TestServer.get();
        // run returns the command's result, here the value each game rule was set to at server
        // start.
        assertEquals(2, server.run("gamerule artifacts.powerGlove.attackDamageBonus").value());
        assertEquals(40, server.run("gamerule artifacts.vampiricGlove.absorptionChance").value());
        assertEquals(5, server.run("gamerule artifacts.vampiricGlove.absorptionRatio").value());
    }

    @Test
    void aPlayerOutBelowTheirLayerIsBroughtBackToTheSpawn() {
        TestServer server = TestServer.get();
        // The sea as the stack's only layer, as a data pack gives it.
        ResourceLocation sea = TestServer.ABYSSAL_SEA.m_135782_();
        // Registers the sea as layer order 0 in the stack registry with an obsidian seal, as a
        // data pack entry would.
        BuiltInRegistries.registry(StackRegistry.KEY).register(ResourceKey.m_135785_(StackRegistry.KEY, sea),
                new StackRegistry.Layer(sea, 0, Optional.empty(), Optional.empty(), new ResourceLocation("minecraft", "obsidian"),
                        Optional.empty(), Optional.empty(), 5, true, true, Optional.empty(), Optional.empty()));
        server.player.m_143403_(GameType.SURVIVAL);
        // Y -80 puts the player below the sea's layer.
        server.place(server.server.m_129880_(TestServer.ABYSSAL_SEA), 0.5, -80, 0.5);
        // Waits at most 40 ticks, stopping early once the player is in the spawn dimension; the
        // assertions below fail if the return never happens.
        for (int i = 0; i < 40 && server.player.m_9236_().m_46472_() != ModInternalConfig.playerSpawnDimension; i++) server.tick();
        assertEquals(ModInternalConfig.playerSpawnDimension, server.player.m_9236_().m_46472_());
        assertTrue(server.player.receivedMessages().stream().anyMatch(m -> m.getString().equals("You are out of bounds")));
        // Away again before the replayed intro starts: while it plays, its server tick casts to a mixin accessor.
        server.place(server.overworld, 0.5, 64, 0.5);
    }

    @Test
    void theZoneCompassPointsAtTheNearestFactory() {
        TestServer server = TestServer.get();
        ServerLevel zone = server.server.m_129880_(PackLevels.RADMAGSTORIC_ZONE);
        // The factory, placed in every chunk, as a data pack gives it; the level keeps its own generator.
        Structure factory = new Structure(new Structure.StructureSettings(HolderSet.m_205809_(), Map.of(),
                GenerationStep.Decoration.SURFACE_STRUCTURES, TerrainAdjustment.NONE)) {
            @Override protected Optional<GenerationStub> m_214086_(GenerationContext context) { return Optional.empty(); }
            @Override public StructureType<?> m_213658_() { return null; }
        };
        Holder<Structure> held = BuiltInRegistries.registry(Registries.f_256944_).register(ResourceKey.m_135785_(Registries.f_256944_,
                new ResourceLocation("abyssal_ascent", "radmagstoric/ancient_factory")), factory);
        // The zone gets a new chunk source whose structure state holds only the factory set;
        // spacing 1 with separation 0 gives every chunk a candidate, so the nearest factory is in
        // the player's own chunk.
        zone.setChunkSource(new ServerChunkCache(zone, zone.m_7726_().m_8481_(), null, new ChunkGeneratorStructureState(null, zone.m_7328_(),
                List.of(Holder.m_205709_(new StructureSet(List.of(new StructureSet.StructureSelectionEntry(held, 1)),
                        new RandomSpreadStructurePlacement(1, 0, 5)))))));
        // Building a game packet listener for the player attaches it as their connection, so
        // packets sent to the player land in this list.
        List<Packet<?>> sent = new ArrayList<>();
        new ServerGamePacketListenerImpl(server.server, new Connection() {
            @Override public void m_129512_(Packet<?> packet) { sent.add(packet); }
        }, server.player);
        // X and Z of 4.5 lie in chunk (0, 0), which spans 0 to 15, so its middle is 8, 8.
        server.place(zone, 4.5, 64, 4.5);
        server.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42522_));
        // Twenty ticks with the compass in hand give the compass time to locate the factory and
        // send its target as a spawn-position packet.
        server.ticks(20);
        assertTrue(sent.stream().anyMatch(packet -> packet instanceof ClientboundSetDefaultSpawnPositionPacket spawn
                && spawn.m_133059_().equals(new BlockPos(8, 64, 8))), "the middle of the player's own chunk");
        // The hand is emptied so later tests do not tick with the compass held.
        server.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }
}
