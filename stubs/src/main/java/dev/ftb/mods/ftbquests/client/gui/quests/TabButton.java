// Stand-in for FTB Quests' TabButton: an icon button in the book's side panels.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import net.minecraft.network.chat.Component;

public class TabButton extends Button {
    public TabButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
    }

    @Override
    public void onClicked(MouseButton button) {
    }
}
