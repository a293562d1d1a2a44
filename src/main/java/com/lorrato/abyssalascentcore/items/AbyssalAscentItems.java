/*
 * Declares every block, item, tool tier and the creative tab of the mod as static registry
 * entries, and the constructor attaches these registers and the mod's other registries to the mod
 * event bus, some only when a partner mod is loaded. Static fields run in textual order, so each
 * helper call adds to shared lists as it registers. LISTED fixes the creative tab order, while
 * BLOCK_NAMES and ITEM_NAMES record only entries made through item or block. The tab is built
 * later from LISTED by listInOrder, which gathers the pickaxes into one run sorted by tier. The
 * suppliers given to the registers run only at registration, after every field is set.
 */
package com.lorrato.abyssalascentcore.items;

import com.lorrato.abyssalascentcore.commands.debug.BlockListArgument;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarry;
import com.lorrato.abyssalascentcore.compat.quarry.variant.QuarryVariantRegistry;
import com.lorrato.abyssalascentcore.compat.rendering.IrisLitFlashlightItem;
import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForges;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBay;
import com.lorrato.abyssalascentcore.depth.stack.StackRegistry;
import com.lorrato.abyssalascentcore.items.battery.BatteryRecharge;
import com.lorrato.abyssalascentcore.items.battery.UraniumBatteryItem;
import com.lorrato.abyssalascentcore.items.dinopedia.DinopediaItem;
import com.lorrato.abyssalascentcore.items.heart.HeartOfTheSeaBlock;
import com.lorrato.abyssalascentcore.items.heart.HeartOfTheSeaWallBlock;
import com.lorrato.abyssalascentcore.items.lore.LorePageItem;
import com.lorrato.abyssalascentcore.items.respirator.RespiratorBlock;
import com.lorrato.abyssalascentcore.items.respirator.RespiratorPipeBlock;
import com.lorrato.abyssalascentcore.items.tracker.BellSonarParticles;
import com.lorrato.abyssalascentcore.items.tracker.BloodyCrownItem;
import com.lorrato.abyssalascentcore.items.tracker.DemonicBellItem;
import com.lorrato.abyssalascentcore.items.tracker.VesperWhistleItem;
import com.lorrato.abyssalascentcore.registry.AbyssalBlockEntities;
import com.lorrato.abyssalascentcore.registry.AbyssalEffects;
import com.lorrato.abyssalascentcore.registry.AbyssalLootModifiers;
import com.lorrato.abyssalascentcore.registry.AbyssalSounds;
import com.lorrato.abyssalascentcore.registry.AbyssalWorldgen;
import com.lorrato.abyssalascentcore.registry.LegacyNames;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.valueproviders.ConstantInt;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeTier;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's blocks, items and creative tab, and hooks the other
 * registries onto the mod event bus.
 */
@Mod(AbyssalAscentItems.MODID)
public class AbyssalAscentItems
{
    public static final String MODID = "abyssal_ascent";

    /**
     * The three deferred registers hold entries until the constructor attaches them to the bus.
     * They must be declared above every field that registers through them, because static
     * initialisers run top to bottom.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    /** Build-order list of declared items, walked by the tab builder. */
    private static final List<RegistryObject<? extends Item>> LISTED = new ArrayList<>();

    /**
     * These lists are filled as a side effect of block and item. added, addedBlock and direct
     * BLOCKS.register calls leave them untouched, so carbon, the respirator and the heart blocks
     * never appear here. Like LISTED, they must sit above the first registering field, or the add
     * calls would hit null.
     */
    private static final List<String> BLOCK_NAMES = new ArrayList<>();
    private static final List<String> ITEM_NAMES = new ArrayList<>();

