/*
 * Panel that draws a header line and then the entries. Headings and text rows are always shown;
 * scroll rows are shown only while their group is in open. Clicking a heading toggles its group,
 * resizes the panel to contentHeight, rebuilds the rows and then runs the onResized callback so
 * the owner can move what sits around the panel.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class UnlocksPanel extends Panel {

    private static final String CLOSED = "> ";
    private static final String OPEN = "^ ";

    // Header line plus a small gap before the first row
    private static final int TOP = ScrollForgeUnlocks.HEADER_HEIGHT + 2;

    private final List<ScrollForgeUnlocks.Entry> entries;
    /**
     * Group keys currently expanded; empty at creation, so every group starts folded.
     */
    private final Set<String> open = new HashSet<>();
    private TextField heading;
    /**
     * Defaults to a no-op so toggle can run it before an owner registers one.
     */
    private Runnable onResized = () -> {};

    UnlocksPanel(Panel parent, List<ScrollForgeUnlocks.Entry> entries) {
        super(parent);
        this.entries = entries;
    }

    void onResized(Runnable action) {
        this.onResized = action;
    }

    private List<ScrollForgeUnlocks.Entry> shown() {
        return entries.stream()
                .filter(e -> e.heading() || e.group() == null || open.contains(e.group()))
                .toList();
    }

    /**
     * Height of the shown rows only. Example: two folded headings and one text row give 14 + 14 +
     * 14 + 18 = 60.
     */
    int contentHeight() {
        return TOP + shown().stream().mapToInt(ScrollForgeUnlocks.Entry::height).sum();
    }

    /**
     * Height with every group open, whatever open holds.
     */
    int fullHeight() {
        int rows = entries.stream().mapToInt(ScrollForgeUnlocks.Entry::height).sum();
        return TOP + rows;
    }

    @Override
    public void addWidgets() {
        heading = new TextField(this);
        heading.setText(Component.m_237115_("ftbquests.task.abyssalascentcore.craft_scroll_forge.unlocks"));
        add(heading);

        // Rows are added in shown() order, which alignWidgets relies on when stacking them.
        for (ScrollForgeUnlocks.Entry entry : shown()) {
            add(new Row(this, entry));
        }
    }

    @Override
    public void alignWidgets() {
        // heading must have been created by addWidgets before this runs.
        heading.setPosAndSize(ScrollForgeUnlocks.LEFT_PADDING, 0, width - ScrollForgeUnlocks.LEFT_PADDING,
                ScrollForgeUnlocks.HEADER_HEIGHT);
        int y = TOP;
        // Widgets other than rows are skipped; each row sits directly below the previous one,
        // starting at TOP.
        for (Widget widget : getWidgets()) {
            if (widget instanceof Row row) {
                row.setPosAndSize(0, y, width, row.entry.height());
                y += row.entry.height();
            }
        }
    }

    private void toggle(String group) {
        // remove returns false when the group was closed, in which case it is opened instead.
        if (!open.remove(group)) {
            open.add(group);
        }
        setHeight(contentHeight());
        refreshWidgets();
        // Runs after the height change and the rebuild, so the callback sees the new height.
        onResized.run();
    }

    private static final class Row extends Widget {

        private final UnlocksPanel panel;
        private final ScrollForgeUnlocks.Entry entry;

        Row(UnlocksPanel panel, ScrollForgeUnlocks.Entry entry) {
            super(panel);
            this.panel = panel;
            this.entry = entry;
        }

        /**
         * Headings show the arrow for their open state, a copy of the school name and the spell
         * count in gray, for example "> " + name + " (5)".
         */
        private Component label() {
            if (!entry.heading()) {
                return entry.name();
            }
            String arrow = panel.open.contains(entry.group()) ? OPEN : CLOSED;
            return Component.m_237113_(arrow)
                    .m_7220_(entry.name().m_6881_())
                    .m_7220_(Component.m_237113_(" (" + entry.count() + ")").m_130940_(ChatFormatting.GRAY));
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            // Only a left click on a heading row is handled; it returns true so the click goes no
            // further.
            if (entry.heading() && isMouseOver() && button.isLeft()) {
                playClickSound();
                panel.toggle(entry.group());
                return true;
            }
            return false;
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            int textX = x + ScrollForgeUnlocks.LEFT_PADDING;
            // Text is centred in the row, and headings sit one pixel lower.
            int textY = y + (h - 8) / 2 + (entry.heading() ? 1 : 0);
            if (entry.scroll() != null) {
                // Scroll rows draw the item first and move the text past it. At x = 0 the icon is
                // at 12 and the text at 32, while text rows start at 6.
                graphics.m_280203_(entry.scroll(), x + ScrollForgeUnlocks.LEFT_PADDING + 6, y + 1);
                textX = x + ScrollForgeUnlocks.LEFT_PADDING + 20 + 6;
            }
            theme.drawString(graphics, label(), textX, textY, Color4I.WHITE, 0);
        }
    }
}
