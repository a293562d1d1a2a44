/*
 * Times quest book screens from Forge's screen render events. The Pre handler opens a SCREEN span;
 * the Post handler closes it, ends the profiler's frame, records the gap since the previous Post
 * into a one-second deque, and draws the overlay from that deque. set() clears this state and the
 * profiler's, so each toggle starts a new reading.
 */
package com.lorrato.abyssalascentcore.client.gui.quest_book;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestBookScreens;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Developer overlay showing the frame rate and frame times while a quest book
 * screen is drawn. Each frame also feeds {@link QuestBookProfiler}.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class QuestBookFps {

    /**
     * Checked once at class load, so QuestBookScreens is consulted only when FTB Quests is
     * present.
     */
    private static final boolean FTB_QUESTS = ModList.get().isLoaded("ftbquests");

    /**
     * The averaged window in nanoseconds; older frames drop out of it.
     */
    private static final long WINDOW = 1_000_000_000L;
    private static final int BACKGROUND = 0x90000000;
    private static final int TEXT = 0xFFFFFF;

    private static boolean on;
    /**
     * Each entry is {time recorded, gap since the previous frame}, both in nanoseconds, oldest
     * first.
     */
    private static final ArrayDeque<long[]> FRAMES = new ArrayDeque<>();
    /**
     * End time of the previous quest book frame; zero when no reading is running.
     */
    private static long last;
    private static long screenStart;

    private QuestBookFps() {}

    /**
     * Whether the overlay is shown.
     */
    public static boolean on() {
        return on;
    }

    /**
     * Shows or hides it, starting a fresh reading either way.
     */
    public static void set(boolean value) {
        on = value;
        FRAMES.clear();
        last = 0;
        QuestBookProfiler.reset();
    }

    private static boolean questBook(Screen screen) {
        return FTB_QUESTS && QuestBookScreens.isQuestBook(screen);
    }

    @SubscribeEvent
    public static void onScreenDrawing(ScreenEvent.Render.Pre event) {
        if (on && questBook(event.getScreen())) {
            screenStart = QuestBookProfiler.start();
        }
    }

    @SubscribeEvent
    public static void onScreenDrawn(ScreenEvent.Render.Post event) {
        if (!on || !questBook(event.getScreen())) {
            return;
        }
        QuestBookProfiler.stop(QuestBookProfiler.Section.SCREEN, screenStart);
        // Reset so that a Post without a matching Pre adds no span.
        screenStart = 0;
        QuestBookProfiler.frameEnd();
        long now = System.nanoTime();
        // A gap of a second or more, such as after time spent away from the quest book, is left
        // out so it does not skew the average.
        if (last != 0 && now - last < WINDOW) {
            FRAMES.addLast(new long[] {now, now - last});
        }
        last = now;
        // Drops entries recorded more than WINDOW before now.
        while (!FRAMES.isEmpty() && now - FRAMES.peekFirst()[0] > WINDOW) {
            FRAMES.removeFirst();
        }
        draw(event.getGuiGraphics());
    }

    private static void draw(GuiGraphics graphics) {
        long total = 0;
        long worst = 0;
        for (long[] frame : FRAMES) {
            total += frame[1];
            worst = Math.max(worst, frame[1]);
        }
        // Average gap in milliseconds; for example, 60 frames totalling 1e9 ns give 16.7.
        double average = FRAMES.isEmpty() ? 0 : (double) total / FRAMES.size() / 1_000_000;
        Component text = Component.m_237110_("message.abyssalascentcore.qbfps.overlay",
                Minecraft.m_91087_().m_260875_(),
                String.format("%.1f", average),
                String.format("%.1f", worst / 1_000_000.0));

        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280168_().m_85836_();
        // Draw above the screen's own contents.
        graphics.m_280168_().m_252880_(0, 0, 500);
        // The box runs from x 2 to the text width plus 6, leaving 2 pixels on each side of text
        // drawn at x 4.
        graphics.m_280509_(2, 2, 6 + font.m_92852_(text), 15, BACKGROUND);
        graphics.m_280614_(font, text, 4, 4, TEXT, false);
        graphics.m_280168_().m_85849_();
    }
}