    /**
     * The block tag and the repair item tag are named under this mod's namespace. The repair
     * ingredient is a supplier, so the tag is resolved only when repair is checked, not while this
     * class initialises.
     */
    private static final Tier TECTONIC_ABYSSAL = new ForgeTier(7, 5000, 12.0F, 4.0F, 20,
            BlockTags.create(new ResourceLocation(MODID, "needs_tectonic_abyssal_tool")),
            () -> Ingredient.m_204132_(ItemTags.create(new ResourceLocation(MODID, "repairs_tectonic_abyssal_pickaxe"))));
    private static final Tier IGNITIUM = new ForgeTier(7, 4000, 12.0F, 4.0F, 20,
            BlockTags.create(new ResourceLocation(MODID, "needs_ignitium_tool")),
            () -> Ingredient.m_204132_(ItemTags.create(new ResourceLocation(MODID, "repairs_ignitium_pickaxe"))));
    /**
     * ARCANE_STEEL_INGOT is assigned further down. It is qualified with the class name because a
     * simple-name forward reference in an initialiser would not compile. Inside the supplier it is
     * read only after initialisation has finished, so it is set by then.
     */
    private static final Tier ARCANE_STEEL = new ForgeTier(6, 3048, 9.0F, 5.0F, 20,
            BlockTags.create(new ResourceLocation(MODID, "needs_arcane_steel_tool")),
            () -> Ingredient.m_43929_(new ItemLike[]{AbyssalAscentItems.ARCANE_STEEL_INGOT.get()}));

    /**
     * These four share level 7, attack bonus 4 and enchantability 20 through lateTier and differ
     * only in uses and speed. For example, sonorous_mauler gets 7000 uses and speed 15, while
     * sacrificial_pickaxe gets 4000 and 11.
     */
    private static final Tier TECTONIC_EMP_PICKAXE_TIER = lateTier("tectonic_emp_pickaxe", 5000, 13.0F);
    private static final Tier ABYSSAL_CLAWS_TIER = lateTier("abyssal_claws", 6000, 14.0F);
    private static final Tier SONOROUS_MAULER_TIER = lateTier("sonorous_mauler", 7000, 15.0F);
    private static final Tier SACRIFICIAL = lateTier("sacrificial_pickaxe", 4000, 11.0F);

    /**
     * Fixes the tab order of the seven pickaxes, from ARCANE_STEEL_PICKAXE up to
     * TECTONIC_ABYSSAL_PICKAXE. It reads the pickaxe fields directly, so it may only be called
     * after class initialisation; before that, List.of would throw on the fields that are still
     * null.
     */
    private static List<RegistryObject<? extends Item>> pickaxesByTier() {
        return List.of(ARCANE_STEEL_PICKAXE, IGNITIUM_PICKAXE, SACRIFICIAL_PICKAXE, TECTONIC_EMP_PICKAXE,
                ABYSSAL_CLAWS, SONOROUS_MAULER, TECTONIC_ABYSSAL_PICKAXE);
    }

    /**
     * Emits LISTED in registration order, except that the first pickaxe met triggers the whole
     * pickaxesByTier run and every later pickaxe is skipped. With the current order,
     * arcane_steel_pickaxe comes right after ink_in_a_bottle, so all seven pickaxes appear there
     * and none is repeated at its own position. A pickaxe left out of pickaxesByTier would simply
     * show where it was registered.
     */
    private static void listInOrder(CreativeModeTab.Output output) {
        List<RegistryObject<? extends Item>> pickaxes = pickaxesByTier();
        boolean pickaxesListed = false;
        for (RegistryObject<? extends Item> entry : LISTED) {
            // The match works because both lists hold the very same RegistryObject instances, each
            // put into LISTED once by added.
            if (!pickaxes.contains(entry)) {
                output.m_246326_(entry.get());
                continue;
            }
            if (!pickaxesListed) {
                pickaxes.forEach(pickaxe -> output.m_246326_(pickaxe.get()));
                pickaxesListed = true;
            }
        }
    }

    /**
     * Runs once when the mod loads. By then static initialisation has queued every entry, and
     * register hands each deferred register to the bus so that its suppliers run during the
     * registry events.
     */
    public AbyssalAscentItems() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        TABS.register(modBus);

        AbyssalEffects.register(modBus);
        BellSonarParticles.register(modBus);
        AbyssalSounds.register(modBus);
        AbyssalWorldgen.register(modBus);
        AbyssalLootModifiers.register(modBus);
        AbyssalBlockEntities.register(modBus);
        LegacyNames.register(modBus);
        BlockListArgument.register(modBus);
        BatteryRecharge.register(modBus);

