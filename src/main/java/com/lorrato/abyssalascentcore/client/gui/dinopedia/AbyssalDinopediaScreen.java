/*
 * Draws and drives a two-page creature book screen: in index mode it lays out the available
 * entries twelve to a spread, and in page mode it shows one entry's model, stats, live meters,
 * text facts, foods and a scrolling description. open builds the screen, and m_7856_ lays out the
 * widgets and loads the page content from DinopediaDetails. Each frame, m_88315_ draws the index
 * or the page, records what the cursor hovers, and draws that tooltip last. The mouse handlers
 * switch modes, flip spreads, turn the model and scroll the text, calling m_232761_ after each
 * mode change. A static cache of built entities is cleared on every open, and the last index
 * spread is kept statically for the next open.
 */
package com.lorrato.abyssalascentcore.client.gui.dinopedia;

import com.lorrato.abyssalascentcore.client.gui.lore.LorePageScreen;
import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;
import com.lorrato.abyssalascentcore.items.dinopedia.DinopediaEntries;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The dinopedia. The index lays every available creature's model over both
 * pages, twelve to a spread, and opens the recorded ones on click. A
 * creature's page shows its model, turned by dragging or clicking, its stats,
 * text facts and foods on the left, and its description in a scrolling column
 * on the right; when opened live it also shows mood and hunger meters.
 */
public class AbyssalDinopediaScreen extends Screen {

    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("fossil", "textures/gui/dinopedia.png");

    private static final ResourceLocation TITLE =
            new ResourceLocation("abyssal_ascent", "textures/gui/dinopedia/title.png");
    private static final int TITLE_W = 160;
    private static final int TITLE_H = 32;

    /** The book's drawn size. */
    private static final int WIDTH = 390;
    private static final int HEIGHT = 245;
    /** The texture sheet's size. */
    private static final int SHEET = 390;
    private static final int TEXT_COLOUR = 0xFF3B2A1A;
    private static final int NEW_COLOUR = 0xFF1B5E20;

    /** The index grid: two columns of three on each page. */
    private static final int COLUMNS = 2, ROWS = 3;
    /**
     * Cell pitch. The 68 by 52 model window sits (75 - 68) / 2 = 3 pixels in from a cell's left
     * and (58 - 52) / 2 = 3 down, and the rows start 30 pixels below the book's top.
     */
    private static final int CELL_W = 75, CELL_H = 58, PAGE_TOP = 30;
    /** Each page's top-left, measured from the book's left edge. */
    private static final int LEFT_PAGE = 25, RIGHT_PAGE = 215;
    /** The model window within a cell, centred in it. */
    private static final int ICON_W = 68, ICON_H = 52;

    /** The live model on a description page. */
    private static final int FIGURE_X = 25, FIGURE_Y = 30;
    private static final int FIGURE_W = 150, FIGURE_H = 64;
    private static final int FACTS_TOP = 98, FACTS_WIDTH = 140;
    private static final int STAT_GAP = 10;
    /** The foods rest above this fixed bottom edge. */
    private static final int FOOD_BOTTOM = 206;
    private static final int FOOD_STEP = 18;
    private static final int FOOD_PER_ROW = 8;

    /** The scrolling description column. */
    private static final int TEXT_LEFT = 215, TEXT_TOP = 22, TEXT_WIDTH = 145, TEXT_HEIGHT = 190;
    /** The little scroll bar at the page's outer edge. */
    private static final int BAR_X = 362, BAR_W = 5, THUMB_MIN = 14;

    /** The page-turn arrows, at the book's bottom corners. */
    private static final int ARROW_W = 23, ARROW_H = 13, ARROW_Y = 211, ARROW_EDGE = 16;

    /** The vanilla icon sheet with the heart and armour art. */
    private static final ResourceLocation ICONS =
            new ResourceLocation("textures/gui/icons.png");
    /**
     * Side of a vanilla icon sampled from ICONS, which is read as a 256 by 256 sheet; it is also
     * the icon slot's width in the stats row.
     */
    private static final int ICON = 9;

    /** The live mood and hunger meters. */
    private static final int METER_W = 66, METER_H = 8, METER_GAP = 12;
    private static final ResourceLocation METER_SCALE = new ResourceLocation("abyssal_ascent",
            "textures/gui/dinopedia/meter_scale.png");
    private static final ResourceLocation METER_POINTER = new ResourceLocation("abyssal_ascent",
            "textures/gui/dinopedia/meter_pointer.png");
    private static final int POINTER_W = 5, POINTER_H = 12;
    /** The size of the face art shown in the mood tooltip. */
    private static final int FACE = 9;
    private static final ResourceLocation FACE_HAPPY = new ResourceLocation("abyssal_ascent",
            "textures/gui/dinopedia/face_happy.png");
    private static final ResourceLocation FACE_NEUTRAL = new ResourceLocation("abyssal_ascent",
            "textures/gui/dinopedia/face_neutral.png");
    private static final ResourceLocation FACE_SAD = new ResourceLocation("abyssal_ascent",
            "textures/gui/dinopedia/face_sad.png");

