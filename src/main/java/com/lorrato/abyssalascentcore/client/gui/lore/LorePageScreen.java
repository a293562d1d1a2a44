/*
 * Shows a lore page for an item: the translated text under key lore.<namespace>.<path> is split by
 * TAG into paragraphs, item icons and crafting grids, then laid out on a stretched page texture
 * that scales in over FADE_MILLIS. Init parses the text into blocks, render lays them out top to
 * bottom and records the hover boxes of drawn items, and mouse clicks read those boxes.
 * contentHeight must use the same spacing as render, because it sets the vertical centring offset.
 */
package com.lorrato.abyssalascentcore.client.gui.lore;

import com.lorrato.abyssalascentcore.compat.jei.LoreJei;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

public class LorePageScreen extends Screen {
    /** {item:id} {recipe:id} {galactic:12} {bg:id} */
    private static final Pattern TAG = Pattern.compile("\\{(item|recipe|galactic|bg):([^}]*)}");
    private static final ResourceLocation GALACTIC_FONT = new ResourceLocation("minecraft", "alt");
    private static final String GALACTIC_LETTERS = "abcdefghijklmnopqrstuvwxyz";
    /**
     * The 30 by 36 texture is stretched six times to fill this 180 by 216 page.
     */
    private static final int PAGE_W = 180, PAGE_H = 216;
    private static final int TEXTURE_W = 30, TEXTURE_H = 36;
    private static final ResourceLocation TEXT_FONT = new ResourceLocation("minecraft", "default");
    private static final Look PAGE_LOOK = new Look(0x353535, false, false, 24, 24, 24, 24);
    /** Undergarden books override by id prefix; others use PAGE_LOOK. */
    private static final Map<String, Look> LOOKS = Map.of(
            "undergarden_tablet", new Look(0xAECBA7, true, true, 28, 54, 28, 60));
    private static final int RECIPE_HEIGHT = 58;
    /** Page shown when no texture of its own is found. */
    private static final ResourceLocation PLACEHOLDER =
            new ResourceLocation("abyssal_ascent", "textures/gui/lore/placeholder.png");

    /**
     * With START_OPACITY at 1, the opacity formula in render gives 1 for every fade value, so only
     * the scale animates.
     */
    public static final float START_SCALE = 0.90f, START_OPACITY = 1f;
    private static final long FADE_MILLIS = 180;

    private sealed interface Block permits Text, Icon, Grid {}
    private record Text(List<FormattedCharSequence> lines) implements Block {}
    private record Icon(ItemStack stack) implements Block {}
    private record Grid(Recipe<?> recipe) implements Block {}
    private record Hit(ItemStack stack, int x, int y) {}

    private record Look(int colour, boolean bold, boolean centred,
                        int left, int top, int right, int bottom) {}

    private final ResourceLocation item;
    private final Random random = new Random();
    private final List<Block> blocks = new ArrayList<>();
    /** Styled pieces of the current paragraph; item and recipe tags flush it. */
    private final List<MutableComponent> paragraph = new ArrayList<>();
    private final List<Hit> hits = new ArrayList<>();
    private ResourceLocation background;
    private final Look look;
    private long openedAt;
    private ResourceLocation texture;
    private boolean looked;

    private LorePageScreen(ResourceLocation item) {
        super(Component.m_237115_("item." + item.m_135827_() + "." + item.m_135815_()));
        this.item = item;
        this.look = LOOKS.entrySet().stream()
                .filter(entry -> item.m_135815_().startsWith(entry.getKey()))
                .map(Map.Entry::getValue).findFirst().orElse(PAGE_LOOK);
    }

    public static void open(ResourceLocation item) {
        Minecraft.m_91087_().m_91152_(new LorePageScreen(item));
    }

    @Override
    protected void m_7856_() {
        // openedAt is set only once, so a repeated init, as on a resize, rebuilds the blocks
        // without restarting the fade.
        if (openedAt == 0) openedAt = System.nanoTime();
        blocks.clear();
        paragraph.clear();
        String raw = Component.m_237115_("lore."
                + item.m_135827_() + "." + item.m_135815_()).getString();
        Matcher matcher = TAG.matcher(raw);
        int last = 0;
        while (matcher.find()) {
            addText(raw.substring(last, matcher.start()));
            // Galactic and bg tags stay inside the running paragraph; item and recipe tags end it,
            // so their blocks sit between text blocks in source order.
            if (!"galactic".equals(matcher.group(1)) && !"bg".equals(matcher.group(1)))
                flushText();
            addTag(matcher.group(1), matcher.group(2));
            last = matcher.end();
        }
        addText(raw.substring(last));
        flushText();
    }

    private void addText(String text) {
        // Whitespace is dropped only at the start of a paragraph, so text following an item or
        // recipe tag does not begin with spaces.
        if (paragraph.isEmpty()) text = text.stripLeading();
        if (text.isEmpty()) return;
        paragraph.add(Component.m_237113_(text).m_130948_(
                Style.f_131099_.m_131150_(TEXT_FONT).m_131136_(look.bold())));
    }

