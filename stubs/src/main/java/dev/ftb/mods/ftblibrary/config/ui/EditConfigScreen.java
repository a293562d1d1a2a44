// Stand-in for FTB Library's EditConfigScreen: edits a config group; closing accepts or cancels it.
package dev.ftb.mods.ftblibrary.config.ui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;

public class EditConfigScreen extends BaseScreen {
    private final ConfigGroup group;
    private boolean autoclose;

    public EditConfigScreen(ConfigGroup group) {
        this.group = group;
    }

    public EditConfigScreen setAutoclose(boolean autoclose) {
        this.autoclose = autoclose;
        return this;
    }

    public ConfigGroup getGroup() {
        return group;
    }

    /** Accept or cancel the edit; with autoclose the screen closes afterwards. */
    public void finish(boolean accepted) {
        group.save(accepted);
        if (autoclose) closeGui();
    }

    @Override
    public void addWidgets() {
    }
}
