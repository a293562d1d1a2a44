// Stand-in for FTB Library's BlankPanel: a panel whose children are added from outside.
package dev.ftb.mods.ftblibrary.ui;

public class BlankPanel extends Panel {
    public BlankPanel(Panel parent) {
        super(parent);
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
    }
}
