/*
 * Draws the depth bar at the right edge of the screen while the local player stands in a layer of
 * the client's dimension stack. The bar spans the whole stack, top to bottom, with a tick at each
 * layer boundary. The player's own marker sits where DimensionStack.distanceFromTop puts them,
 * with the depth in blocks beside it; other players in the client's levels are drawn as dots when
 * LocatorConfig.showPlayers allows. A stack of fewer than two layers, or a player outside it,
 * draws nothing. With a screen open the bar is drawn through HudUnderScreens, so the screen's
 * scaling does not move it.
 */
package com.lorrato.abyssalascentcore.client.gui.depth_bar;

import com.lorrato.abyssalascentcore.client.gui.hud.HudUnderScreens;
import com.lorrato.abyssalascentcore.config.stack.LocatorConfig;
import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.fml.ModList;

import qouteall.imm_ptl.core.ClientWorldLoader;

public final class DepthBar {

    // bar size in gui pixels, and its gap from the right edge
    private static final int WIDTH = 4;
    private static final int HEIGHT = 120;
    private static final int MARGIN = 6;
    private static final int BACKGROUND = 0x80000000;
    private static final int FILLED = 0xA0206080;
    private static final int BOUNDARY = 0xFFA0C0D0;
    private static final int OWN = 0xFFFFFFFF;
    private static final int OTHER = 0xFF40E0FF;

    private DepthBar() {}

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        List<DimensionStack.Entry> stack = DimensionStack.clientStack();
        if (stack.size() < 2) {
            return;
        }
        double depth = DimensionStack.distanceFromTop(stack, player.m_9236_().m_46472_().m_135782_(), player.m_20186_());
        if (Double.isNaN(depth)) {
            return;
        }
        if (HudUnderScreens.unscaled()) {
            HudUnderScreens.draw(graphics, () -> draw(minecraft, player, graphics, stack, depth, screenWidth, screenHeight));
        } else {
            draw(minecraft, player, graphics, stack, depth, screenWidth, screenHeight);
        }
    }

    private static void draw(Minecraft minecraft, LocalPlayer player, GuiGraphics graphics,
                             List<DimensionStack.Entry> stack, double depth, int screenWidth, int screenHeight) {
        double total = 0;
        for (DimensionStack.Entry entry : stack) {
            total += entry.height();
        }
        if (total <= 0) {
            return;
        }
        int right = screenWidth - MARGIN;
        int left = right - WIDTH;
        int top = (screenHeight - HEIGHT) / 2;
        graphics.m_280509_(left, top, right, top + HEIGHT, BACKGROUND);
        int own = top + offset(depth, total);
        // the part of the stack above the player is filled in
        graphics.m_280509_(left, top, right, own, FILLED);

        // a tick where each layer ends and the next begins
        double above = 0;
        for (int i = 0; i < stack.size() - 1; i++) {
            above += stack.get(i).height();
            int y = top + offset(above, total);
            graphics.m_280509_(left - 1, y, right + 1, y + 1, BOUNDARY);
        }

        if (LocatorConfig.showPlayers()) {
            for (Player other : others(minecraft, player)) {
                double at = DimensionStack.distanceFromTop(stack, other.m_9236_().m_46472_().m_135782_(), other.m_20186_());
                if (!Double.isNaN(at)) {
                    int y = top + offset(at, total);
                    graphics.m_280509_(left - 2, y - 1, left, y + 1, OTHER);
                }
            }
        }

        graphics.m_280509_(left - 3, own - 1, right + 1, own + 2, OWN);
        Font font = minecraft.f_91062_;
        Component text = Component.m_237110_("hud.abyssalascentcore.depth_bar.depth",
                new Object[] { Math.round(depth) });
        graphics.m_280614_(font, text, left - 5 - font.m_92852_(text), own - 4, OWN, true);
    }

    // rows from the top of the bar for a depth, kept on the bar
    private static int offset(double depth, double total) {
        return (int) Math.round(Math.max(0, Math.min(1, depth / total)) * HEIGHT);
    }

    // the other players of every level the client holds
    private static Set<Player> others(Minecraft minecraft, LocalPlayer player) {
        Set<Level> levels = new LinkedHashSet<>();
        levels.add(minecraft.f_91073_);
        if (ModList.get().isLoaded("imm_ptl_core")) {
            levels.addAll(ClientWorldLoader.getClientWorlds());
        }
        Set<Player> players = new LinkedHashSet<>();
        for (Level level : levels) {
            for (Player other : level.m_6907_()) {
                if (other != player) {
                    players.add(other);
                }
            }
        }
        return players;
    }
}
