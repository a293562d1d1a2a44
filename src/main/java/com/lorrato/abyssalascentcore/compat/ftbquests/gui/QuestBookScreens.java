/*
 * Tells whether a screen belongs to FTB Quests by the class name of what it actually displays.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import net.minecraft.client.gui.screens.Screen;

/** Detects FTB Quests screens. FTB Library shows its GUIs through a {@code ScreenWrapper}, so the
 *  wrapped GUI is checked by package rather than the wrapper itself. */
public final class QuestBookScreens {
    private QuestBookScreens() {}

    /**
     * A prefix test on the fully qualified class name, so classes in this package and in any
     * subpackage match.
     */
    private static final String QUEST_SCREENS = "dev.ftb.mods.ftbquests";

    /** True when {@code screen}, or the screen a {@code ScreenWrapper} shows, is a quest-book screen. */
    public static boolean isQuestBook(Screen screen) {
        // Unwraps one level only. A null from getGui() yields false rather than an exception.
        Object shown = screen instanceof ScreenWrapper wrapper ? wrapper.getGui() : screen;
        return shown != null && shown.getClass().getName().startsWith(QUEST_SCREENS);
    }
}
