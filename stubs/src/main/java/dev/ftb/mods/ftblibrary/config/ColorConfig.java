// Stand-in for FTB Library's ColorConfig: a colour entry, optionally with an editable alpha.
package dev.ftb.mods.ftblibrary.config;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import java.util.function.Consumer;

public class ColorConfig extends ConfigValue<Color4I> {
    private boolean alphaEditing;

    public ColorConfig(String id, Color4I value, Consumer<Color4I> setter, Color4I defaultValue) {
        super(id, value, setter, defaultValue);
    }

    public ColorConfig withAlphaEditing() {
        alphaEditing = true;
        return this;
    }

    public boolean isAlphaEditing() {
        return alphaEditing;
    }
}
