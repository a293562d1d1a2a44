/*
 * Registers three reload listeners, from SeaSpawnRules, AncientSeabedLife and CaveBiomeSpawns,
 * whenever reload listeners are gathered, so their spawn data is read again on each datapack
 * reload.
 */
package com.lorrato.abyssalascentcore.events.abyss;

import com.lorrato.abyssalascentcore.pack.abyss.spawns.AncientSeabedLife;
import com.lorrato.abyssalascentcore.pack.abyss.spawns.CaveBiomeSpawns;
import com.lorrato.abyssalascentcore.pack.abyss.spawns.SeaSpawnRules;

import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds the datapack reload listeners for the spawn data so edits apply on reload**/
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SpawnDataEvents {

    private SpawnDataEvents() {}

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        // The listeners are added in the order written here.
        event.addListener(SeaSpawnRules.loader());
        event.addListener(AncientSeabedLife.loader());
        event.addListener(CaveBiomeSpawns.loader());
    }
}