    /** The mood names a note carries, worst to best, to turn into a value. */
    private static final List<String> MOODS = List.of("angry", "sad", "calm", "content", "happy");

    /** Stats other than health and armour get a sword drawn as their icon. */
    private static final ItemStack SWORD = new ItemStack(Items.f_42383_);

    /** Entities built for drawing, cached per type; null where none could be made. */
    private static final Map<ResourceLocation, LivingEntity> FIGURES = new HashMap<>();

    /** The creature shown, or null for the index. */
    @Nullable
    private DinopediaEntries.Entry page;

    /** Whether the opened creature was just recorded, so it shows as a new entry. */
    private final boolean first;
    /** Whether the page shows the creature being looked at, with its live meters. */
    private boolean live;
    /** When the book opened, driving its opening growth — or 0 until first initialised. */
    private long openedAt;

    private final DinopediaIntroMusic music = new DinopediaIntroMusic();

    /** The creature the book was opened on live, or null. */
    @Nullable
    private final DinopediaEntries.Entry liveEntry;

    /** Draws the live models. */
    private final ModelBake pictures = new ModelBake();

    /** The open page's facts and food, and its description split into display lines. */
    private List<DinopediaDetails.Fact> facts = List.of();
    private List<ItemStack> foods = List.of();
    private List<FormattedCharSequence> lines = List.of();
    /**
     * Pixels the description is moved up by, kept within 0..maxScroll() by every writer; m_7856_
     * resets it to 0, so each newly laid-out page starts at its first line.
     */
    private int scroll;
    /** The index spread shown. */
    private int spread;
    /** Where the foods row starts, above the fixed bottom edge. */
    private int foodTop;

    /**
     * Rotation handed to ModelBake.draw for the page figure. A drag adds twice its horizontal
     * movement, a still click adds 90, and opening a creature from the index resets it to 0.
     */
    private float turn;
    /**
     * Set by a drag over the figure, or by the index press that opens a page, and cleared on press
     * and release, so the release handler can tell a still click from a drag.
     */
    private boolean draggedFigure;
    /** The index spread kept for the next time the index opens. */
    private static int lastSpread;
    /**
     * True from a press on the scroll bar until any release; while it is set, every drag moves the
     * scroll, even off the bar.
     */
    private boolean draggingBar;
    /**
     * The book's top-left on screen, centring the 390 by 245 book; recomputed in m_7856_ and used
     * by every layout and hit test.
     */
    private int left, top;
    private PageButton previousPage;
    private PageButton nextPage;
    /** The hovered creature's tooltip, or null. */
    @Nullable
    private Component hoverText;
    /** The hovered food, or empty. */
    private ItemStack hoverItem = ItemStack.f_41583_;
    /** The tooltip for a meter the cursor rests on, or null. */
    @Nullable
    private Tip hoverTip;

    /**
     * A tooltip led by a small icon: a mood face or a vanilla icon.
     *
     * @param u the icon's source within the sheet, in pixels
     */
    private record Tip(Component text, ResourceLocation icon, int u, int v, int sheet) {}

    /**
     * liveEntry keeps the creature the book was opened live on. After a trip to the index,
     * reopening that same entry restores its live view, while any other entry opens plain.
     */
    private AbyssalDinopediaScreen(@Nullable DinopediaEntries.Entry page, boolean first,
                                   boolean live) {
        super(Component.m_237115_("gui.abyssal_ascent.dinopedia.title"));
        this.live = live;
        this.liveEntry = live ? page : null;
        this.page = page;
        this.first = first;
    }

