/*
 * Both helpers look a quest up by id in the client quest file. They do nothing when ftbquests is
 * absent, and when the id is unknown announce stays silent while open only tells the player. open
 * also reveals the quest through QuestReveal, and QuestRevealEvents later drops that reveal.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.compat.ftbquests.QuestChat;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

/** Client-side helpers to announce a quest in chat and to open it in the book. */
public final class QuestOpener {
    private QuestOpener() {}

    /** Posts a chat line about quest {@code id}, if the client's quest file knows it. */
    public static void announce(Component user, long id, Component party) {
        // The mod check comes first, so this method never touches ClientQuestFile when ftbquests
        // is not loaded.
        if (!ModList.get().isLoaded("ftbquests")) return;
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        // A missing file and an unknown id both yield null, and either way the chat line is
        // skipped.
        Quest quest = file == null ? null : file.getQuest(id);
        if (quest != null) Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(QuestChat.message(user, quest.getTitle(), id, party));
    }

    /** Open quest {@code id} in the book, or show an action-bar message when it is unknown. */
    public static void open(long id) {
        if (!ModList.get().isLoaded("ftbquests")) return;
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        Quest quest = file == null ? null : file.getQuest(id);
        if (quest == null) {
            if (Minecraft.m_91087_().f_91074_ != null) {
                Minecraft.m_91087_().f_91074_.m_5661_(Component.m_237115_("message.abyssalascentcore.quest_unknown"), true);
            }
            return;
        }
        // Reveal the quest before the book opens, so it shows even when its gates are not met.
        QuestReveal.show(id);
        // The reveal set just above lasts only while a screen stays open, because
        // QuestRevealEvents clears it on the first client tick with no screen.
        ClientQuestFile.openGui(quest, true);
    }
}
