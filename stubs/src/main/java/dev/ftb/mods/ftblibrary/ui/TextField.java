// Stand-in for FTB Library's TextField: a widget showing a piece of text.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.network.chat.Component;

public class TextField extends Widget {
    private Component text = Component.m_237119_();

    public TextField(Panel panel) {
        super(panel);
    }

    public TextField setText(Component text) {
        this.text = text;
        return this;
    }

    public Component getText() {
        return text;
    }

    @Override
    public Component getTitle() {
        return text;
    }
}
