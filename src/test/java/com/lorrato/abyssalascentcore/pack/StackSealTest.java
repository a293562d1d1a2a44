/*
 * A stack layer's seal, the layer given as a data pack gives it before the server starts: in the
 * layer's level, /aa debug stacklight shows its bedrock replaced by that seal, not by obsidian.
 */
package com.lorrato.abyssalascentcore.pack;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.depth.stack.StackRegistry;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class StackSealTest {

    @Test
    void theSealALayerNamesIsTheSealUsed() {
        ResourceLocation zone = PackLevels.RADMAGSTORIC_ZONE.m_135782_();
        BuiltInRegistries.registry(StackRegistry.KEY).register(ResourceKey.m_135785_(StackRegistry.KEY, zone),
                new StackRegistry.Layer(zone, 0, Optional.empty(), Optional.empty(), new ResourceLocation("minecraft", "bedrock"),
                        Optional.empty(), Optional.empty(), 5, true, true, Optional.empty(), Optional.empty()));
        TestServer host = TestServer.get();
        host.place(host.server.m_129880_(PackLevels.RADMAGSTORIC_ZONE), 0.5, 64, 0.5);
        assertTrue(host.run("aa debug stacklight").text().contains("nothing): minecraft:bedrock from y 128 up, minecraft:bedrock below"));
    }
}
