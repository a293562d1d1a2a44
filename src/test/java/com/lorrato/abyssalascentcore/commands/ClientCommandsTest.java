/*
 * The two client-side /aa debug commands: the mods booted on a client, the client commands
 * registered through RegisterClientCommandsEvent, and each typed by the local player, who reads
 * the confirmation while the flag behind it changes.
 */
package com.lorrato.abyssalascentcore.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookFps;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestReveal;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.fml.StandInHost;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientCommandsTest {

    private static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    private static LocalPlayer player;

    @BeforeAll
    static void boot() {
        Main.start();
        player = Minecraft.m_91087_().f_91074_;
        StandInHost.post(new RegisterClientCommandsEvent(COMMANDS, CommandBuildContext.m_255053_(RegistryAccess.global())));
    }

    private static String run(String line) throws Exception {
        List<Component> received = player.receivedMessages();
        int seen = received.size();
        assertEquals(1, COMMANDS.execute(line, null));
        return received.subList(seen, received.size()).stream().map(Component::getString)
                .reduce((a, b) -> a + "\n" + b).orElse("");
    }

    @Test
    void qbfpsSetsAndFlipsTheOverlay() throws Exception {
        assertEquals("Quest book FPS shown", run("aa debug qbfps true"));
        assertTrue(QuestBookFps.on());
        assertEquals("Quest book FPS hidden", run("aa debug qbfps"));
        assertFalse(QuestBookFps.on());
    }

    @Test
    void ftbqPreviewAllShowsEveryQuest() throws Exception {
        assertEquals("Quest book: every quest shown", run("aa debug ftbq_preview_all true"));
        assertTrue(QuestReveal.previewAll());
        assertEquals("Quest book: hidden quests hidden again", run("aa debug ftbq_preview_all false"));
        assertFalse(QuestReveal.previewAll());
    }
}
