/*
 * Pieces the stand-in client tests share: a temporary game folder whose client config picks an
 * upscaling profile, made before the client main starts (AUTO would ask the graphics card through
 * GL), and client levels of a dimension joined by vertical portals as Immersive Portals' dimension
 * stack holds them, and a resource pack put on top of the client's before a reload. The client boots
 * once per JVM, so each client test class runs in its own JVM.
 */
package com.lorrato.abyssalascentcore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;

import qouteall.imm_ptl.core.portal.global_portals.VerticalConnectingPortal;

public final class TestClient {
    public static final ClientPacketListener CONNECTION =
            new ClientPacketListener(RegistryAccess.global(), FeatureFlags.f_244332_);

    private TestClient() {
    }

    /** A new temporary game folder, set as the game folder, whose client config picks the upscaling profile. */
    public static Path gameDir(String profile) throws IOException {
        Path folder = Files.createTempDirectory("aa-client");
        Files.createDirectories(folder.resolve("config"));
        Files.writeString(folder.resolve("config/abyssalascentcore-client.toml"), "[upscaling]\nprofile = \"" + profile + "\"\n");
        FMLPaths.gameDir = folder;
        return folder;
    }

    /** Puts a resource pack holding an empty file at the path below its assets/ folder on top of the client's packs, then reloads the resources as F3+T does. */
    public static void reloadWithAsset(String path) throws IOException {
        Path pack = Files.createTempDirectory("aa-pack");
        Path file = pack.resolve("assets").resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, new byte[0]);
        Minecraft minecraft = Minecraft.m_91087_();
        List<PackResources> packs = new ArrayList<>(minecraft.m_91098_().m_7536_().toList());
        packs.add(new PathPackResources("test", pack, false));
        minecraft.resourceManager = ResourceManager.of(PackType.CLIENT_RESOURCES, packs);
        minecraft.m_91391_().join();
    }

    public static ResourceKey<Level> dimension(String namespace, String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(namespace, path));
    }

    /** A client level of the dimension from minY up the given height, holding no global portals yet. */
    public static ClientLevel level(ResourceKey<Level> dimension, int minY, int height) {
        ClientLevel level = new ClientLevel(CONNECTION, dimension, RegistryAccess.global(),
                new DimensionType(false, true, false, minY, height, height, 0f), minY, height);
        level.setGlobalPortals(new ArrayList<>());
        return level;
    }

    /** A 1000 by 1000 vertical portal at height y of one level, leading to the other. */
    public static void portal(ClientLevel from, ClientLevel to, double y, Vec3 axisW, Vec3 axisH) {
        VerticalConnectingPortal portal = new VerticalConnectingPortal(VerticalConnectingPortal.entityType, from);
        portal.setOriginPos(new Vec3(0, y, 0));
        portal.setDestinationDimension(to.m_46472_());
        portal.setOrientationAndSize(axisW, axisH, 1000, 1000);
        from.getGlobalPortals().add(portal);
    }

    /** A floor portal in the upper level down to the lower one, and the ceiling portal back up. */
    public static void join(ClientLevel upper, ClientLevel lower) {
        portal(upper, lower, upper.m_141937_(), new Vec3(0, 0, 1), new Vec3(1, 0, 0));
        portal(lower, upper, lower.m_151558_(), new Vec3(1, 0, 0), new Vec3(0, 0, 1));
    }
}