        // The spell forge registry is attached only when irons_spellbooks is loaded, and the
        // quarry and submarine registries only when alexscaves is loaded. Without those mods, this
        // constructor never attaches them.
        if (ModList.get().isLoaded("irons_spellbooks")) {
            ScrollForges.register(modBus);
        }
        if (ModList.get().isLoaded("alexscaves")) {
            QuarryVariantRegistry.register(modBus);
            SteelQuarry.register(modBus);
            SubmarineBay.register(modBus);
        }

        modBus.addListener(AbyssalAscentItems::onCreativeTabs);
        modBus.addListener(StackRegistry::onNewRegistry);
    }

    /**
     * Returns the live list itself, not a copy, so any change a caller makes is seen everywhere.
     * The list is complete only after class initialisation.
     */
    public static List<String> blockNames() {
        return BLOCK_NAMES;
    }

    /**
     * Holds the names of items made through item, plus those of blocks made through block, but
     * none made with added.
     */
    public static List<String> itemNames() {
        return ITEM_NAMES;
    }

    /**
     * Builds a level 7 tier whose tag names follow from name. For example, tectonic_emp_pickaxe
     * gives the block tag needs_tectonic_emp_pickaxe_tool and the repair tag
     * repairs_tectonic_emp_pickaxe.
     */
    private static Tier lateTier(String name, int uses, float speed) {
        return new ForgeTier(7, uses, speed, 4.0F, 20,
                BlockTags.create(new ResourceLocation(MODID, "needs_" + name + "_tool")),
                () -> Ingredient.m_204132_(ItemTags.create(new ResourceLocation(MODID, "repairs_" + name))));
    }

    /**
     * Returns a fresh builder on each call, so a caller may chain more setters without changing
     * the other stone blocks, as FOSSILISED_LIMESTONE does with its sound.
     */
    private static BlockBehaviour.Properties stone() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283808_)
                .m_60913_(5.0F, 5.0F).m_60999_().m_60918_(SoundType.f_154677_);
    }

    /**
     * Shared by both heart blocks. The light function returns 7 for every state. A new builder per
     * call lets the wall block add lootFrom without touching the main block's properties.
     */
    private static BlockBehaviour.Properties heartProperties() {
        return BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283772_)
                .m_60978_(1.5F).m_60953_(state -> 7).m_60955_().m_60918_(SoundType.f_56744_);
    }

    /** Register an item, list it on the creative tab, and record its name. */
    private static <T extends Item> RegistryObject<T> item(String name, Supplier<T> item) {
        // The name is recorded at once, even though the item itself is only built later, at
        // registration.
        ITEM_NAMES.add(name);
        return added(name, item);
    }

    /** Register an item and list it on the creative tab, without recording its name. */
    private static <T extends Item> RegistryObject<T> added(String name, Supplier<T> item) {
        // LISTED grows in the order in which fields call this method, and that order becomes the
        // creative tab order.
        RegistryObject<T> registered = ITEMS.register(name, item);
        LISTED.add(registered);
        return registered;
    }

    /** Register a block together with its item form, recording its name as both. */
    private static RegistryObject<Block> block(String name, Supplier<Block> block) {
        // The name goes into both lists because addedBlock also registers an item of the same
        // name.
        BLOCK_NAMES.add(name);
        ITEM_NAMES.add(name);
        return addedBlock(name, block);
    }

    private static RegistryObject<Block> addedBlock(String name, Supplier<Block> block) {
        // The BlockItem supplier calls registered.get() only when items are created, which happens
        // after blocks are registered, so the block exists by then. This path records no names,
        // which is why callers such as RESPIRATOR stay out of both lists.
        RegistryObject<Block> registered = BLOCKS.register(name, block);
        added(name, () -> new BlockItem(registered.get(), new Item.Properties()));
        return registered;
    }

    /**
     * Called for every tab being built. Only one vanilla tab also receives the flashlight, and
     * isPresent skips it if the entry was never registered.
     */
    private static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.f_256869_
                && UNDERWATER_FLASHLIGHT.isPresent()) {
            event.accept(UNDERWATER_FLASHLIGHT);
        }
    }

    /**
     * The implementation is chosen when the item is built: IrisLitFlashlightItem.create when
     * oculus is loaded, otherwise UnderwaterFlashlightItem. Both use the registry name flashlight
     * and the same properties.
     */
    public static final RegistryObject<Item> UNDERWATER_FLASHLIGHT = item("flashlight",
            () -> ModList.get().isLoaded("oculus")
                    ? IrisLitFlashlightItem.create(new Item.Properties().m_41487_(1))
                    : new UnderwaterFlashlightItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> ARCANE_ALLOY =
            item("arcane_alloy", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> ARCANE_STEEL_INGOT =
            item("arcane_steel_ingot", () -> new Item(new Item.Properties()));

    /**
     * These use added rather than item, so they are listed on the tab but left out of itemNames.
     */
    public static final RegistryObject<Item> CARBON =
            added("carbon", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> BURNING_CARBON =
            added("burning_carbon", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> URANIUM_BATTERY =
            added("uranium_battery", () -> new UraniumBatteryItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> LEXPANDION =
            added("lexpandion", () -> new LoreItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> SUBMARINE_SONAR_UPGRADE =
            added("submarine_sonar_upgrade", () -> new LoreItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> SUBMARINE_SPEED_UPGRADE =
            added("submarine_speed_upgrade", () -> new LoreItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> SUBMARINE_HULL_UPGRADE =
            added("submarine_hull_upgrade", () -> new LoreItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> EBONBONE =
            item("ebonbone", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> INK_IN_A_BOTTLE =
            item("ink_in_a_bottle", () -> new Item(new Item.Properties()));

    /**
     * Pickaxes are registered in this order but shown on the tab in pickaxesByTier order. Only the
     * first three use item, so only they appear in itemNames.
     */
    public static final RegistryObject<Item> ARCANE_STEEL_PICKAXE =
            item("arcane_steel_pickaxe", () -> new PickaxeItem(
                    ARCANE_STEEL, 1, -2.8F, new Item.Properties()));
    public static final RegistryObject<Item> TECTONIC_ABYSSAL_PICKAXE =
            item("tectonic_abyssal_pickaxe", () -> new PickaxeItem(
                    TECTONIC_ABYSSAL, 1, -2.8F, new Item.Properties()));
    public static final RegistryObject<Item> IGNITIUM_PICKAXE =
            item("ignitium_pickaxe", () -> new PickaxeItem(
                    IGNITIUM, 1, -2.8F, new Item.Properties()));
    public static final RegistryObject<Item> TECTONIC_EMP_PICKAXE =
            added("tectonic_emp_pickaxe", () -> new PickaxeItem(
                    TECTONIC_EMP_PICKAXE_TIER, 1, -2.8F, new Item.Properties()));
    public static final RegistryObject<Item> ABYSSAL_CLAWS =
            added("abyssal_claws", () -> new PickaxeItem(
                    ABYSSAL_CLAWS_TIER, 1, -2.8F, new Item.Properties()));
    /**
     * SonorousMaulerItem takes the same arguments as the other pickaxes and adds a sound on block
     * break.
     */
    public static final RegistryObject<Item> SONOROUS_MAULER =
            added("sonorous_mauler", () -> new SonorousMaulerItem(
                    SONOROUS_MAULER_TIER, 1, -2.8F, new Item.Properties()));

    public static final RegistryObject<Item> DEMONIC_BELL =
            added("demonic_bell", () -> new DemonicBellItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> DINOPEDIA =
            added("dinopedia", () -> new DinopediaItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> BLOODY_CROWN =
            added("bloody_crown", () -> new BloodyCrownItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> VESPER_WHISTLE =
            added("vesper_whistle", () -> new VesperWhistleItem(
                    new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> SACRIFICIAL_PICKAXE =
            added("sacrificial_pickaxe", () -> new PickaxeItem(
                    SACRIFICIAL, 1, -2.8F, new Item.Properties()));

    public static final RegistryObject<Item> REFORGE_HAMMER =
            added("reforge_hammer", () -> new Item(
                    new Item.Properties().m_41503_(200).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> GOLDEN_SYRUP =
            added("golden_syrup", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> FORSAKEN_TOOTH =
            added("forsaken_tooth", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> GOLDEN_RELIC_FRAGMENT =
            added("golden_relic_fragment", () -> new Item(new Item.Properties()));

    /**
     * Filled in index order, so DISCARDED_PAGES.get(i) holds discarded_page_i.
     */
    public static final List<RegistryObject<Item>> DISCARDED_PAGES = new ArrayList<>();
    static {
        // The bound is inclusive, giving five pages, 0 to 4. Static blocks run between the
        // surrounding fields, so the pages enter LISTED after golden_relic_fragment and before the
        // tablets.
        for (int i = 0; i <= 4; i++) {
            DISCARDED_PAGES.add(added("discarded_page_" + i,
                    () -> new LorePageItem(new Item.Properties().m_41487_(1))));
        }
    }

    public static final List<RegistryObject<Item>> UNDERGARDEN_TABLETS = new ArrayList<>();
    static {
        // The bound is inclusive again, giving two tablets, undergarden_tablet_0 and
        // undergarden_tablet_1.
        for (int i = 0; i <= 1; i++) {
            UNDERGARDEN_TABLETS.add(added("undergarden_tablet_" + i,
                    () -> new LorePageItem(new Item.Properties().m_41487_(1))));
        }
    }

    /**
     * Each block made through block gets a BlockItem, a tab entry and a name in both name lists.
     */
    public static final RegistryObject<Block> MAGMA_INFUSED_DEPTHROCK =
            block("magma_infused_depthrock", () -> new MagmaInfusedDepthrockBlock(stone()));
    public static final RegistryObject<Block> DEBRIS_BOUND_DEEPSTONE =
            block("debris_bound_deepstone", () -> new Block(stone()));
    public static final RegistryObject<Block> FOSSILISED_LIMESTONE =
            block("fossilised_limestone", () -> new Block(stone().m_60918_(SoundType.f_56724_)));

    /**
     * Registered straight on BLOCKS, so neither heart block gets an item, a tab entry or a
     * recorded name.
     */
    public static final RegistryObject<Block> HEART_OF_THE_SEA_BLOCK =
            BLOCKS.register("heart_of_the_sea_block", () -> new HeartOfTheSeaBlock(heartProperties()));
    /**
     * lootFrom takes the registry object, so the wall drops whatever the main heart block drops.
     * The main block must be declared first for this simple-name reference to compile.
     */
    public static final RegistryObject<Block> HEART_OF_THE_SEA_WALL_BLOCK =
            BLOCKS.register("heart_of_the_sea_wall_block", () -> new HeartOfTheSeaWallBlock(
                    heartProperties().lootFrom(HEART_OF_THE_SEA_BLOCK)));

    /**
     * addedBlock gives the respirator and its pipe block items and tab entries, but leaves them
     * out of blockNames and itemNames.
     */
    public static final RegistryObject<Block> RESPIRATOR =
            addedBlock("respirator", () -> new RespiratorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(3.0F, 6.0F).m_60999_().m_60918_(SoundType.f_56743_)));

    public static final RegistryObject<Block> RESPIRATOR_PIPE =
            addedBlock("respirator_pipe", () -> new RespiratorPipeBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_).m_60913_(1.5F, 6.0F).m_60955_().m_60918_(SoundType.f_56743_)));

    /**
     * LinkedHashMap keeps the array order, which is also the order in which the ores enter LISTED
     * and the name lists.
     */
    public static final Map<String, RegistryObject<Block>> ORES = new LinkedHashMap<>();
    static {
        for (String ore : new String[]{
                "depthrock_arcane_ore", "shiverstone_arcane_ore",
                "depthrock_lapis_ore", "shiverstone_lapis_ore",
                "depthrock_emerald_ore", "depthrock_diamond_ore", "depthrock_gold_ore",
                "limestone_coal_ore", "limestone_copper_ore", "limestone_diamond_ore",
                "limestone_gold_ore", "limestone_amethyst_ore",
                "limestone_iron_ore", "limestone_uranium_ore"}) {
            // Every ore is a DropExperienceBlock with stone properties and the same constant
            // experience provider, so all fourteen behave alike apart from their names.
            ORES.put(ore, block(ore, () -> new DropExperienceBlock(stone(), ConstantInt.m_146483_(10))));
        }
    }

    /**
     * Declared last. The icon and the display generator are lambdas, so ARCANE_STEEL_INGOT and
     * LISTED are read only when the tab is built, after all entries exist. The title uses the
     * translation key itemGroup.abyssal_ascent.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup." + MODID))
                    .m_257737_(() -> new ItemStack(ARCANE_STEEL_INGOT.get()))
                    .m_257501_((parameters, output) -> listInOrder(output))
                    .m_257652_());
}
