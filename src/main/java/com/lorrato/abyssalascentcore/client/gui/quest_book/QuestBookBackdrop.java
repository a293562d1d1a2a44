/*
 * Shares a frame counter, advanced only by hidesWorld, together with a covered screen and the
 * frame it was marked at. covered stamps both, and hidesWorld compares the screen open now against
 * them, so hidesWorld must run once per frame for the lapse to count frames.
 */
package com.lorrato.abyssalascentcore.client.gui.quest_book;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Remembers the screen that was open when a quest book screen covered it, so
 * the world can stay hidden for the few frames while one screen replaces
 * another.
 */
public final class QuestBookBackdrop {

    /**
     * How many frames after {@link #covered()} the covered screen still hides
     * the world.
     */
    private static final int LAPSE = 2;

    private static Screen coveredScreen;
    /**
     * Starts far in the past so nothing counts as recent before covered runs, while the shift
     * keeps frame - coveredFrame from overflowing.
     */
    private static long coveredFrame = Long.MIN_VALUE >> 1;
    private static long frame;

    private QuestBookBackdrop() {}

    /**
     * Marks the screen open now as covered, as of the current frame.
     */
    public static void covered() {
        coveredScreen = Minecraft.m_91087_().f_91080_;
        coveredFrame = frame;
    }

    /**
     * Advances to the next frame and tells whether the open screen is the
     * covered one, marked no more than {@link #LAPSE} frames ago.
     */
    public static boolean hidesWorld() {
        frame++;
        Screen open = Minecraft.m_91087_().f_91080_;
        // A screen marked at frame 10 hides the world on frames 11 and 12 and stops at 13.
        return open != null && open == coveredScreen && frame - coveredFrame <= LAPSE;
    }
}
