/*
 * Keeps one revealed quest id and a preview flag in static volatile fields. show and clear write
 * them, and visible and dimmed read them. visible also records whether the revealed quest would
 * really be shown, so dimmed can mark it for drawing at HIDDEN_OPACITY. A reveal lasts until
 * clear() is called.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

/** Client-side state that lets one quest show in the book even before its gates are met, drawn
 *  dimmed while it would otherwise be hidden; plus a client-only preview mode showing every quest. */
public final class QuestReveal {
    private QuestReveal() {}

    /** Opacity for a revealed quest that would otherwise be hidden. */
    public static final float HIDDEN_OPACITY = 0.5F;

    /**
     * show() writes set last, so a reader that sees set true also sees the new shown value.
     * clear() leaves shown as it is, and every reader ignores shown while set is false.
     */
    private static volatile boolean set;
    private static volatile long shown;
    /**
     * Written by visible(): it becomes true when the revealed quest is checked with really false.
     */
    private static volatile boolean hidden;
    private static volatile boolean previewAll;

    /** Reveal {@code quest} until the reveal is cleared. */
    public static void show(long quest) {
        shown = quest;
        hidden = false;
        set = true;
    }

    /** Drop the standing reveal. */
    public static void clear() {
        set = false;
        hidden = false;
    }

    /** Whether a reveal is standing. */
    public static boolean active() {
        return set;
    }

    /** The revealed quest, 0 when there is none. */
    public static long shownQuest() {
        return set ? shown : 0L;
    }

    /** Turns the client-only whole-book preview mode, in which every quest shows, on or off. */
    public static void previewAll(boolean on) {
        previewAll = on;
    }

    /** Whether the client-only whole-book preview mode is active. */
    public static boolean previewAll() {
        return previewAll;
    }

    /**
     * Whether {@code quest} shows: always in the client-side preview mode, always when it is the
     * revealed quest (noting whether it would really be visible, for dimming), otherwise
     * {@code really}.
     */
    public static boolean visible(long quest, boolean really, boolean serverSide) {
        // Preview never overrides server-side checks, so it changes only what this client
        // displays.
        if (previewAll && !serverSide) return true;
        if (set && quest == shown) {
            // dimmed() follows the latest visible() call for this quest. For example, a call with
            // really false keeps it dimmed until a later call with really true, a new show() or a
            // clear().
            hidden = !really;
            return true;
        }
        return really;
    }

    /** Whether {@code quest} is the revealed quest and would be hidden without the reveal. */
    public static boolean dimmed(long quest) {
        return set && hidden && quest == shown;
    }
}
