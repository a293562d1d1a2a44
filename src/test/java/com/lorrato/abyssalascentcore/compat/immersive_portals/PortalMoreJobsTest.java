/*
 * The client-side Immersive Portals hooks on the stand-in client start: the client setup's choice
 * of which stack levels leave their light to the server, with the overworld, the abyssal sea and
 * the radmagstoric zone joined by vertical portals as the client holds them, and the depth copy
 * the Iris helper mixin hands to PortalDepthCopy. The stand-in client has no GL context, so only
 * the depth copy's no-texture path runs; a copy between two real depth textures needs GL.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import static com.lorrato.abyssalascentcore.TestClient.join;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestClient;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.NeighbourClientLight;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.ClientWorldLoader;

class PortalMoreJobsTest {

    private static Minecraft client;

    @BeforeAll
    static void start() {
        client = Main.start();
    }

    private static ClientLevel level(String namespace, String path) {
        return TestClient.level(TestClient.dimension(namespace, path), -64, 384);
    }

    @Test
    void onlyTheNeighbourLayersOfThePlayersLevelLeaveTheirLightToTheServer() {
        ClientLevel overworld = client.f_91073_;
        overworld.setGlobalPortals(new ArrayList<>());
        ClientLevel sea = level("abyssal_ascent", "abyssal_sea");
        ClientLevel zone = level("abyssal_ascent", "radmagstoric_zone");
        join(overworld, sea);
        join(sea, zone);
        for (ClientLevel each : new ClientLevel[] {overworld, sea, zone}) {
            ClientWorldLoader.putWorld(each, null);
        }
        // The player stands in the overworld, the top of the stack.
        assertTrue(NeighbourClientLight.leaveToServer(sea));
        assertFalse(NeighbourClientLight.leaveToServer(zone), "two layers down");
        assertFalse(NeighbourClientLight.leaveToServer(overworld), "the player's own level");
        assertFalse(NeighbourClientLight.leaveToServer(level("minecraft", "the_nether")), "off the stack");
    }

    @Test
    void targetsWithoutDepthTexturesLeaveTheCopyToImmersivePortals() {
        // Both depth ids are unset, so no GL is asked and Iris' own copy runs.
        assertFalse(PortalDepthCopy.copy(new TextureTarget(320, 240, true, false), new TextureTarget(320, 240, true, false)));
    }
}
