// Stand-in for FTB Quests' OtherButtonsPanelBottom: the column of extra buttons at the book's bottom right.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Widget;

public class OtherButtonsPanelBottom extends Panel {
    public OtherButtonsPanelBottom(Panel panel) {
        super(panel);
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
        int y = 0;
        for (Widget widget : getWidgets()) {
            widget.setPosAndSize(0, y, width, 20);
            y += 20;
        }
    }
}
