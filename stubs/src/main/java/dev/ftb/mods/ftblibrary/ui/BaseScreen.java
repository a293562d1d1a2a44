// Stand-in for FTB Library's BaseScreen: the root panel of an FTB GUI, shown through a ScreenWrapper.
package dev.ftb.mods.ftblibrary.ui;

import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public abstract class BaseScreen extends Panel {
    private int mouseX;
    private int mouseY;
    private Panel contextMenu;

    public BaseScreen() {
        super(null);
    }

    @Override
    public BaseScreen getGui() {
        return this;
    }

    @Override
    public void alignWidgets() {
    }

    public int getMouseX() { return mouseX; }
    public int getMouseY() { return mouseY; }

    public void updateMouseOver(int mouseX, int mouseY) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public Optional<Panel> getContextMenu() {
        return Optional.ofNullable(contextMenu);
    }

    public void openContextMenu(Panel menu) {
        contextMenu = menu;
    }

    public void closeContextMenu() {
        contextMenu = null;
    }

    public boolean onInit() {
        return true;
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    public void onClosed() {
    }

    public void openGui() {
        onInit();
        refreshWidgets();
        Minecraft.m_91087_().m_91152_(new ScreenWrapper(this));
    }

    /**
     * This stub sets the Minecraft screen to null outright, unlike FTB Library's BaseScreen, which
     * returns to the screen that was open before this one where there was one.
     */
    public void closeGui() {
        onClosed();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ScreenWrapper wrapper && wrapper.getGui() == this) mc.m_91152_(null);
    }
}
