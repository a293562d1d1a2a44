// Stand-in for FTB Library's Widget: a positioned, sized element inside a panel.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Widget {
    public Panel parent;
    public int posX;
    public int posY;
    public int width;
    public int height;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public Panel getParent() {
        return parent;
    }

    public BaseScreen getGui() {
        return parent == null ? null : parent.getGui();
    }

    public int getX() {
        return parent == null ? posX : parent.getX() + posX;
    }

    public int getY() {
        return parent == null ? posY : parent.getY() + posY;
    }

    public void setX(int x) { posX = x; }
    public void setY(int y) { posY = y; }
    public void setWidth(int w) { width = Math.max(w, 0); }
    public void setHeight(int h) { height = Math.max(h, 0); }

    public Widget setPos(int x, int y) {
        setX(x);
        setY(y);
        return this;
    }

    public Widget setPosAndSize(int x, int y, int w, int h) {
        setX(x);
        setY(y);
        setWidth(w);
        setHeight(h);
        return this;
    }

    public Component getTitle() {
        return Component.m_237119_();
    }

    public boolean isMouseOver() {
        BaseScreen gui = getGui();
        if (gui == null) return false;
        int mx = gui.getMouseX();
        int my = gui.getMouseY();
        int x = getX();
        int y = getY();
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public boolean mousePressed(MouseButton button) {
        return false;
    }

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    /**
     * This stub's body is empty and plays nothing, unlike FTB Library, where this plays the button
     * click sound.
     */
    public void playClickSound() {
    }

    private static boolean shiftDown;
    private static boolean ctrlDown;

    /** The host's keyboard state, as last reported. */
    public static void setModifierKeys(boolean shift, boolean ctrl) {
        shiftDown = shift;
        ctrlDown = ctrl;
    }

    /**
     * This stub returns only what setModifierKeys last stored, false before any call, whereas FTB
     * Library reads the live shift state from Minecraft's Screen.
     */
    public static boolean isShiftKeyDown() {
        return shiftDown;
    }

    public static boolean isCtrlKeyDown() {
        return ctrlDown;
    }
}
