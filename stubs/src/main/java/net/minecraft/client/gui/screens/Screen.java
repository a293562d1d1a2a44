// Stand-in for Minecraft's Screen: a titled GUI screen holding its widgets; drawing goes through GuiGraphics.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements GuiEventListener, Renderable {
    protected final Component f_96539_;
    public Minecraft f_96541_;
    public Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private boolean focused;

    protected Screen(Component title) { this.f_96539_ = title; }

    /**
     * Sets the screen up for the given client and size, then builds its widgets between Forge's
     * ScreenEvent.Init.Pre and Post (a cancelled Pre skips the screen's own widgets).
     */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addFromEvent, this::removeFromEvent))) {
            m_7856_();
        }
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addFromEvent, this::removeFromEvent));
    }

    private void addFromEvent(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) renderables.add(renderable);
        children.add(listener);
    }

    private void removeFromEvent(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) renderables.remove(renderable);
        children.remove(listener);
    }

    protected void m_7856_() {}

    protected void m_232761_() {
        m_169413_();
        m_7856_();
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T m_7787_(T listener) {
        children.add(listener);
        return listener;
    }

    protected void m_169413_() {
        children.clear();
        renderables.clear();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing and posts no event, unlike Minecraft, whose screen fills its background and
     * posts ScreenEvent.BackgroundRendered.
     */
    public void m_280273_(GuiGraphics graphics) {}

    public void m_86600_() {}

    public void m_7861_() {}

    public void m_7379_() { f_96541_.m_91152_(null); }

    public boolean m_7043_() { return true; }

    public net.minecraft.sounds.Music m_278176_() { return null; }

    /** Keys held down, as GLFW key codes; the host presses and releases them. */
    public static final java.util.Set<Integer> HELD_KEYS = new java.util.HashSet<>();

    /**
     * Reads HELD_KEYS, which the host fills, instead of the window's live key state as Minecraft
     * does.
     */
    public static boolean m_96638_() { return HELD_KEYS.contains(340) || HELD_KEYS.contains(344); }

    public static boolean m_96637_() { return HELD_KEYS.contains(341) || HELD_KEYS.contains(345); }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Stops at the first child that takes the click; Minecraft also focuses that child and
        // starts dragging for button 0.
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Every child is asked in order; Minecraft ends dragging and asks only the child under the
        // mouse.
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_6348_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Every child is asked; Minecraft passes a drag only to the focused child while dragging
        // with button 0.
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_7979_(mouseX, mouseY, button, dragX, dragY)) return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    @Override public void m_93692_(boolean focused) { this.focused = focused; }
    @Override public boolean m_93696_() { return focused; }
}