    /** Opens the book on a creature, or on the index when it is given none. */
    public static void open(@Nullable ResourceLocation creature, boolean first) {
        // When find yields null, the screen opens on the index rather than a page, and not live.
        DinopediaEntries.Entry entry = creature == null
                ? null : DinopediaEntries.find(creature);
        // Emptying the cache makes each opening build fresh entities, which also retries any type
        // that failed to build before.
        FIGURES.clear();
        AbyssalDinopediaScreen screen = new AbyssalDinopediaScreen(entry, first,
                creature != null && entry != null);
        // Only an index opening restores the remembered spread; a page opening starts with spread
        // at 0.
        if (creature == null) {
            screen.spread = lastSpread;
        }
        Minecraft.m_91087_().m_91152_(screen);
        // The discovery sound plays only for a first recording that resolved to an entry.
        if (first && entry != null) Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_12167_.m_203334_(), 1.0F));
    }

    @Override
    protected void m_7856_() {
        // This method may run again for the same screen. The openedAt check limits the timestamp,
        // the page-turn sound and the music to the first run, so later runs only redo the layout.
        if (openedAt == 0L) {
            openedAt = System.nanoTime();
            playPageTurn();
            music.start();
        }
        left = (this.f_96543_ - WIDTH) / 2;
        top = (this.f_96544_ - HEIGHT) / 2;
        scroll = 0;
        m_169413_();

        if (page == null) {
            addIndexArrows();
        } else {
            // Page content is built here, not per frame: facts, foods and the description wrapped
            // at TEXT_WIDTH are cached in fields that the render and scroll code read.
            DinopediaDetails.Page content = DinopediaDetails.of(page, figure(page.entity()));
            facts = content.facts();
            foods = content.foods();
            lines = this.f_96547_.m_92923_(FormattedText.m_130775_(content.description()), TEXT_WIDTH);
            // On a page the only arrow is the left-hand one, and it leads back to the index.
            m_142416_(new PageButton(left + ARROW_EDGE, top + ARROW_Y, false,
                    button -> showIndex(), true));
        }
    }

    /** The arrows that flip between index spreads, each shown only while there is a spread that way. */
    private void addIndexArrows() {
        previousPage = m_142416_(new PageButton(left + ARROW_EDGE, top + ARROW_Y,
                false, button -> turnSpread(-1), true));
        // The right arrow's left edge sits ARROW_EDGE plus its own width in from the book's right
        // edge: 390 - 16 - 23 = 351.
        nextPage = m_142416_(new PageButton(
                left + WIDTH - ARROW_EDGE - ARROW_W, top + ARROW_Y, true,
                button -> turnSpread(1), true));
        updateArrows();
    }

    private void updateArrows() {
        // Guard for a page opening, where the index arrows have not been made.
        if (previousPage == null || nextPage == null) return;
        previousPage.f_93624_ = spread > 0;
        // Next shows while entries remain past this spread. With 25 entries, spread 1 gives 24 <
        // 25 and shows it, and spread 2 gives 36 < 25 and hides it.
        nextPage.f_93624_ = (spread + 1) * perSpread()
                < DinopediaEntries.available().size();
    }

    /** One whole spread of creatures, so paging lands on full pages. */
    private static int perSpread() {
        return COLUMNS * ROWS * 2;
    }

    /** Flips the index by whole spreads, clamped to the spreads there are. */
    private void turnSpread(int by) {
        // Ceiling division for the spread count. 25 entries give 24 / 12 + 1 = 3 spreads, so
        // spread is clamped to 0..2. With no entries, -1 / 12 truncates to 0, giving one spread
        // and a clamp to 0.
        int spreads = (DinopediaEntries.available().size() - 1) / perSpread() + 1;
        spread = Mth.m_14045_(spread + by, 0, spreads - 1);
        updateArrows();
    }

    /** Leaves the open creature for the index. */
    private void showIndex() {
        // live is dropped because the index has no live view; reopening the live creature from the
        // index sets it again.
        page = null;
        live = false;
        m_232761_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
    }

    @Override
    public void m_7861_() {
        // The models held by pictures are released, and the spread is saved so the next index
        // opening resumes it.
        pictures.free();
        lastSpread = spread;
        super.m_7861_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);

        // The scale grows with the open progress: a progress of 0 draws the book at 0.9 size and 1
        // at full size, so 0.5 gives 0.95.
        float scale = 0.9F + (1.0F - 0.9F) * LorePageScreen.openProgress(openedAt);
        graphics.m_280168_().m_85836_();
        // Translating to the centre, scaling, then translating back makes the book grow about the
        // screen centre rather than its top-left corner.
        graphics.m_280168_().m_252880_(this.f_96543_ / 2.0F, this.f_96544_ / 2.0F, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1);
        graphics.m_280168_().m_252880_(-this.f_96543_ / 2.0F, -this.f_96544_ / 2.0F, 0);

        graphics.m_280163_(BACKGROUND, left, top, 0, 0, WIDTH, HEIGHT, SHEET, SHEET);
        // The hover targets are cleared every frame and refilled by the drawing below, so a
        // tooltip only reflects this frame's cursor position.
        this.hoverText = null;
        this.hoverItem = ItemStack.f_41583_;
        this.hoverTip = null;
        if (page == null) {
            renderIndex(graphics, mouseX, mouseY);
        } else {
            renderPage(graphics, page, mouseX, mouseY);
        }
        // The widget pass runs inside the scaled pose, so the page arrows scale with the book.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        graphics.m_280168_().m_85849_();
        graphics.m_280262_();
        RenderSystem.disableScissor();

        // Tooltips are drawn after the book's pose is popped, unscaled and lifted to z 400 so they
        // sit over the models. Only one shows per frame: a creature name first, then a food, then
        // a meter tip.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, 400);
        if (hoverText != null) {
            graphics.m_280557_(f_96547_, hoverText, mouseX, mouseY);
        } else if (!hoverItem.m_41619_()) {
            graphics.m_280153_(f_96547_, hoverItem, mouseX, mouseY);
        } else if (hoverTip != null) {
            renderTip(graphics, hoverTip, mouseX, mouseY);
        }
        graphics.m_280168_().m_85849_();
        graphics.m_280262_();
    }

    /** A page heading, drawn bold in ink that reads on the pale paper. */
    private void drawCentred(GuiGraphics graphics, Component text, int centre, int y, int colour) {
        // Centring measures the bolded component, so the width used is the width drawn.
        Component bold = text.m_6881_().m_130940_(ChatFormatting.BOLD);
        graphics.m_280614_(f_96547_, bold, centre - f_96547_.m_92852_(bold) / 2, y, colour, false);
    }

    // --- the index: every creature's live model, closed until recorded ---

    private void renderIndex(GuiGraphics graphics, int mouseX, int mouseY) {
        // An entry counts as recorded when its entity id is in the client's discovered set. Every
        // available entry is drawn, and unrecorded ones are drawn closed.
        List<DinopediaEntries.Entry> entries = DinopediaEntries.available();
        Set<ResourceLocation> recorded = Dinopedia.clientDiscovered();

        // Subtracting TITLE_W / 2 from LEFT_PAGE + CELL_W centres the title over the left page's
        // two columns: 25 + 75 - 80 = 20 pixels from the book's left.
        graphics.m_280163_(TITLE, left + LEFT_PAGE + CELL_W - TITLE_W / 2, top + 2, 0, 0,
                TITLE_W, TITLE_H, TITLE_W, TITLE_H);

        long known = entries.stream().filter(item -> recorded.contains(item.entity())).count();
        // Recorded count against the total, centred over the right page's columns, 18 pixels above
        // the grid.
        drawCentred(graphics, Component.m_237110_("gui.abyssal_ascent.dinopedia.progress",
                known, entries.size()), left + RIGHT_PAGE + CELL_W, top + PAGE_TOP - 18,
                TEXT_COLOUR);

        // The index turns by whole spreads; the arrows and the wheel turn them.
        int first = spread * perSpread();
        // Slots run from the spread's first index and stop early on the last spread: with 25
        // entries, spread 2 draws only slot 0.
        for (int slot = 0; slot < perSpread() && first + slot < entries.size(); slot++) {
            DinopediaEntries.Entry entry = entries.get(first + slot);
            int[] at = slotAt(slot);
            boolean open = recorded.contains(entry.entity());
            LivingEntity figure = figure(entry.entity());
            // A type that could not be built gets a question mark near its cell's centre instead
            // of a model.
            if (figure == null) {
                graphics.m_280056_(f_96547_, "?", at[0] + ICON_W / 2 - 2, at[1] + ICON_H / 2 - 4,
                        TEXT_COLOUR, false);
            } else {
                // The closed flag is set for unrecorded entries, and index models always get a
                // turn of 0.
                pictures.draw(graphics, entry.entity(), figure, !open,
                        at[0], at[1], ICON_W, ICON_H, 0);
            }
            if (mouseX >= at[0] && mouseX < at[0] + ICON_W
                    && mouseY >= at[1] && mouseY < at[1] + ICON_H) {
                // A recorded creature's hover shows its name, and any other shows a generic
                // unknown label, so the index never reveals an unrecorded name.
                this.hoverText = open ? creatureName(entry)
                        : Component.m_237115_("gui.abyssal_ascent.dinopedia.unknown");
            }
        }
    }

    /** Two cells per row, three rows to the page, the left page before the right. */
    private int[] slotAt(int slot) {
        // Slots 0 to 5 fill the left page and 6 to 11 the right, each left to right, then down.
        // Slot 7 is index 1 on the right page, column 1, row 0, at left + 215 + 75 + 3 = left +
        // 293 and top + 30 + 3 = top + 33.
        int pageSlots = COLUMNS * ROWS;
        int origin = slot < pageSlots ? LEFT_PAGE : RIGHT_PAGE;
        int index = slot % pageSlots;
        return new int[] {
                left + origin + (index % COLUMNS) * CELL_W + (CELL_W - ICON_W) / 2,
                top + PAGE_TOP + (index / COLUMNS) * CELL_H + (CELL_H - ICON_H) / 2 };
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // An index click opens a recorded creature; on a page, a press over the figure is consumed
        // and may start a drag.
        if (page == null && button == 0 && openClickedCreature(mouseX, mouseY)) {
            return true;
        }
        if (page != null && button == 0 && overFigure(mouseX, mouseY)) {
            // Cleared here, so the matching release counts as a still click unless a drag comes in
            // between.
            draggedFigure = false;
            return true;
        }
        // The bar can only be grabbed when the text overflows, and a press jumps the thumb's
        // centre to the cursor before any drag.
        if (page != null && button == 0 && overBar(mouseX, mouseY) && maxScroll() > 0) {
            draggingBar = true;
            dragBarTo(mouseY);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Over the 3D figure, where drag turns it instead of scrolling. */
    private boolean overFigure(double mouseX, double mouseY) {
        return mouseX >= left + FIGURE_X && mouseX < left + FIGURE_X + FIGURE_W
                && mouseY >= top + FIGURE_Y && mouseY < top + FIGURE_Y + FIGURE_H;
    }

    /** The page-turn sound, played when the book opens or flips a page. */
    private static void playPageTurn() {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.0F));
    }

    /**
     * Opens a creature record the cursor sits on, on the index; a closed one
     * does nothing.
     */
    private boolean openClickedCreature(double mouseX, double mouseY) {
        List<DinopediaEntries.Entry> entries = DinopediaEntries.available();
        Set<ResourceLocation> recorded = Dinopedia.clientDiscovered();
        // Same slot walk and hit box as renderIndex, so clicks land on exactly the drawn cells; a
        // click on an unrecorded cell falls through to false.
        int first = spread * perSpread();
        for (int slot = 0; slot < perSpread() && first + slot < entries.size(); slot++) {
            DinopediaEntries.Entry entry = entries.get(first + slot);
            int[] at = slotAt(slot);
            if (recorded.contains(entry.entity()) && mouseX >= at[0] && mouseX < at[0] + ICON_W
                    && mouseY >= at[1] && mouseY < at[1] + ICON_H) {
                page = entry;
                // The live view comes back only for the creature the book was opened live on.
                this.live = entry.equals(liveEntry);
                this.turn = 0.0F;
                // The release of this press must not turn the newly opened figure.
                this.draggedFigure = true;
                m_232761_();
                playPageTurn();
                return true;
            }
        }
        return false;
    }

    // --- a description page: live model, facts, foods, then the description ---

    private void renderPage(GuiGraphics graphics, DinopediaEntries.Entry entry, int mouseX, int mouseY) {
        // middle is the figure window's centre, which centres the heading, the stats row and the
        // meters on the left page.
        int middle = left + FIGURE_X + FIGURE_W / 2;
        drawCentred(graphics, live ? Component.m_237110_(
                        "gui.abyssal_ascent.dinopedia.looking", creatureName(entry))
                        : creatureName(entry), middle, top + PAGE_TOP - 18, TEXT_COLOUR);
        // The new-entry line appears only on the live-opened creature when it was just recorded,
        // including after leaving through the index and returning.
        if (first && entry.equals(liveEntry)) {
            drawCentred(graphics, Component.m_237115_("gui.abyssal_ascent.dinopedia.new_entry"),
                    middle, top + PAGE_TOP - 8, NEW_COLOUR);
        }

        LivingEntity figure = figure(entry.entity());
        if (figure != null) {
            pictures.draw(graphics, entry.entity(), figure, false,
                    left + FIGURE_X, top + FIGURE_Y, FIGURE_W, FIGURE_H, turn);
        }

        // Stats and meters stack downward from FACTS_TOP, while the text facts and foods are
        // placed up from the fixed bottom edge.
        int y = renderStats(graphics, middle, top + FACTS_TOP);
        if (live) {
            y = renderMeters(graphics, entry, middle, y, mouseX, mouseY);
        }

        // Foods pin to a fixed bottom edge; the text facts stack upward from
        // just above them.
        int rows = (foods.size() + FOOD_PER_ROW - 1) / FOOD_PER_ROW;
        // Rows round up: 9 foods give (9 + 7) / 8 = 2 rows, so foodTop is top + 206 - 36 = top +
        // 170, and no foods leave it at top + 206. renderFoods reads this field, so it must be set
        // before that call.
        foodTop = top + FOOD_BOTTOM - rows * FOOD_STEP;
        // Text facts start textHeight() above a 4-pixel gap over the foods, so their last line
        // ends just above the first food row.
        int lineY = foodTop - 4 - textHeight();
        for (DinopediaDetails.Fact fact : facts) {
            if (fact.kind() == DinopediaDetails.Kind.TEXT) {
                lineY = renderLines(graphics, fact, left + LEFT_PAGE, lineY);
            }
        }
        renderFoods(graphics, mouseX, mouseY);

        renderDescription(graphics);
    }

    /** The text facts' combined, wrapped height, to stack them above the foods. */
    private int textHeight() {
        // Each text fact is wrapped at FACTS_WIDTH with a 12-pixel step, as in renderLines, so the
        // measured height matches what is drawn: a fact that wraps to 3 lines adds 36.
        int height = 0;
        for (DinopediaDetails.Fact fact : facts) {
            if (fact.kind() == DinopediaDetails.Kind.TEXT) {
                height += f_96547_.m_92923_(fact.text(), FACTS_WIDTH).size() * 12;
            }
        }
        return height;
    }

    /** One centred row of the non-text facts, each led by an icon. */
    private int renderStats(GuiGraphics graphics, int centre, int y) {
        // Starting at minus one gap cancels the gap added after the last stat. Texts 20 and 30
        // wide give -10 + 42 + 52 = 84, so the row starts 42 left of centre.
        int width = -STAT_GAP;
        for (DinopediaDetails.Fact fact : facts) {
            if (fact.kind() != DinopediaDetails.Kind.TEXT) {
                width += ICON + 3 + f_96547_.m_92852_(fact.text()) + STAT_GAP;
            }
        }
        int x = centre - width / 2;
        boolean any = false;
        for (DinopediaDetails.Fact fact : facts) {
            if (fact.kind() == DinopediaDetails.Kind.TEXT) continue;
            any = true;
            // Health and armour use the vanilla sheet's icons; anything else gets the sword.
            switch (fact.kind()) {
                case HEALTH ->
                        graphics.m_280163_(ICONS, x, y, 52, 0, ICON, ICON, 256, 256);
                case ARMOR ->
                        graphics.m_280163_(ICONS, x, y, 34, 9, ICON, ICON, 256, 256);
                default -> {
                    // The sword item is drawn at 0.7 scale, one pixel up and left, to fit the
                    // 9-pixel icon slot.
                    graphics.m_280168_().m_85836_();
                    graphics.m_280168_().m_252880_(x - 1, y - 1, 0);
                    graphics.m_280168_().m_85841_(0.7F, 0.7F, 1.0F);
                    graphics.m_280480_(SWORD, 0, 0);
                    graphics.m_280168_().m_85849_();
                }
            }
            graphics.m_280614_(f_96547_, fact.text(), x + ICON + 3, y + 1, TEXT_COLOUR, false);
            // Advances by the same amount the width pass added, which keeps the row centred.
            x += ICON + 3 + f_96547_.m_92852_(fact.text()) + STAT_GAP;
        }
        // The row takes its icon height plus 6 only when a stat was drawn; otherwise the next
        // block starts at the same y.
        return any ? y + ICON + 6 : y;
    }

    /**
     * The live mood and hunger meters, when the creature's client note carries
     * them. Mood's tooltip is led by a face, hunger's by a vanilla icon.
     */
    private int renderMeters(GuiGraphics graphics, DinopediaEntries.Entry entry, int centre, int y,
                             int mouseX, int mouseY) {
        // The note is looked up under the entity id as a string; when it has neither mood nor
        // hunger, the meters take no space.
        CompoundTag note = Dinopedia.clientNotes().m_128469_(entry.entity().toString());
        if (!note.m_128441_("mood") && !note.m_128441_("hunger")) return y;

        int span = METER_W * 2 + METER_GAP;
        // The two meters and their gap are centred: 66 * 2 + 12 = 144 wide, starting 72 left of
        // centre. Hunger keeps the right slot even when mood is absent.
        int x = centre - span / 2;
        if (note.m_128441_("mood")) {
            String mood = note.m_128461_("mood");
            // An explicit mood_value wins. Otherwise the mood name's place in MOODS times 25 is
            // used, so calm gives 50 and happy 100, and an unlisted name's indexOf of -1 is raised
            // to 0.
            int value = note.m_128441_("mood_value") ? note.m_128451_("mood_value")
                    : Math.max(0, MOODS.indexOf(mood)) * 25;
            // The value is clamped into 0..1 for the face and the pointer, while the tooltip still
            // prints the raw value.
            float level = Mth.m_14036_(value / 100.0F, 0.0F, 1.0F);
            Component text = Component.m_237110_("gui.abyssal_ascent.dinopedia.mood_value",
                    Component.m_237115_("gui.abyssal_ascent.dinopedia.mood." + mood), value);
            renderMeter(graphics, x, y,
                    Component.m_237115_("gui.abyssal_ascent.dinopedia.mood"), level,
                    new Tip(text, face(level), 0, 0, FACE), mouseX, mouseY);
        }
        if (note.m_128441_("hunger")) {
            int hunger = note.m_128451_("hunger");
            // The max is floored at 1, so a zero max cannot divide by zero; hunger 30 of 60 gives
            // a level of 0.5.
            int max = Math.max(1, note.m_128451_("max_hunger"));
            float level = Mth.m_14036_(hunger / (float) max, 0.0F, 1.0F);
            Component text = Component.m_237110_("gui.abyssal_ascent.dinopedia.hunger_value",
                    hunger, max);
            renderMeter(graphics, x + METER_W + METER_GAP, y,
                    Component.m_237115_("gui.abyssal_ascent.dinopedia.hunger"), level,
                    new Tip(text, ICONS, 52, 27, 256), mouseX, mouseY);
        }
        // The meters take their caption, the scale 14 pixels below it, and a margin: METER_H + 20
        // in all.
        return y + METER_H + 20;
    }

    /** Which of the three faces shows, by mood level. */
    private static ResourceLocation face(float level) {
        // A level of 0.6 and up shows happy, 0.3 up to 0.6 neutral, and below 0.3 sad; the derived
        // calm value of 50 shows neutral.
        return level >= 0.6F ? FACE_HAPPY : level >= 0.3F ? FACE_NEUTRAL : FACE_SAD;
    }

    /** Draws one captioned meter: the name above the scale, the pointer at the level. */
    private void renderMeter(GuiGraphics graphics, int x, int y, Component name, float level,
                             Tip tip, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, name, x, y, TEXT_COLOUR, false);
        int barY = y + 14;
        graphics.m_280163_(METER_SCALE, x, barY, 0, 0, METER_W, METER_H, METER_W, METER_H);
        // The pointer's centre travels the scale's whole width.
        int pointer = x + Math.round(level * (METER_W - 1)) - 2;
        graphics.m_280163_(METER_POINTER, pointer, barY - 3, 0, 0, POINTER_W, POINTER_H,
                POINTER_W, POINTER_H);
        // The hover box spans the caption and the scale, from one pixel above the caption down to
        // the scale's bottom.
        if (mouseX >= x && mouseX < x + METER_W
                && mouseY >= y - 1 && mouseY < barY + METER_H) {
            this.hoverTip = tip;
        }
    }

    /** A small framed tooltip led by its icon. */
    private void renderTip(GuiGraphics graphics, Tip tip, int mouseX, int mouseY) {
        // The width fits the icon, a 4-pixel gap, the text and 8 pixels of frame. The box is
        // pushed left to stay 2 pixels inside the screen's right edge and kept at least 2 below
        // its top.
        int width = FACE + 4 + f_96547_.m_92852_(tip.text()) + 8;
        int height = FACE + 8;
        int x = Math.min(mouseX + 12, this.f_96543_ - width - 2);
        int y = Math.max(mouseY - 14, 2);
        graphics.m_280509_(x, y, x + width, y + height, 0xF0100010);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xF0280060);
        graphics.m_280509_(x + 2, y + 2, x + width - 2, y + height - 2, 0xF0100010);
        // Source size and sheet size come from the tip, so a whole 9-pixel face file and one cell
        // of the 256 vanilla sheet go through the same call.
        graphics.m_280163_(tip.icon(), x + 4, y + 4, tip.u(), tip.v(), FACE, FACE,
                tip.sheet(), tip.sheet());
        graphics.m_280614_(f_96547_, tip.text(), x + 4 + FACE + 4, y + 5, 0xFFFFFFFF, false);
    }

    private int renderLines(GuiGraphics graphics, DinopediaDetails.Fact fact, int x, int y) {
        // Returns the y below the last line, so successive text facts stack without overlap.
        for (FormattedCharSequence part : f_96547_.m_92923_(fact.text(), FACTS_WIDTH)) {
            graphics.m_280649_(f_96547_, part, x, y, TEXT_COLOUR, false);
            y += 12;
        }
        return y;
    }

    private void renderFoods(GuiGraphics graphics, int mouseX, int mouseY) {
        for (int i = 0; i < foods.size(); i++) {
            // Foods fill eight to a row, 18 pixels apart, from the left page edge: the ninth food
            // sits in column 0 of row 1.
            int x = left + LEFT_PAGE + (i % FOOD_PER_ROW) * FOOD_STEP;
            int y = foodTop + (i / FOOD_PER_ROW) * FOOD_STEP;
            graphics.m_280480_(foods.get(i), x, y);
            // The 16-pixel hit box is smaller than the 18-pixel step, so the gaps between items
            // show no tooltip.
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                this.hoverItem = foods.get(i);
            }
        }
    }

    /**
     * The description in its fixed column: wrapped lines drawn only where they
     * fit wholly inside it, moved by the scroll and its bar.
     */
    private void renderDescription(GuiGraphics graphics) {
        int boxTop = top + TEXT_TOP, boxBottom = boxTop + TEXT_HEIGHT;
        // Lines advance 10 pixels, and a line is drawn only if its 9-pixel height fits wholly
        // inside the column; partly scrolled lines are skipped rather than clipped.
        int textY = boxTop - scroll;
        for (FormattedCharSequence line : lines) {
            if (textY >= boxTop && textY + 9 <= boxBottom) {
                graphics.m_280649_(f_96547_, line, left + TEXT_LEFT, textY, TEXT_COLOUR, false);
            }
            textY += 10;
        }

        if (maxScroll() > 0) {
            int barX = left + BAR_X, trackTop = top + TEXT_TOP;
            graphics.m_280509_(barX, trackTop, barX + BAR_W, trackTop + TEXT_HEIGHT, 0x55000000);
            int thumbH = thumbHeight();
            // The thumb offset is scroll's share of maxScroll over the free track. 25 lines give a
            // content height of 250, a maxScroll of 60 and a thumb of 190 * 190 / 250 = 144, so
            // scroll 30 puts the thumb (190 - 144) * 0.5 = 23 down.
            int thumbY = trackTop + (int) ((TEXT_HEIGHT - thumbH) * ((float) scroll / maxScroll()));
            graphics.m_280509_(barX, thumbY, barX + BAR_W, thumbY + thumbH,
                    draggingBar ? 0xFF8A5A2B : 0xFF6B4423);
        }
    }

    private int contentHeight() {
        // 10 pixels per wrapped line, the same step renderDescription uses.
        return lines.size() * 10;
    }

    private int maxScroll() {
        // Zero when the text fits, which hides the bar and blocks grabbing it.
        return Math.max(0, contentHeight() - TEXT_HEIGHT);
    }

    private int thumbHeight() {
        // The thumb's height is the visible share of the track, at least 14 and at most the whole
        // track; the max(1, ...) guards an empty description.
        return Mth.m_14045_(TEXT_HEIGHT * TEXT_HEIGHT / Math.max(1, contentHeight()),
                THUMB_MIN, TEXT_HEIGHT);
    }

    private boolean overBar(double mouseX, double mouseY) {
        // The hit box reaches 3 pixels beyond the bar on each side.
        return mouseX >= left + BAR_X - 3 && mouseX < left + BAR_X + BAR_W + 3
                && mouseY >= top + TEXT_TOP && mouseY < top + TEXT_TOP + TEXT_HEIGHT;
    }

    private void dragBarTo(double mouseY) {
        // Maps the cursor to a scroll so the thumb's centre follows it: with room 46 and half a
        // 144 thumb being 72, a cursor 95 below the track top gives (95 - 72) / 46 = 0.5, a scroll
        // of 30 of 60. A room of zero means the thumb fills the track, and nothing moves.
        int room = TEXT_HEIGHT - thumbHeight();
        if (room <= 0) return;
        double along = (mouseY - (top + TEXT_TOP) - thumbHeight() / 2.0) / room;
        scroll = Mth.m_14045_((int) Math.round(along * maxScroll()), 0, maxScroll());
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button,
                           double dragX, double dragY) {
        // A bar drag takes priority over the figure, even after the cursor leaves the bar, until a
        // release clears draggingBar.
        if (draggingBar) {
            dragBarTo(mouseY);
            return true;
        }
        if (page != null && button == 0 && overFigure(mouseX, mouseY)) {
            // Marking the drag stops the release from adding a quarter turn.
            turn += (float) dragX * 2;
            draggedFigure = true;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any release ends a bar drag, whichever button it is.
        draggingBar = false;
        // A still click on the model turns it a quarter.
        if (page != null && button == 0 && !draggedFigure && overFigure(mouseX, mouseY)) {
            turn += 90;
        }
        draggedFigure = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /** On the index the wheel turns whole spreads; on a page it scrolls the description. */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A wheel step down (negative delta) moves to the next spread, and the sound plays only if
        // the clamp let the spread change.
        if (page == null) {
            int before = spread;
            turnSpread(delta < 0 ? 1 : -1);
            if (spread != before) playPageTurn();
            return true;
        }
        // A delta of 1 scrolls 12 pixels, clamped to 0..maxScroll.
        scroll = Mth.m_14045_(scroll - (int) (delta * 12), 0, maxScroll());
        return true;
    }

    private static Component creatureName(DinopediaEntries.Entry entry) {
        // An id with no registered type falls back to its path as plain text.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(entry.entity());
        return type == null ? Component.m_237113_(entry.entity().m_135815_()) : type.m_20676_();
    }

    /** A cached entity of the creature's type for drawing, or null when none can be made. */
    @Nullable
    private static LivingEntity figure(ResourceLocation id) {
        // containsKey, not a null check, so a cached failure is returned without a retry until
        // open clears the cache.
        if (FIGURES.containsKey(id)) return FIGURES.get(id);
        LivingEntity made = null;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        // Without a client level no entity is built, and null is cached for that id.
        if (type != null && Minecraft.m_91087_().f_91073_ != null) {
            try {
                // A type whose instance is not a LivingEntity, or whose creation throws, is also
                // cached as null.
                if (type.m_20615_(Minecraft.m_91087_().f_91073_) instanceof LivingEntity living) made = living;
            } catch (Exception ignored) {
            }
        }
        FIGURES.put(id, made);
        return made;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
