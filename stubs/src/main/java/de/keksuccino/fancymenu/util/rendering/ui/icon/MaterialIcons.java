// Stand-in for FancyMenu's MaterialIcons: the icons context menu entries can show.
package de.keksuccino.fancymenu.util.rendering.ui.icon;

public final class MaterialIcons {
    public static final MaterialIcon IMAGE = new MaterialIcon("image");

    private MaterialIcons() {}
}
