// Stand-in for Minecraft's EditBox: a single-line text field.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94186_(boolean editable) { this.editable = editable; }
    public void m_94194_(boolean visible) { this.f_93624_ = visible; }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Records only the raw value, unlike Minecraft's EditBox, which also draws the cursor and,
        // when bordered, a frame.
        graphics.drawn.add(value);
    }

    @Override
    protected void m_168797_(NarrationElementOutput narration) {}
}
