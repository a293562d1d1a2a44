/*
 * A checkbox list of reforge ids, hidden at first, drawn over the anvil screen. refresh() copies
 * and sorts ReforgeTargets.options() and sizes the widget to at most ten rows. drawOnTop paints
 * the rows, a scrollbar when there are more than ten options, and the hovered row's ReforgePerks
 * tooltip. Presses toggle entries or grab the bar, and wheel turns move one row. The static
 * covers, clickAt and scrolledAt reach the newest instance through the shared active field.
 */
package com.lorrato.abyssalascentcore.client.gui.anvil.reforge;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The checkbox list of reforge targets on the anvil screen.
 *
 * It starts hidden; once shown it lists the sorted options, scrolls when there are more than
 * fit, and shows a tooltip with each reforge's perks. It is painted by {@link #drawOnTop} after
 * the rest of the screen rather than by the widget's own render call.
 */
public class ReforgeTargetList extends AbstractWidget {

    /**
     * Row height in pixels; the widget is 2 * PADDING + rows * ROW tall, so ten rows give 114.
     */
    private static final int ROW               = 11;
    private static final int PADDING           = 2;
    private static final int BOX               = 8;   // the checkbox itself
    private static final int MAX_ROWS          = 10;

    private static final int BACKGROUND        = 0xF0100010;
    private static final int BORDER            = 0xFF5A5A5A;
    private static final int BOX_BORDER        = 0xFFA0A0A0;
    private static final int BOX_INSIDE        = 0xFF000000;
    private static final int HOVER             = 0x30FFFFFF;
    private static final int WHITE             = 0xFFFFFFFF;
    /** Pushes the list above the rest of the screen. */
    private static final float LIST_DEPTH      = 350;

    private static final int SCROLLBAR         = 4;
    private static final int SCROLL_TRACK      = 0xFF2A2A2A;
    private static final int SCROLL_THUMB      = 0xFF9A9A9A;
    private static final int SCROLL_THUMB_HELD = 0xFFD0D0D0;

    private static final Component NONE = Component.m_237115_("gui.abyssalascentcore.reforge_targets.none");
    /** Shown while the options have not been answered yet. */
    private static final Component LOOKING = Component.m_237115_("gui.abyssalascentcore.reforge_targets.looking");

    /** The widget the static hit tests ask about (the last one built). */
    private static ReforgeTargetList active;

    /** The options, sorted. */
    private List<ResourceLocation> rows = List.of();
    /** First visible row. */
    private int scroll;
    /**
     * Set by a press on the scrollbar and cleared by any release; drags move the scroll only while
     * it is set.
     */
    private boolean draggingBar;

    public ReforgeTargetList(int x, int y, int width) {
        super(x, y, width, PADDING * 2 + ROW, Component.m_237115_("gui.abyssalascentcore.reforge_targets"));
        // The list starts hidden: while f_93624_ is false, drawOnTop, rowAt, covers and scrolling
        // all ignore it.
        this.f_93624_ = false;
        active = this;
    }

