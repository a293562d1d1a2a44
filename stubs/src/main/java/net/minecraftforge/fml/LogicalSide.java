// Stand-in for Forge's LogicalSide: the logical client or server a piece of game logic runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() { return this == CLIENT; }
}
