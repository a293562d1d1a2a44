/*
 * Finds where the player's dimension and the given level's dimension sit in
 * DimensionStack.clientStack and reports whether they are one place apart.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.loading;

import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelAccessor;

/**
 * tells whether a client level is a neighbour of the player's dimension in the client's
 * dimension stack
 */
public final class StackNeighbourLevels {
    private StackNeighbourLevels() {
    }

    /** whether this is a client level next to the player's own in the stack (not that level) */
    public static boolean isNeighbour(LevelAccessor level) {
        if (!(level instanceof ClientLevel other)) {
            return false;
        }
        Minecraft client = Minecraft.m_91087_();
        // No f_91074_, or a level that is its own level, gives false, so a level is never its own
        // neighbour.
        if (client.f_91074_ == null || client.f_91074_.m_9236_() == other) {
            return false;
        }
        List<DimensionStack.Entry> stack = DimensionStack.clientStack();
        ResourceLocation own = client.f_91074_.m_9236_().m_46472_().m_135782_();
        ResourceLocation dimension = other.m_46472_().m_135782_();
        int ownIndex = -1;
        int index = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).dimension().equals(own)) {
                ownIndex = i;
            }
            if (stack.get(i).dimension().equals(dimension)) {
                index = i;
            }
        }
        // A dimension not in the stack leaves -1 and gives false, and with duplicates the last
        // place wins: own at 1 and other at 2 is true, while 0 and 2 is false.
        return ownIndex >= 0 && index >= 0 && Math.abs(ownIndex - index) == 1;
    }
}
