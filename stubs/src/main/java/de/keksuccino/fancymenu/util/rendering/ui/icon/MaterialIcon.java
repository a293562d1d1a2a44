// Stand-in for FancyMenu's MaterialIcon: one named icon.
package de.keksuccino.fancymenu.util.rendering.ui.icon;

public record MaterialIcon(String name) {
}
