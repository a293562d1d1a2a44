// Stand-in for Sodium's Dim2i: a widget's rectangle.
package me.jellysquid.mods.sodium.client.util;

public record Dim2i(int x, int y, int width, int height) {
    public int getLimitX() { return x + width; }

    public int getLimitY() { return y + height; }

    public boolean containsCursor(double cursorX, double cursorY) {
        return cursorX >= x && cursorX < getLimitX() && cursorY >= y && cursorY < getLimitY();
    }
}
