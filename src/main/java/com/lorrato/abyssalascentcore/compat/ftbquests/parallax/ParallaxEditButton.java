/*
 * A tab button that names itself after the open chapter's parallax set and, when clicked, opens
 * ParallaxEditor for that chapter. Both methods resolve the chapter from the owning QuestScreen
 * through QuestStackView on every call, so they always follow the chapter the screen is showing.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.client.gui.quests.TabButton;

import net.minecraft.network.chat.Component;

/**
 * A tab button that opens the parallax editor for the open chapter.
 */
public class ParallaxEditButton extends TabButton {
    public ParallaxEditButton(Panel panel) {
        super(panel, Component.m_237115_("abyssalascentcore.parallax.edit"), Icons.COLOR_RGB);
    }

    @Override
    public Component getTitle() {
        // A chapter without a set keeps the generic edit label given in the constructor.
        ParallaxSets.SetSpec set = ParallaxSets.forChapter(QuestStackView.parallaxChapter((QuestScreen) (Object) getGui()));
        return set == null ? super.getTitle() : Component.m_237115_(set.titleKey());
    }

    @Override
    public void onClicked(MouseButton button) {
        // The click sound plays even when no chapter resolves and nothing opens.
        playClickSound();
        String chapter = QuestStackView.parallaxChapter((QuestScreen) (Object) getGui());
        if (chapter != null) {
            ParallaxEditor.open(chapter);
        }
    }
}
