/*
 * Adds one pack to the pack list for server data and one for client resources, each built from a
 * folder inside this mod's own file. onAddPackFinders picks the folder by the pack type being
 * gathered. addPack looks that folder up and registers it at the top position, or does nothing
 * when the folder isn't there.
 */
package com.lorrato.abyssalascentcore.events.abyss;

import com.lorrato.abyssalascentcore.util.ModOverridePack;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/** Registers the override packs that ship inside the mod jar, one for server data and one for client resources.
 *  Both are required and placed at the top of the pack order.**/
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class OverridePackEvents {

    private static final String DATA_FOLDER = "aacore_overrides";
    private static final String CLIENT_FOLDER = "aacore_client_overrides";

    private OverridePackEvents() {}

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        PackType type = event.getPackType();
        // Other pack types fall through both branches and get no pack.
        if (type == PackType.SERVER_DATA) addPack(event, DATA_FOLDER, type);
        else if (type == PackType.CLIENT_RESOURCES) addPack(event, CLIENT_FOLDER, type);
    }

    private static void addPack(AddPackFindersEvent event, String folder, PackType type) {
        Path root = ModList.get()
                .getModFileById("abyssalascentcore").getFile().findResource(folder);
        // A missing folder, or a file in its place, ends the call quietly, so loading goes on
        // without that pack.
        if (!Files.isDirectory(root)) return;

        // For server data this gives "abyssalascentcore:aacore_overrides"; for client resources it
        // gives "abyssalascentcore:aacore_client_overrides".
        String id = "abyssalascentcore:" + folder;
        Pack pack = Pack.m_245429_(id, Component.m_237115_("pack.abyssalascentcore.overrides"),
                true, name -> new ModOverridePack(name, root, true), type,
                Pack.Position.TOP, PackSource.f_10528_);
        // A null result from m_245429_ registers nothing.
        if (pack != null) event.addRepositorySource(consumer -> consumer.accept(pack));
    }
}
