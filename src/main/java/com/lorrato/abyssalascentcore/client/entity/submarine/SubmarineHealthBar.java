/*
 * Draws the hull bar centred above the hotbar while the local player rides a submarine, with a
 * percentage label on it and a battery icon beside it. setHealth stores the real fraction, and
 * each render call eases the displayed fraction toward it. It then draws the empty sprite and
 * reveals the full sprite row by row up to the eased value, adding the text and battery inside the
 * same scaled pose. render reads ForgeGui's tracked left/right heights to place itself and then
 * raises them, so it must run before any overlay meant to sit above it.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarinePower;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class SubmarineHealthBar {

    private static final ResourceLocation FULL = new ResourceLocation("abyssal_ascent", "textures/gui/submarine_bar_full.png");
    private static final ResourceLocation EMPTY = new ResourceLocation("abyssal_ascent", "textures/gui/submarine_bar_empty.png");
    /**
     * Size of both bar textures; the blits pass it as both draw size and texture size, so the
     * textures are sampled 1:1.
     */
    private static final int WIDTH = 64;
    private static final int HEIGHT = 8;
    // Interior span: the outline's two vertical edges sit at the sprite's 0 and 63.
    private static final int INSIDE_FROM = 1;
    private static final int INSIDE_TO = 62;
    // Per pixel-row offset of the fill's right edge (row y ends at fill + EDGE[y]).
    private static final int[] EDGE = { 0, 0, 1, 0, 1, 0, -1, 0 };
    private static final int BAR_SCALE = 2;
    private static final int GAP = 2;
    // Ease rate: the bar's displayed fraction follows the real health by this much per frame.
    private static final float EASE = 0.15f;
    /**
     * Denominator shown in the durability text; the numerator is the health fraction times 100, so
     * 0.734 reads as 73 of 100.
     */
    private static final int DURABILITY = 100;
    private static final float TEXT_SCALE = 0.375f;
    private static final ResourceLocation[] BATTERY = {
            new ResourceLocation("abyssal_ascent", "textures/gui/submarine_battery_0.png"),
            new ResourceLocation("abyssal_ascent", "textures/gui/submarine_battery_1.png"),
            new ResourceLocation("abyssal_ascent", "textures/gui/submarine_battery_2.png"),
            new ResourceLocation("abyssal_ascent", "textures/gui/submarine_battery_3.png"),
            new ResourceLocation("abyssal_ascent", "textures/gui/submarine_battery_4.png"),
            new ResourceLocation("abyssal_ascent", "textures/gui/submarine_battery_5.png") };
    /**
     * Battery icon edge in unscaled pixels; it sits BATTERY_GAP to the right of the bar inside the
     * same scaled pose.
     */
    private static final int BATTERY_SIZE = 8;
    private static final int BATTERY_GAP = 2;

    // Latest hull health fraction, set through setHealth(); volatile as it may be written from another thread.
    private static volatile float health = 1.0f;
    // Smoothed display value, advanced toward health each frame.
    private static float shown = 1.0f;

    private SubmarineHealthBar() {}

    /**
     * No clamping: the value goes as given into the easing, the fill math and the text.
     */
    public static void setHealth(float fraction) {
        health = fraction;
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Nothing is drawn without a player or under the options and player states tested here;
        // unlike leaving a submarine, these early exits keep the eased value.
        if (player == null || minecraft.f_91066_.f_92062_ || player.m_5833_()) {
            return;
        }
        Entity vehicle = player.m_20202_();
        if (vehicle == null || !SubmarineFloodlights.isSubmarine(vehicle)) {
            // Resetting both to full makes the next boarding start from a full bar instead of
            // easing from a stale value.
            health = 1.0f;
            shown = 1.0f;
            return;
        }

        // Damping: advance the displayed fraction a fraction of the way to the real value.
        shown += (health - shown) * EASE;
        // Snaps once within 0.002 so the ease does not creep forever; e.g. health 0.5 and shown
        // 1.0 give 0.925, then about 0.861, and so on until the gap drops under 0.002.
        if (Math.abs(health - shown) < 0.002f) {
            shown = health;
        }

        // Stack above the other HUD overlays using ForgeGui's per-side tracked heights.
        int offset = Math.max(gui.leftHeight, gui.rightHeight);
        // (64 + 2 + 8) * 2 = 148 screen pixels across bar, gap and battery, used to centre the
        // group: startX = screenWidth / 2 - 74.
        int barWidth = (WIDTH + BATTERY_GAP + BATTERY_SIZE) * BAR_SCALE;
        // Height of the scaled bar in screen pixels.
        int groupHeight = HEIGHT * BAR_SCALE;
        int startX = screenWidth / 2 - barWidth / 2;
        // With HEIGHT 8 and groupHeight 16 this lifts the bar 8 extra pixels; e.g. an offset of 39
        // puts its top at screenHeight - 47.
        int startY = screenHeight - offset - (groupHeight - HEIGHT);

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(startX, startY, 0);
        graphics.m_280168_().m_85841_(BAR_SCALE, BAR_SCALE, 1f);
        int x = 0;
        int y = 0;
        // Empty outline, then the full fill over it.
        graphics.m_280163_(EMPTY, x, y, 0.0F, 0.0F, WIDTH, HEIGHT, WIDTH, HEIGHT);
        // Near-full values draw the whole sprite in one blit; zero or negative values leave only
        // the empty sprite.
        if (shown >= 0.999f) {
            graphics.m_280163_(FULL, x, y, 0.0F, 0.0F, WIDTH, HEIGHT, WIDTH, HEIGHT);
        } else if (shown > 0f) {
            // Reveal the full sprite over the empty one per row up to the fill line, whose right
            // end is shifted per row by EDGE.
            int fill = INSIDE_FROM + Math.round(shown * INSIDE_TO);
            // Only rows 1 to 6 are revealed, so the top and bottom rows always come from the empty
            // sprite; e.g. shown 0.5 gives fill 32, so row 2 ends at 33 and row 6 at 31.
            for (int row = INSIDE_FROM; row <= HEIGHT - 2; row++) {
                // Clamped to the sprite width, and rows whose end falls to 0 are skipped.
                int right = Math.max(0, Math.min(WIDTH, fill + EDGE[row]));
                if (right > 0) {
                    graphics.m_280163_(FULL, x, y + row, 0.0F, row, right, 1, WIDTH, HEIGHT);
                }
            }
        }
        // Text and battery share the bar's pose, so they scale and move with it.
        durability(graphics, minecraft.f_91062_, x, y);
        battery(graphics, vehicle, x + WIDTH + BATTERY_GAP, y);
        graphics.m_280168_().m_85849_();

        // Raise the tracked heights so the overlays drawn after this one clear the bar.
        int used = groupHeight + GAP;
        // used = 16 + 2 = 18, so both sides move up by the bar plus a 2-pixel gap, measured from
        // whichever side was taller.
        gui.leftHeight = offset + used;
        gui.rightHeight = offset + used;
    }

    /**
     * Prints the raw health, not the eased value, so the number changes at once while the bar
     * slides. It is centred on the bar by translating to the sprite centre, scaling to 0.375, then
     * shifting left by half the text width and up by 3.
     */
    private static void durability(GuiGraphics graphics, Font font, int x, int y) {
        Component text = Component.m_237110_("hud.abyssalascentcore.submarine.durability",
                new Object[] { Math.round(health * 100f), DURABILITY });
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + WIDTH / 2.0f, y + HEIGHT / 2.0f, 0);
        graphics.m_280168_().m_85841_(TEXT_SCALE, TEXT_SCALE, 1f);
        graphics.m_280614_(font, text, -font.m_92852_(text) / 2, -3, 0xFFFFFF, true);
        graphics.m_280168_().m_85849_();
    }

    private static void battery(GuiGraphics graphics, Entity submarine, int x, int y) {
        float fraction = SubmarinePower.fraction(submarine);
        // Five charge frames above the empty one; fraction 0.01 gives ceil(0.05) = 1, 0.5 gives
        // ceil(2.5) = 3, 1.0 gives 5, and anything over 1 clamps to 5.
        int shares = BATTERY.length - 1;
        // Drained reads empty; any charge — however small — rounds up to at least the first bar.
        int frame = fraction <= 0f ? 0 : Math.max(1, Math.min(shares, (int) Math.ceil(fraction * shares)));
        graphics.m_280163_(BATTERY[frame], x, y, 0.0F, 0.0F, BATTERY_SIZE, BATTERY_SIZE, BATTERY_SIZE, BATTERY_SIZE);
    }
}
