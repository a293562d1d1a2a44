// Stand-in for Sodium's FlatButtonWidget: a flat button with a rectangle, a label and an action.
package me.jellysquid.mods.sodium.client.gui.widgets;

import me.jellysquid.mods.sodium.client.util.Dim2i;
import net.minecraft.network.chat.Component;

public class FlatButtonWidget {
    private final Dim2i dim;
    private final Runnable action;
    private Component label;
    private boolean enabled = true;

    public FlatButtonWidget(Dim2i dim, Component label, Runnable action) {
        this.dim = dim;
        this.label = label;
        this.action = action;
    }

    public Dim2i getDimensions() { return dim; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }

    public Component getLabel() { return label; }

    public void setLabel(Component label) { this.label = label; }

    /** Runs the action when the click lands inside an enabled button. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (enabled && button == 0 && dim.containsCursor(mouseX, mouseY)) {
            action.run();
            return true;
        }
        return false;
    }
}
