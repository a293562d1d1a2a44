// Stand-in for FancyMenu's MenuBackground: one background layer of a customized screen.
package de.keksuccino.fancymenu.customization.background;

import de.keksuccino.fancymenu.util.properties.Property;

public abstract class MenuBackground<B extends MenuBackground<B>> {
    public final Property<Boolean> showBackground = new Property<>("show_background", true);
}
