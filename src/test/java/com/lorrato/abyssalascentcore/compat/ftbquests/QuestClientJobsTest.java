/*
 * The client side of the FTB Quests jobs on the stand-in client: the completion line the packet
 * announces, opening a quest from the chat (revealing a gated one until no screen is open), the
 * stacked-page config written with its defaults on first read, and the scroll-forge unlock list the
 * quest view's mixin attaches above the quest text (up to the PanelContentAccessor cast only the
 * mixin gives a panel).
 */
package com.lorrato.abyssalascentcore.compat.ftbquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestClient;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestBookScreens;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestOpener;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestReveal;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackConfig;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.ScrollForgeUnlocks;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.quest.task.Task;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuestClientJobsTest {

    private static LocalPlayer player;

    @BeforeAll
    static void boot() throws Exception {
        TestClient.gameDir("AUTO"); // the default profile
        Main.start();
        player = Minecraft.m_91087_().f_91074_;
    }

    private static String key(Component line) {
        return ((TranslatableContents) line.m_214077_()).m_237508_();
    }

    @Test
    void completionLineAndOpeningAQuestFromChat() {
        ClientQuestFile file = new ClientQuestFile(UUID.randomUUID());
        ClientQuestFile.INSTANCE = file;
        Chapter chapter = file.addChapter("undergarden");
        Quest gate = chapter.addQuest(0, 0);
        Quest quest = chapter.addQuest(2, 0);
        quest.setRawTitle("Into the Depths");
        quest.addDependency(gate);
        quest.setHideUntilDepsComplete(true);

        List<Component> chat = Minecraft.m_91087_().f_91065_.m_93076_().messages;
        QuestOpener.announce(Component.m_237113_("Steve"), quest.id, null);
        assertEquals("message.abyssalascentcore.quest_completed", key(chat.get(chat.size() - 1)));
        int lines = chat.size();
        QuestOpener.announce(Component.m_237113_("Steve"), 999_999L, null);
        assertEquals(lines, chat.size(), "an unknown quest is not announced");

        QuestOpener.open(999_999L);
        assertEquals("message.abyssalascentcore.quest_unknown", key(player.receivedMessages().get(player.receivedMessages().size() - 1)));
        assertFalse(QuestReveal.active());

        QuestOpener.open(quest.id);
        assertTrue(QuestBookScreens.isQuestBook(Minecraft.m_91087_().f_91080_));
        assertEquals(quest.id, QuestReveal.shownQuest());
        // The gated quest shows, dimmed; another hidden quest stays hidden.
        assertTrue(QuestReveal.visible(quest.id, quest.isVisible(file.selfTeamData), false));
        assertTrue(QuestReveal.dimmed(quest.id));
        assertFalse(QuestReveal.visible(gate.id, false, false));
        // The reveal outlives client ticks while the book is open and ends on the first tick without a screen.
        Main.frame(Minecraft.m_91087_(), 0f);
        assertTrue(QuestReveal.active());
        Minecraft.m_91087_().m_91152_(null);
        Main.frame(Minecraft.m_91087_(), 0f);
        assertFalse(QuestReveal.active());

        // Preview mode shows everything on this client, never in server-side checks.
        QuestReveal.previewAll(true);
        assertTrue(QuestReveal.visible(gate.id, false, false));
        assertFalse(QuestReveal.visible(gate.id, false, true));
        QuestReveal.previewAll(false);
    }

    @Test
    void theQuestViewListsTheScrollsAForgeTaskUnlocksAboveTheText() {
        Quest quest = new ClientQuestFile(UUID.randomUUID()).addChapter("nether").addQuest(0, 0);
        Task forge = quest.addTask(QuestTasks.CRAFT_SCROLL_FORGE);
        CompoundTag data = new CompoundTag();
        data.m_128359_("layer", "nether");
        forge.readData(data);
        // The quest view as FTB Quests lays it out: title, and the text inside the scrolling content.
        BlankPanel screen = new BlankPanel(null);
        screen.setPosAndSize(0, 0, 400, 300);
        BlankPanel view = new BlankPanel(screen);
        view.setPosAndSize(100, 75, 200, 150);
        TextField title = new TextField(view);
        title.setPosAndSize(0, 0, 200, 10);
        BlankPanel content = new BlankPanel(view);
        BlankPanel text = new BlankPanel(content);
        text.setPosAndSize(4, 20, 180, 40);
        content.add(text);

        assertThrows(ClassCastException.class, () -> ScrollForgeUnlocks.attach(view, content, text, title, quest));
        Widget unlocks = content.getWidgets().get(1);
        assertEquals("UnlocksPanel", unlocks.getClass().getSimpleName());
        // The list takes the text's place and the text goes below it.
        assertEquals(20, unlocks.posY);
        assertEquals(20 + unlocks.height + 6, text.posY);
    }

    @Test
    void stackConfigIsWrittenWithTheDimensionChaptersOnFirstRead() {
        assertEquals(List.of("overworld", "caverns", "otherside", "ocean", "primordial_caves",
                "infernal_crossings", "nether", "undergarden"), List.copyOf(QuestStackConfig.layers().keySet()));
        Path written = FMLPaths.CONFIGDIR.get().resolve("abyssalascentcore").resolve("quest_stack.json");
        assertTrue(Files.exists(written));
    }
}
