/*
 * A stack layer's seal, the layer given as a file of the world's data pack before the server starts: in the
 * layer's level, /aa debug stacklight shows its bedrock replaced by that seal, not by obsidian.
 */
package com.lorrato.abyssalascentcore.pack;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.Map;

import org.junit.jupiter.api.Test;

class StackSealTest {

    @Test
    void theSealALayerNamesIsTheSealUsed() {
        TestServer host = TestServer.get(Map.of("world/datapacks/layers/pack.mcmeta", TestServer.PACK_META,
                "world/datapacks/layers/data/test/abyssal_ascent/dimension_stack/zone.json",
                "{\"dimension\": \"abyssal_ascent:radmagstoric_zone\", \"order\": 0, \"seal\": \"minecraft:bedrock\"}"));
        host.place(host.server.m_129880_(PackLevels.RADMAGSTORIC_ZONE), 0.5, 64, 0.5);
        assertTrue(host.run("aa debug stacklight").text().contains("nothing): minecraft:bedrock from y 128 up, minecraft:bedrock below"));
    }
}
