// Stand-in for Minecraft's AbstractWidget: a positioned, sized GUI element with a message.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected static final ResourceLocation f_93617_ = new ResourceLocation("textures/gui/widgets.png");
    protected int f_93618_;
    protected int f_93619_;
    private int x;
    private int y;
    private Component message;
    protected boolean f_93622_;
    public boolean f_93623_ = true;
    public boolean f_93624_ = true;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        // Minecraft's widget also refreshes its tooltip after drawing, so the tooltip set through
        // m_257544_ is never shown in this stub.
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    protected abstract void m_168797_(NarrationElementOutput narration);

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public void m_264152_(int x, int y) { this.x = x; this.y = y; }
    public int m_5711_() { return f_93618_; }
    public int m_93694_() { return f_93619_; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    public boolean m_274382_() { return f_93622_; }
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    public void m_5716_(double mouseX, double mouseY) {}
    public void m_7691_(double mouseX, double mouseY) {}
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {}

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0 || !m_5953_(mouseX, mouseY)) return false;
        // Minecraft plays the button click sound before calling m_5716_, and this stub plays none.
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        m_7691_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0 || !f_93623_ || !f_93624_) return false;
        m_7212_(mouseX, mouseY, dragX, dragY);
        return true;
    }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }
}
