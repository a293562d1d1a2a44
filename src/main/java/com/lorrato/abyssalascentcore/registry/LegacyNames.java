/*
 * Keeps saves that use older ids for this mod's blocks and items loading, in two stages. During
 * registration, onRegister adds aliases from the former and renamed ids to the current
 * abyssal_ascent ids. When a save still holds ids the registries don't know, onMissingMappings
 * remaps them from the same FORMER, RENAMED and REPLACED tables.
 */
package com.lorrato.abyssalascentcore.registry;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegisterEvent;

import org.slf4j.LoggerFactory;

/**
 * Registry renames, so a save made under the old IDs still loads with its blocks and items.
 *
 * <p>On registration, aliases are added from the old {@code kubejs:*} and {@code abyssalascent:*} names;
 * a name that is already registered by something else is left alone. Mappings still missing when a save
 * loads are remapped by a missing-mappings handler, including items replaced by another mod's item.
 */
public final class LegacyNames {

    private static final String MODID = "abyssal_ascent";

    /** Former namespaces, under which older worlds may reference this mod's items. */
    private static final String[] FORMER = {"kubejs", "abyssalascent"};

    /** Old name to current name; looked up under the former namespaces and our own. */
    private static final Map<String, String> RENAMED = Map.of(
            "hard_depthrock", "magma_infused_depthrock"
    );

    /** Old item names now served by another mod's item. */
    private static final Map<String, ResourceLocation> REPLACED = Map.of(
            "steel_ingot", new ResourceLocation("aquatica", "steel_ingot")
    );

    private LegacyNames() {
    }

    /**
     * The alias listener goes on the mod bus, where registry events fire. The missing-mappings
     * listener goes on the game bus, where that event is posted.
     */
    public static void register(IEventBus modBus) {
        // Runs last among the register listeners, so other entries are already present.
        modBus.addListener(EventPriority.LOWEST, LegacyNames::onRegister);
        MinecraftForge.EVENT_BUS.addListener(LegacyNames::onMissingMappings);
    }

    private static void onRegister(final RegisterEvent event) {
        List<String> names;
        // Only the block and item registries get aliases, each checked against its own name list;
        // every other registry event returns here.
        if (event.getRegistryKey().equals(ForgeRegistries.Keys.BLOCKS)) {
            names = AbyssalAscentItems.blockNames();
        } else if (event.getRegistryKey().equals(ForgeRegistries.Keys.ITEMS)) {
            names = AbyssalAscentItems.itemNames();
        } else {
            return;
        }
        // containsKey and addAlias below belong to ForgeRegistry, not to the interface the event
        // returns, so a registry of any other kind gets no aliases.
        if (!(event.getForgeRegistry() instanceof ForgeRegistry<?> registry)) {
            return;
        }
        for (String name : names) {
            for (String former : FORMER) {
                // Each current name gets one alias per former namespace: a name x is aliased from
                // both former namespaces to abyssal_ascent:x.
                ResourceLocation old = new ResourceLocation(former, name);
                // A name another registrant already holds is left to it.
                if (registry.containsKey(old)) {
                    LoggerFactory.getLogger(LegacyNames.class).info(
                            "{} is still registered by something else: not taken as {}:{}", old, MODID, name);
                } else {
                    registry.addAlias(old, new ResourceLocation(MODID, name));
                }
            }
        }
        // A rename is aliased only in a registry whose name list holds the new name.
        for (var renamed : RENAMED.entrySet()) {
            if (!names.contains(renamed.getValue())) {
                continue;
            }
            // Our own namespace is searched too, so abyssal_ascent:hard_depthrock and the two
            // former-namespace forms all point at abyssal_ascent:magma_infused_depthrock. An id
            // that is already held is skipped without a log line.
            for (String namespace : renamedNamespaces()) {
                ResourceLocation old = new ResourceLocation(namespace, renamed.getKey());
                if (!registry.containsKey(old)) {
                    registry.addAlias(old, new ResourceLocation(MODID, renamed.getValue()));
                }
            }
        }
    }

    /** Namespaces to search for our renamed items. */
    private static List<String> renamedNamespaces() {
        // List.of gives an immutable list, so FORMER is copied into an ArrayList before MODID is
        // appended. Each call returns a new list of three namespaces.
        List<String> namespaces = new ArrayList<>(List.of(FORMER));
        namespaces.add(MODID);
        return namespaces;
    }

    /**
     * Three passes run over the missing ids: replacements by another mod's item, then renames,
     * then plain namespace moves. Each pass remaps only keys that its own table or name list
     * holds.
     */
    private static void onMissingMappings(final MissingMappingsEvent event) {
        for (String namespace : renamedNamespaces()) {
            for (var mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, namespace)) {
                ResourceLocation to = REPLACED.get(mapping.getKey().m_135815_());
                // A replacement is applied only when the target item is registered; otherwise this
                // pass leaves the mapping untouched.
                if (to != null && ForgeRegistries.ITEMS.containsKey(to)) {
                    mapping.remap(ForgeRegistries.ITEMS.getValue(to));
                }
            }
        }
        for (String namespace : renamedNamespaces()) {
            for (var mapping : event.getMappings(ForgeRegistries.Keys.BLOCKS, namespace)) {
                // Blocks and items are both renamed by looking up the key's m_135815_() value in
                // RENAMED, so hard_depthrock in any of the three namespaces goes to
                // abyssal_ascent:magma_infused_depthrock.
                String to = RENAMED.get(mapping.getKey().m_135815_());
                if (to != null) {
                    mapping.remap(ForgeRegistries.BLOCKS.getValue(new ResourceLocation(MODID, to)));
                }
            }
            for (var mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, namespace)) {
                String to = RENAMED.get(mapping.getKey().m_135815_());
                if (to != null) {
                    mapping.remap(ForgeRegistries.ITEMS.getValue(new ResourceLocation(MODID, to)));
                }
            }
        }
        // This pass covers only the former namespaces. A missing id whose m_135815_() value x is a
        // current block or item name is remapped to abyssal_ascent:x.
        for (String former : FORMER) {
            for (var mapping : event.getMappings(ForgeRegistries.Keys.BLOCKS, former)) {
                if (AbyssalAscentItems.blockNames().contains(mapping.getKey().m_135815_())) {
                    mapping.remap(ForgeRegistries.BLOCKS.getValue(new ResourceLocation(MODID, mapping.getKey().m_135815_())));
                }
            }
            for (var mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, former)) {
                if (AbyssalAscentItems.itemNames().contains(mapping.getKey().m_135815_())) {
                    mapping.remap(ForgeRegistries.ITEMS.getValue(new ResourceLocation(MODID, mapping.getKey().m_135815_())));
                }
            }
        }
    }
}