    /** Reflows the paragraph as one string so wrapping is the font's. */
    private void flushText() {
        if (paragraph.isEmpty()) return;
        MutableComponent whole = Component.m_237119_();
        for (MutableComponent part : paragraph) whole.m_7220_(part);
        paragraph.clear();
        if (whole.getString().isBlank()) return;
        // Lines wrap to the content width, for example 180 - 24 - 24 = 132 pixels with PAGE_LOOK,
        // or 180 - 28 - 28 = 124 for undergarden tablets.
        blocks.add(new Text(f_96547_.m_92923_(whole, PAGE_W - look.left() - look.right())));
    }

    private void addTag(String kind, String value) {
        switch (kind) {
            case "galactic" -> paragraph.add(galactic(parseLength(value)));
            case "bg" -> {
                // For example "{bg:mymod:stone}" points at mymod:textures/gui/lore/stone.png;
                // pageTexture only uses it if the resource exists.
                ResourceLocation id = new ResourceLocation(value);
                background = new ResourceLocation(id.m_135827_(),
                        "textures/gui/lore/" + id.m_135815_() + ".png");
            }
            case "item" -> {
                Item found = ForgeRegistries.ITEMS.getValue(new ResourceLocation(value));
                if (found != null) blocks.add(new Icon(new ItemStack(found)));
            }
            case "recipe" -> {
                ClientLevel level = Minecraft.m_91087_().f_91073_;
                // Recipes are looked up in the client level's recipe manager, so with no level
                // loaded the tag adds nothing.
                if (level != null)
                    level.m_7465_().m_44043_(new ResourceLocation(value))
                            .ifPresent(recipe -> blocks.add(new Grid(recipe)));
            }
            default -> {}
        }
    }

    private static int parseLength(String value) {
        // The count is clamped to 1 through 200: "12" gives 12, "500" gives 200, "0" gives 1, and
        // text that is not a number gives 8.
        try { return Math.max(1, Math.min(200, Integer.parseInt(value.trim()))); }
        catch (NumberFormatException e) { return 8; }
    }

