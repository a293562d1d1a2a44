/*
 * The client start as a player meets it: the two client-side /aa debug commands, registered
 * through RegisterClientCommandsEvent when the player joins and typed between frames, with the
 * confirmation the player reads while the flag behind it changes; the quest book's FPS readout
 * drawn over the open quest book on the screen render events; zone music picked in the biome the
 * level gives the player's ground, as its mixin asks; and the held flashlight's beam leaving the
 * view of the main camera, which follows the player's last and present position.
 */
package com.lorrato.abyssalascentcore.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookFps;
import com.lorrato.abyssalascentcore.client.item.flashlight.FlashlightCone;
import com.lorrato.abyssalascentcore.client.sounds.dimension.ZoneMusic;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestReveal;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientCommandsTest {

    private static Minecraft minecraft;
    private static LocalPlayer player;

    @BeforeAll
    static void boot() {
        minecraft = Main.start();
        player = minecraft.f_91074_;
    }

    private static String run(String line) {
        List<Component> received = player.receivedMessages();
        int seen = received.size();
        assertEquals(1, Main.command(minecraft, line));
        return received.subList(seen, received.size()).stream().map(Component::getString)
                .reduce((a, b) -> a + "\n" + b).orElse("");
    }

    @Test
    void qbfpsSetsAndFlipsTheOverlay() {
        assertEquals("Quest book FPS shown", run("aa debug qbfps true"));
        assertTrue(QuestBookFps.on());
        ClientQuestFile.INSTANCE = new ClientQuestFile(UUID.randomUUID());
        ClientQuestFile.openGui(ClientQuestFile.INSTANCE.addChapter("overworld"), false);
        Main.frame(minecraft, 0.0F);
        assertTrue(Main.frame(minecraft, 0.0F).drawn.stream().anyMatch(text -> text.startsWith("Quest book: ")), "drawn over the book");
        minecraft.m_91152_(null);
        assertEquals("Quest book FPS hidden", run("aa debug qbfps"));
        assertFalse(QuestBookFps.on());
    }

    @Test
    void ftbqPreviewAllShowsEveryQuest() {
        assertEquals("Quest book: every quest shown", run("aa debug ftbq_preview_all true"));
        assertTrue(QuestReveal.previewAll());
        assertEquals("Quest book: hidden quests hidden again", run("aa debug ftbq_preview_all false"));
        assertFalse(QuestReveal.previewAll());
    }

    @Test
    void zoneMusicPlaysInTheBiomeOfThePlayersGround() throws Exception {
        // A resource pack's zone music for the overworld's empty-world biome.
        Path pack = Files.createTempDirectory("aa-pack");
        Files.createDirectories(pack.resolve("assets/test/zone_music"));
        Files.writeString(pack.resolve("assets/test/zone_music/void.json"),
                "{\"dimension\": \"minecraft:overworld\", \"biomes\": [\"minecraft:the_void\"], \"tracks\": [\"minecraft:music.game\"]}");
        RegisterClientReloadListenersEvent listeners = new RegisterClientReloadListenersEvent();
        ZoneMusic.Loader.onRegister(listeners);
        TestServer.reload(listeners.listeners().get(0),
                ResourceManager.of(PackType.CLIENT_RESOURCES, List.of(new PathPackResources("test", pack, false))));
        // As the situational-music mixin asks.
        Music music = ZoneMusic.pick(minecraft);
        assertNotNull(music);
        assertEquals(new ResourceLocation("minecraft", "music.game"), music.m_263193_().m_203334_().m_11660_());
    }

    @Test
    void theHeldFlashlightsBeamLeavesThePlayersView() {
        ItemStack light = new ItemStack(AbyssalAscentItems.UNDERWATER_FLASHLIGHT.get());
        player.m_21008_(InteractionHand.MAIN_HAND, light);
        light.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        player.m_6034_(100.5, 70, 100.5);
        Main.frame(minecraft, 0.5F);
        Vec3 tip = FlashlightCone.lens(player)[0];
        assertTrue(tip.m_82554_(player.m_146892_()) < 1.0, "at the player's view: " + tip);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
    }
}
