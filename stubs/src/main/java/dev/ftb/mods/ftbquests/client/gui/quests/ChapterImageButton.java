// Stand-in for FTB Quests' ChapterImageButton: a chapter image on the page.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import net.minecraft.network.chat.Component;

public class ChapterImageButton extends QuestPositionableButton {
    private final ChapterImage chapterImage;

    public ChapterImageButton(Panel panel, ChapterImage chapterImage) {
        super(panel, Component.m_237119_(), null);
        this.chapterImage = chapterImage;
    }

    @Override
    public Position getPosition() {
        return new Position(chapterImage.getX(), chapterImage.getY(), chapterImage.getWidth(), chapterImage.getHeight());
    }

    @Override
    public void onClicked(MouseButton button) {
        if (getGui() instanceof QuestScreen screen) screen.imageClicked(chapterImage);
    }
}
