/*
 * The client-side Immersive Portals hooks on the stand-in client start: the client setup's choice
 * of which stack levels leave their light to the server, with the overworld, the abyssal sea and
 * the radmagstoric zone joined by vertical portals as the client holds them, the crosshair carried
 * across the seam to a creature in the layer below, a chunk arriving in the layer below redrawing
 * the seam above it, and the depth copy
 * the Iris helper mixin hands to PortalDepthCopy. The stand-in client has no GL context, so only
 * the depth copy's no-texture path runs; a copy between two real depth textures needs GL.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import static com.lorrato.abyssalascentcore.TestClient.join;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestClient;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.collision.PortalEntityTarget;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.collision.StackAim;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.NeighbourClientLight;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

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

    /** The sea stacked below the client's overworld, both loaded by Immersive Portals' world loader. */
    private static ClientLevel seaBelow(ClientLevel overworld) {
        overworld.setGlobalPortals(new ArrayList<>());
        ClientLevel sea = level("abyssal_ascent", "abyssal_sea");
        join(overworld, sea);
        ClientWorldLoader.putWorld(overworld, null);
        ClientWorldLoader.putWorld(sea, null);
        return sea;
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
    void aCreatureJustBelowTheSeamIsAimedAtFromTheLayerAbove() {
        ClientLevel overworld = client.f_91073_;
        ClientLevel sea = seaBelow(overworld);
        // On the overworld's floor looking straight down, with a zombie just under the sea's ceiling.
        client.f_91072_ = new MultiPlayerGameMode();
        client.f_91074_.m_7678_(0.5, -64.0, 0.5, 0.0F, 90.0F);
        Zombie below = new Zombie(EntityType.f_20501_, sea);
        below.m_6034_(0.5, 318.0, 0.5);
        sea.m_7967_(below);
        Main.frame(client, 1.0F);
        // As MixinGameRendererAimAcross runs them in the game renderer's pick.
        StackAim.update(1.0F);
        PortalEntityTarget.update(1.0F);
        assertSame(below, PortalEntityTarget.entity());
    }

    @Test
    void aChunkArrivingInTheLayerBelowRedrawsTheSeamAboveIt() {
        ClientLevel overworld = client.f_91073_;
        ClientLevel sea = seaBelow(overworld);
        client.f_91060_.dirtySections.clear();
        // The sea's chunk 5 5 arrives: the overworld's floor row over it is redrawn.
        sea.m_6325_(5, 5);
        assertTrue(client.f_91060_.dirtySections.contains(SectionPos.m_123209_(5, -4, 5)));
    }

    @Test
    void targetsWithoutDepthTexturesLeaveTheCopyToImmersivePortals() {
        // Both depth ids are unset, so no GL is asked and Iris' own copy runs.
        assertFalse(PortalDepthCopy.copy(new TextureTarget(320, 240, true, false), new TextureTarget(320, 240, true, false)));
    }
}
