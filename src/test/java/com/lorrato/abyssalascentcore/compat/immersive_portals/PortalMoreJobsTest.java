/*
 * The client-side Immersive Portals hooks on the stand-in client start: the client setup's choice
 * of which stack levels leave their light to the server, with the overworld, the abyssal sea and
 * the radmagstoric zone joined by vertical portals as the client holds them, and the depth copy
 * the Iris helper mixin hands to PortalDepthCopy. The stand-in client has no GL context, so only
 * the depth copy's no-texture path runs; a copy between two real depth textures needs GL.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.NeighbourClientLight;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.global_portals.VerticalConnectingPortal;

class PortalMoreJobsTest {

    private static final ClientPacketListener CONNECTION =
            new ClientPacketListener(RegistryAccess.global(), FeatureFlags.f_244332_);

    private static Minecraft client;

    @BeforeAll
    static void start() {
        client = Main.start();
    }

    private static ClientLevel level(String namespace, String path) {
        ClientLevel level = new ClientLevel(CONNECTION,
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(namespace, path)),
                RegistryAccess.global(), new DimensionType(false, true, false, -64, 384, 384, 0f), -64, 384);
        level.setGlobalPortals(new ArrayList<>());
        return level;
    }

    // the floor portal of the upper level leads down, the ceiling portal of the lower one back up
    private static void join(ClientLevel upper, ClientLevel lower) {
        VerticalConnectingPortal down = new VerticalConnectingPortal(VerticalConnectingPortal.entityType, upper);
        down.setOriginPos(new Vec3(0, upper.m_141937_(), 0));
        down.setDestinationDimension(lower.m_46472_());
        down.setOrientationAndSize(new Vec3(0, 0, 1), new Vec3(1, 0, 0), 1000, 1000);
        upper.getGlobalPortals().add(down);
        VerticalConnectingPortal up = new VerticalConnectingPortal(VerticalConnectingPortal.entityType, lower);
        up.setOriginPos(new Vec3(0, lower.m_151558_(), 0));
        up.setDestinationDimension(upper.m_46472_());
        up.setOrientationAndSize(new Vec3(1, 0, 0), new Vec3(0, 0, 1), 1000, 1000);
        lower.getGlobalPortals().add(up);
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