    /** Pull in the current options, resize to fit them, and keep the scroll in range. */
    public void refresh() {
        rows = sorted(ReforgeTargets.options());

        // Never shorter than one row, so the empty-list cue has room.
        int shown = Math.max(1, Math.min(MAX_ROWS, rows.size()));
        // No options still gives one row, 15 pixels tall; 25 options give ten rows, 114 pixels
        // tall.
        this.f_93619_ = PADDING * 2 + shown * ROW;

        // With 25 options, scroll is held to 0..15; when the options shrink to 10 or fewer, it
        // returns to 0.
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, rows.size() - MAX_ROWS));
    }

    // Everything is painted by drawOnTop.
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** Painted after the whole screen, raised above it, with the perk tooltip of the hovered row. */
    public void drawOnTop(GuiGraphics graphics, int mouseX, int mouseY) {
        if (!this.f_93624_) return;
        Font font = Minecraft.m_91087_().f_91062_;
        int left = this.m_252754_();
        int top = this.m_252907_();
        int right = left + this.f_93618_;
        int bottom = top + this.f_93619_;

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, LIST_DEPTH);

        graphics.m_280509_(left - 1, top - 1, right + 1, bottom + 1, BORDER);
        graphics.m_280509_(left, top, right, bottom, BACKGROUND);

        List<ResourceLocation> options = rows;
        // Worked out once per frame and shared by the row highlight and the tooltip; -1 means no
        // row is hovered.
        int hover = rowAt(mouseX, mouseY);
        if (options.isEmpty()) {
            // Shows NONE once ReforgeTargets has answered with an empty list, and LOOKING before
            // that.
            Component cue = ReforgeTargets.answered() ? NONE : LOOKING;
            graphics.m_280614_(font, cue, left + PADDING + 2, top + PADDING + 2, 0xFF808080, false);
        } else {
            // refresh keeps scroll at most the size minus ten, so with 25 options and scroll 15
            // this is 10 and the last index read is 24.
            int last = Math.min(MAX_ROWS, options.size() - scroll);
            for (int i = 0; i < last; i++) {
                drawRow(graphics, font, options.get(scroll + i), top + PADDING + i * ROW, scroll + i == hover);
            }
            drawScrollbar(graphics, options.size());
        }

        graphics.m_280168_().m_85849_();
        if (hover >= 0) {
            List<Component> lines = ReforgePerks.lines(options.get(hover));
            if (!lines.isEmpty()) {
                graphics.m_280168_().m_85836_();
                // The tooltip gets its own raise of 100, applied after the list's 350 has been
                // popped.
                graphics.m_280168_().m_252880_(0, 0, 100);
                graphics.m_280666_(font, lines, mouseX, mouseY);
                graphics.m_280168_().m_85849_();
            }
        }
    }

    private boolean hasBar() {
        return rows.size() > MAX_ROWS;
    }

    private int trackTop() {
        return m_252907_() + PADDING;
    }

    private int trackHeight() {
        return MAX_ROWS * ROW;
    }

    private int barLeft() {
        return m_252754_() + this.f_93618_ - SCROLLBAR - 1;
    }

    private int thumbHeight() {
        // The thumb length is in proportion to the visible share, with BOX as the minimum: 25
        // options give 110 * 10 / 25 = 44, and 200 options give 5, which is raised to 8.
        return Math.max(BOX, trackHeight() * MAX_ROWS / rows.size());
    }

    private boolean onBar(double mouseX, double mouseY) {
        // The hit area starts 2 pixels left of the bar, ends at the widget's right edge, and
        // covers the full track height.
        return hasBar() && mouseX >= barLeft() - 2 && mouseX < m_252754_() + this.f_93618_
                && mouseY >= trackTop() && mouseY < trackTop() + trackHeight();
    }

    /** Put the scroll where the pointer is on the bar, so a drag has somewhere to follow. */
    private void dragTo(double mouseY) {
        int most = rows.size() - MAX_ROWS;
        double travel = trackHeight() - thumbHeight();
        if (most <= 0 || travel <= 0) return;
        // Centres the thumb on the pointer. With 25 options, the thumb is 44, travel is 66 and
        // most is 15; a pointer 55 below trackTop gives (55 - 22) / 66 = 0.5, and round(7.5) sets
        // scroll to 8.
        double at = (mouseY - trackTop() - thumbHeight() / 2.0) / travel;
        scroll = Mth.m_14045_((int) Math.round(at * most), 0, most);
    }

    private void drawScrollbar(GuiGraphics graphics, int count) {
        if (count <= MAX_ROWS) return;
        int x = barLeft();
        graphics.m_280509_(x, trackTop(), x + SCROLLBAR, trackTop() + trackHeight(), SCROLL_TRACK);

        int height = thumbHeight();
        // The reverse of dragTo: with 25 options and scroll 8, the thumb top is 66 * 8 / 15 = 35
        // below trackTop.
        int top = trackTop() + (trackHeight() - height) * scroll / (count - MAX_ROWS);
        graphics.m_280509_(x, top, x + SCROLLBAR, top + height, draggingBar ? SCROLL_THUMB_HELD : SCROLL_THUMB);
    }

    /** Non-common reforges first, then by rarity rank, then by weight. */
    private static List<ResourceLocation> sorted(List<ResourceLocation> options) {
        List<ResourceLocation> out = new ArrayList<>(options);
        // false sorts before true, so non-common reforges come first; List.sort is stable, so full
        // ties keep the order options() gave.
        out.sort(Comparator
                .comparing(ReforgePerks::isCommon)
                .thenComparingInt(ReforgePerks::rarityRank)
                .thenComparingInt(ReforgePerks::weight));
        return out;
    }

    private void drawRow(GuiGraphics graphics, Font font, ResourceLocation id, int top, boolean hovered) {
        int left = m_252754_();

        if (hovered) {
            graphics.m_280509_(left, top, left + this.f_93618_, top + ROW, HOVER);
        }

        MutableComponent base = ReforgeButtonLabel.name(id);
        if (base == null) base = Component.m_237113_(id.toString());

        // A reforge without a colour is drawn white.
        TextColor tint = base.m_7383_().m_131135_();
        // The tier colour carries no alpha, so it is made opaque; the same value fills a ticked
        // box and draws the name.
        int colour = tint != null ? 0xFF000000 | tint.m_131265_() : WHITE;

        // The box is filled in the name's colour once the reforge is ticked.
        int box = left + PADDING + 1;
        int boxTop = top + 1;
        graphics.m_280509_(box, boxTop, box + BOX, boxTop + BOX, BOX_BORDER);
        graphics.m_280509_(box + 1, boxTop + 1, box + BOX - 1, boxTop + BOX - 1, BOX_INSIDE);
        if (ReforgeTargets.ticked(id)) {
            graphics.m_280509_(box + 2, boxTop + 2, box + BOX - 2, boxTop + BOX - 2, colour);
        }

        int textLeft = box + BOX + 3;
        var lines = font.m_92923_(base, left + this.f_93618_ - textLeft - PADDING);
        // Only the first wrapped line is drawn, so a name wider than the room right of the box is
        // cut at that width instead of spilling over.
        var line = lines.stream().findFirst().orElse(FormattedCharSequence.f_13691_);
        graphics.m_280649_(font, line, textLeft, top + 1 + (ROW - 9) / 2, colour, true);
    }

    /** The index of the option under the pointer, or -1. */
    private int rowAt(double mouseX, double mouseY) {
        if (!this.f_93624_ || mouseX < m_252754_() || mouseX >= m_252754_() + this.f_93618_) return -1;
        // floor is used rather than an int cast, so a pointer just above the first row gives a
        // negative row; a cast would truncate -0.5 to 0 and hit the first row.
        int row = (int) Math.floor((mouseY - m_252907_() - PADDING) / (double) ROW);
        int i = scroll + row;
        return row >= 0 && row < MAX_ROWS && i < rows.size() ? i : -1;
    }

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        // The bar before the rows: it sits over them, and a press on it is not a tick.
        if (onBar(mouseX, mouseY)) {
            draggingBar = true;
            dragTo(mouseY);
            return;
        }
        int i = rowAt(mouseX, mouseY);
        // A press on blank space below a short list gets -1 and does nothing.
        if (i >= 0) ReforgeTargets.toggle(rows.get(i));
    }

    @Override
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
        if (draggingBar) dragTo(mouseY);
    }

    @Override
    public void m_7691_(double mouseX, double mouseY) {
        draggingBar = false;
    }

    /** Whether the visible list is under the pointer. */
    public static boolean covers(double mouseX, double mouseY) {
        return active != null && active.f_93624_ && active.m_5953_(mouseX, mouseY);
    }

    /** Hand the press to the list when it is under the pointer, and report whether it took it. */
    public static boolean clickAt(double mouseX, double mouseY, int button) {
        // covers runs first, so active is non-null when m_6375_ is called; the result is m_6375_'s
        // own answer.
        return covers(mouseX, mouseY) && active.m_6375_(mouseX, mouseY, button);
    }

    /** Scroll the list when it is under the pointer, and report whether it did. */
    public static boolean scrolledAt(double mouseX, double mouseY, double delta) {
        ReforgeTargetList widget = active;
        return widget != null && widget.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!this.f_93624_ || !m_5953_(mouseX, mouseY)) return false;
        // Moves one row per event whatever the delta's size: a positive delta such as 3.0 moves up
        // one row and a negative one moves down one, within 0 to the size minus ten.
        scroll = Mth.m_14045_(scroll - (int) Math.signum(delta), 0, Math.max(0, rows.size() - MAX_ROWS));
        // Returns true even at either end, so a wheel turn over the list never reaches the anvil.
        return true;
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {
        narration.m_169146_(NarratedElementType.TITLE, m_6035_());
    }
}
