/*
 * Adds a foldable list of scrolls unlocked by a quest's craft-scroll-forge tasks above the quest
 * text in the quest view, and only when the spells mod is loaded. attach places an UnlocksPanel at
 * the text's old position and pushes the text below it. It sizes the view once using the panel's
 * full height, then hooks a follow-up that shrinks the panel to its shown rows. The follow-up also
 * moves the text and clamps the scroll whenever a group is toggled.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.compat.ftbquests.task.CraftScrollForgeTask;
import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForges;
import com.lorrato.abyssalascentcore.mixins.compat.ftbquests.PanelContentAccessor;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

public final class ScrollForgeUnlocks {

    /**
     * Row heights used across both classes: scroll rows 18, school headings 14, the top header 12.
     */
    static final int LEFT_PADDING = 6;
    static final int ROW_HEIGHT = 18;
    static final int HEADING_HEIGHT = ROW_HEIGHT - 4;
    static final int HEADER_HEIGHT = ROW_HEIGHT - 6;

    private static final double MAX_HEIGHT_SHARE = 0.6;
    private static final int GAP = 6;

    private ScrollForgeUnlocks() {}

    /**
     * No panel is added when no task contributes rows.
     */
    public static void attach(Panel view, BlankPanel content, BlankPanel text, TextField title, Quest quest) {
        if (quest == null || !ModList.get().isLoaded("irons_spellbooks")) {
            return;
        }

        List<Entry> entries = entries(quest);
        if (entries.isEmpty()) {
            return;
        }

        UnlocksPanel panel = new UnlocksPanel(content, entries);
        content.add(panel);

        int top = text.posY;
        // Starts at fullHeight, with every group counted, so resizeView below sizes the view for
        // the fully opened list.
        panel.setPosAndSize(text.posX, top, text.width, panel.fullHeight());
        panel.refreshWidgets();

        text.setY(top + panel.height + GAP);
        resizeView(view, content, text, title);

        Runnable follow = () -> {
            panel.setHeight(panel.contentHeight());
            text.setY(top + panel.height + GAP);
            fitScroll(content);
        };
        // Runs once immediately, collapsing the panel to contentHeight; with no open groups that
        // is only the header and headings.
        panel.onResized(follow);
        follow.run();
    }

    /**
     * wanted adds the title height plus 12 when the text panel has widgets. It is capped at the
     * larger of the current view height and 60% of the screen, and never above screen height minus
     * 10. Example: screen 400, view 150, wanted 300 gives cap 240 and height 240, centred on
     * screen; content then gets view height minus 17.
     */
    private static void resizeView(Panel view, BlankPanel content, BlankPanel text, TextField title) {
        Panel screen = view.getParent();

        int contentHeight = content.getContentHeight();
        int wanted = text.getWidgets().isEmpty() ? contentHeight : contentHeight + title.height + 12;

        int cap = Math.max(view.height, (int) (screen.height * MAX_HEIGHT_SHARE));
        view.setHeight(Math.min(wanted, Math.min(cap, screen.height - 10)));
        view.setPos((screen.width - view.width) / 2, (screen.height - view.height) / 2);

        content.setHeight(view.height - 17);
    }

    /**
     * Sets the stored content height to -1 before reading getContentHeight, then clamps the scroll
     * to at most content minus visible height. Example: content 300, height 200, scroll 150
     * becomes 100.
     */
    private static void fitScroll(BlankPanel content) {
        ((PanelContentAccessor) content).aacore$setContentHeight(-1);
        content.setScrollY(Math.min(content.getScrollY(), Math.max(0, content.getContentHeight() - content.height)));
    }

    /**
     * Rows are appended per forge task in task order, so two tasks of the same rank add its rows
     * twice under the same group keys. The gold note is added last when any task's rank is above
     * 0.
     */
    private static List<Entry> entries(Quest quest) {
        List<Entry> entries = new ArrayList<>();
        boolean previous = false;
        for (Task task : quest.getTasks()) {
            if (task instanceof CraftScrollForgeTask forge) {
                int rank = ScrollForges.rank(forge.layer());
                entries.addAll(ScrollCatalogue.rowsFor(rank));
                previous |= rank > 0;
            }
        }
        if (previous) {
            entries.add(Entry.text(
                    Component.m_237115_("ftbquests.task.abyssalascentcore.craft_scroll_forge.previous_layers")
                            .m_130940_(ChatFormatting.GOLD)));
        }
        return entries;
    }

    /**
     * Three kinds share this record: scroll rows carry a stack and group, headings carry a group
     * and count, and text rows have no group, so they are always shown.
     */
    record Entry(ItemStack scroll, Component name, boolean heading, String group, int count) {

        static Entry scroll(ItemStack stack, Component name, String group) {
            return new Entry(stack, name, false, group, 0);
        }

        static Entry heading(Component school, String group, int count) {
            return new Entry(null, school, true, group, count);
        }

        static Entry text(Component text) {
            return new Entry(null, text, false, null, 0);
        }

        int height() {
            return heading ? HEADING_HEIGHT : ROW_HEIGHT;
        }
    }
}
