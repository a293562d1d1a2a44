// Stand-in for FTB Quests' QuestPositionableButton: a button placed by its position on the chapter page.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import net.minecraft.network.chat.Component;

public abstract class QuestPositionableButton extends Button {
    protected QuestPositionableButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
    }

    public abstract Position getPosition();

    public record Position(double x, double y, double w, double h) {}
}
