// Stand-in for FTB Library's Color4I: an ARGB colour that is also an icon.
package dev.ftb.mods.ftblibrary.icon;

public class Color4I extends Icon {
    public static final Color4I WHITE = new Color4I(0xFFFFFFFF);

    private final int argb;

    private Color4I(int argb) {
        this.argb = argb;
    }

    public static Color4I rgb(int rgb) {
        return new Color4I(0xFF000000 | (rgb & 0xFFFFFF));
    }

    public static Color4I rgba(int argb) {
        return new Color4I(argb);
    }

    public int redi() { return (argb >> 16) & 0xFF; }
    public int greeni() { return (argb >> 8) & 0xFF; }
    public int bluei() { return argb & 0xFF; }
    public int alphai() { return (argb >>> 24) & 0xFF; }
    public int rgba() { return argb; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color4I c && c.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }
}
