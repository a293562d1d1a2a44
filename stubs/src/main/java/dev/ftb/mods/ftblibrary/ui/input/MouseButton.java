// Stand-in for FTB Library's MouseButton: which mouse button was pressed.
package dev.ftb.mods.ftblibrary.ui.input;

public enum MouseButton {
    LEFT, RIGHT, MIDDLE;

    public static MouseButton get(int id) {
        return id >= 0 && id < values().length ? values()[id] : LEFT;
    }

    public boolean isLeft() {
        return this == LEFT;
    }

    public boolean isRight() {
        return this == RIGHT;
    }
}
