/*
 * The start of the abyssalascentcore mod. Forge finds the @Mod.EventBusSubscriber classes by the
 * mod id on its own; the constructor does the rest that nothing else does: it registers the config
 * specs, sets up the network channel, registers the handler classes that carry no subscriber
 * annotation, and calls the registrars of the partner-mod hooks. Each of those runs only while the
 * partner mod it needs is loaded, so the mod starts alone as well.
 */
package com.lorrato.abyssalascentcore;

import com.lorrato.abyssalascentcore.client.config.ClientConfig;
import com.lorrato.abyssalascentcore.compat.ftbquests.QuestChat;
import com.lorrato.abyssalascentcore.compat.ftbquests.QuestTasks;
import com.lorrato.abyssalascentcore.compat.spells.MobSpellcasting;
import com.lorrato.abyssalascentcore.compat.spells.SpellDisorientation;
import com.lorrato.abyssalascentcore.compat.spells.SubmarineSpells;
import com.lorrato.abyssalascentcore.compat.structures.SunkenCityGuarantee;
import com.lorrato.abyssalascentcore.compat.submarine.SonarStructures;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineCrossing;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineUpgrades;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineWrecks;
import com.lorrato.abyssalascentcore.compat.waystones.WaystoneDisorientation;
import com.lorrato.abyssalascentcore.config.CommonConfig;
import com.lorrato.abyssalascentcore.config.ShaderConfig;
import com.lorrato.abyssalascentcore.events.stack.StackPortalsOnlyEvents;
import com.lorrato.abyssalascentcore.events.sync.ScrollForgeSpellsEvents;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeAuto;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** The core mod: configs, network and the partner-mod hooks. */
@Mod(AbyssalAscentCore.MODID)
public class AbyssalAscentCore
{
    public static final String MODID = "abyssalascentcore";

    public AbyssalAscentCore() {
        ModLoadingContext context = ModLoadingContext.get();
        context.registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            context.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
            context.registerConfig(ModConfig.Type.CLIENT, ShaderConfig.SPEC, MODID + "-shaders.toml");
        }

        AbyssalNetwork.register();

        IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        ModList mods = ModList.get();
        forgeBus.register(SunkenCityGuarantee.class);
        if (mods.isLoaded("imm_ptl_core")) {
            forgeBus.register(StackPortalsOnlyEvents.class);
        }
        if (mods.isLoaded("irons_spellbooks")) {
            forgeBus.register(ScrollForgeSpellsEvents.class);
            forgeBus.register(MobSpellcasting.class);
            forgeBus.register(SpellDisorientation.class);
        }
        if (mods.isLoaded("alexscaves")) {
            forgeBus.register(SubmarineUpgrades.class);
            forgeBus.register(SonarStructures.class);
            SubmarineWrecks.register();
            SubmarineCrossing.register();
            if (mods.isLoaded("irons_spellbooks")) {
                forgeBus.register(SubmarineSpells.class);
            }
        }
        if (mods.isLoaded("waystones")) {
            forgeBus.register(WaystoneDisorientation.class);
        }
        if (mods.isLoaded("tiered")) {
            forgeBus.register(ReforgeAuto.class);
        }
        if (mods.isLoaded("ftbquests")) {
            QuestTasks.register();
            QuestChat.register();
        }
    }
}
