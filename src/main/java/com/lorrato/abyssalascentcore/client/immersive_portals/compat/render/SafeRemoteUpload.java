/*
 * Stands in for imm_ptl's MyRenderHelper.earlyRemoteUpload (MixinEarlyRemoteUploadGuard replaces
 * it): early in a frame, the section meshes built for the other client worlds are uploaded. A
 * world whose renderer is not set up yet has nothing to upload and is handed to
 * UnbuiltPortalWorlds.skip, which queues its rebuild; a world released meanwhile is passed over;
 * and one world failing does not keep the others from uploading.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.render;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.ClientWorldLoader;

/**
 * uploads the other client worlds' built sections, skipping those not ready for it
 */
public final class SafeRemoteUpload {
    private static final Logger LOGGER = LogUtils.getLogger();

    private SafeRemoteUpload() {
    }

    public static void upload() {
        ClientLevel own = Minecraft.m_91087_().f_91073_;
        for (ClientLevel world : ClientWorldLoader.getClientWorlds()) {
            if (world == own || UnbuiltPortalWorlds.skip(world)) {
                continue;
            }
            LevelRenderer renderer = ClientWorldLoader.worldRendererMap.get(world.m_46472_());
            ChunkRenderDispatcher dispatcher = renderer == null ? null : renderer.m_173015_();
            if (dispatcher == null) {
                continue;
            }
            try {
                dispatcher.uploadAllPendingUploads();
            } catch (RuntimeException e) {
                LOGGER.warn("Could not upload the sections of {}", world.m_46472_().m_135782_(), e);
            }
        }
    }
}
