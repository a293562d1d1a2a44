// Stand-in for FTB Library's Button: a titled widget with an icon that reacts to clicks.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import net.minecraft.network.chat.Component;

public abstract class Button extends Widget {
    protected Component title;
    protected Icon icon;

    public Button(Panel panel, Component title, Icon icon) {
        super(panel);
        this.title = title;
        this.icon = icon;
        setWidth(16);
        setHeight(16);
    }

    public Button(Panel panel) {
        this(panel, Component.m_237119_(), null);
    }

    @Override
    public Component getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    public abstract void onClicked(MouseButton button);

    @Override
    public boolean mousePressed(MouseButton button) {
        // A press over the button always reaches onClicked in this stub, while FTB Library's
        // Button skips onClicked when the button's widget type is disabled.
        if (isMouseOver()) {
            onClicked(button);
            return true;
        }
        return false;
    }
}