    private MutableComponent galactic(int length) {
        // The letters are drawn from the screen's Random on each init, so the gibberish changes
        // whenever the page is rebuilt.
        StringBuilder gibberish = new StringBuilder();
        for (int i = 0; i < length; i++)
            gibberish.append(GALACTIC_LETTERS.charAt(random.nextInt(GALACTIC_LETTERS.length())));
        return Component.m_237113_(gibberish.toString())
                .m_130948_(Style.f_131099_.m_131150_(GALACTIC_FONT));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        float fade = fade();
        float opacity = START_OPACITY + (1 - START_OPACITY) * fade;
        int shade = Math.round(opacity * 255);
        // The backdrop is a vertical gradient whose alpha scales with opacity; at opacity 1 it
        // runs from alpha 0xC0 at the top to 0xD0 at the bottom.
        graphics.m_280024_(0, 0, f_96543_, f_96544_,
                (Math.round(opacity * 0xC0) << 24) | 0x101010,
                (Math.round(opacity * 0xD0) << 24) | 0x101010);
        int left = (f_96543_ - PAGE_W) / 2, top = (f_96544_ - PAGE_H) / 2;
        float scale = START_SCALE + (1 - START_SCALE) * fade;
        // Translating to the screen centre, scaling and translating back makes the page grow about
        // the centre, from 0.9 at open to 1 once the fade ends.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_96543_ / 2f, f_96544_ / 2f, 0);
        graphics.m_280168_().m_85841_(scale, scale, 1f);
        graphics.m_280168_().m_252880_(-f_96543_ / 2f, -f_96544_ / 2f, 0);
        drawPage(graphics, left, top, opacity);
        // Hit boxes are rebuilt each frame from the current layout, so clicks and tooltips follow
        // the last rendered frame.
        hits.clear();
        int x = left + look.left(), areaW = PAGE_W - look.left() - look.right();
        int contentH = PAGE_H - look.top() - look.bottom();
        // Centred looks push content down by half the spare height; for example with contentH 130
        // and contentHeight 50 the offset is 40, and overflowing content gets 0.
        int y = top + look.top()
                + (look.centred() ? Math.max(0, (contentH - contentHeight()) / 2) : 0);
        for (Block block : blocks) {
            if (block instanceof Text text) {
                for (FormattedCharSequence line : text.lines()) {
                    int lx = look.centred() ? x + (areaW - f_96547_.m_92724_(line)) / 2 : x;
                    if (shade > 4)
                        graphics.m_280649_(f_96547_, line, lx, y, (shade << 24) | look.colour(), false);
                    y += 10;
                }
                y += 4;
            } else if (block instanceof Icon icon) {
                // The icon appears only once fade passes 0.85, but its hit box is recorded from
                // the first frame.
                if (fade > 0.85f) graphics.m_280480_(icon.stack(), x, y);
                hits.add(new Hit(icon.stack(), x, y));
                y += 20;
            } else if (block instanceof Grid grid) {
                drawRecipe(graphics, grid.recipe(), x, y, shade, fade > 0.85f, look.colour());
                y += RECIPE_HEIGHT;
            }
        }
        graphics.m_280168_().m_85849_();
        // Tooltips are drawn after the pose pop, so they use screen coordinates at the mouse
        // rather than the scaled page transform.
        for (Hit hit : hits)
            if (inside(hit, mouseX, mouseY))
                graphics.m_280153_(f_96547_, hit.stack(), mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private int contentHeight() {
        int height = 0;
        for (Block block : blocks) {
            // Each text line adds 10 and each text block a further 4, matching render; for example
            // a three-line text and an icon give 34 + 20 = 54, minus the final 4, which is 50.
            if (block instanceof Text text) height += text.lines().size() * 10 + 4;
            else if (block instanceof Icon) height += 20;
            else height += RECIPE_HEIGHT;
        }
        return Math.max(0, height - 4);
    }

    private void drawPage(GuiGraphics graphics, int left, int top, float fade) {
        graphics.m_280246_(1f, 1f, 1f, fade);
        // The whole 30 by 36 texture region is drawn into the PAGE_W by PAGE_H area, tinted by the
        // alpha set just before.
        graphics.m_280411_(pageTexture(), left, top,
                PAGE_W, PAGE_H, 0, 0, TEXTURE_W, TEXTURE_H, TEXTURE_W, TEXTURE_H);
        // The shader colour is reset to opaque white so later draws are not tinted.
        graphics.m_280246_(1f, 1f, 1f, 1f);
    }

    /**
     * `{bg:}`, then the entry's own texture, then the one without a numeric
     * suffix, else the placeholder.
     */
    private ResourceLocation pageTexture() {
        // The resource lookups run only on the first call; after that the cached texture, or the
        // placeholder when it is null, is returned.
        if (!looked) {
            String base = item.m_135815_();
            for (ResourceLocation candidate : new ResourceLocation[] {
                    background,
                    new ResourceLocation(item.m_135827_(), "textures/gui/lore/" + base + ".png"),
                    new ResourceLocation(item.m_135827_(), "textures/gui/lore/"
                            + base.replaceAll("_[0-9]+$", "") + ".png") }) {
                if (candidate != null && Minecraft.m_91087_()
                        .m_91098_().m_213713_(candidate).isPresent()) {
                    texture = candidate;
                    break;
                }
            }
            looked = true;
        }
        return texture != null ? texture : PLACEHOLDER;
    }

    private float fade() {
        return openProgress(openedAt);
    }

    /** 0 to 1 over FADE_MILLIS, ease-out. */
    public static float openProgress(long openedAtNanos) {
        // t is the elapsed fraction of 180 ms, capped at 1; the cubic ease-out turns t = 0.5 into
        // 1 - 0.125 = 0.875.
        float t = Math.min(1, (System.nanoTime() - openedAtNanos) / (FADE_MILLIS * 1e6f));
        float eased = 1 - t;
        return 1 - eased * eased * eased;
    }

    /** Vanilla crafting grid: each slot's item cycles its ingredient's options. */
    private void drawRecipe(GuiGraphics graphics, Recipe<?> recipe,
                            int x, int y, int shade, boolean items, int colour) {
        NonNullList<Ingredient> ingredients = recipe.m_7527_();
        // Ingredients are laid out row by row; with a shaped width of 2, index 3 lands in column
        // 1, row 1, at offset (18, 18).
        int perRow = recipe instanceof ShapedRecipe shaped ? shaped.m_44220_() : 3;
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);
            // An empty ingredient draws nothing but still keeps its slot, so later ingredients
            // stay in their grid positions.
            if (ingredient.m_43947_()) continue;
            ItemStack[] alternatives = ingredient.m_43908_();
            // The shown option changes once per second of wall-clock time, in the order the
            // ingredient lists its items.
            ItemStack shown = alternatives[(int) ((System.currentTimeMillis() / 1000) % alternatives.length)];
            int sx = x + (i % perRow) * 18, sy = y + (i / perRow) * 18;
            if (items) graphics.m_280480_(shown, sx, sy);
            hits.add(new Hit(shown, sx, sy));
        }
        if (shade > 4)
            graphics.m_280056_(f_96547_, "->", x + 62, y + 22, (shade << 24) | colour, false);
        // The result is taken using the level's registry access; a recipe block is only added
        // while a level exists.
        ItemStack result = recipe.m_8043_(Minecraft.m_91087_().f_91073_.m_9598_());
        if (items) graphics.m_280480_(result, x + 84, y + 18);
        hits.add(new Hit(result, x + 84, y + 18));
    }

    private static boolean inside(Hit hit, double mouseX, double mouseY) {
        // Each hit is a 16 by 16 item square whose top-left corner is the stored position.
        return mouseX >= hit.x() && mouseX < hit.x() + 16
                && mouseY >= hit.y() && mouseY < hit.y() + 16;
    }

    @Override
    public boolean m_7043_() {
        // Returns false so the game is not paused while the page is open.
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The first hit under the cursor takes the click and opens its recipes through LoreJei
        // when JEI is loaded; without JEI the click is still consumed.
        for (Hit hit : hits) {
            if (inside(hit, mouseX, mouseY)) {
                if (ModList.get().isLoaded("jei")) LoreJei.showRecipes(hit.stack());
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
