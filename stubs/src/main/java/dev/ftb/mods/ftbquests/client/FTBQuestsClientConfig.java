// Stand-in for FTB Quests' client config: the player's quest-book settings.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftblibrary.snbt.config.BooleanValue;

public final class FTBQuestsClientConfig {
    public static final BooleanValue OLD_SCROLL_WHEEL = new BooleanValue("old_scroll_wheel", false);

    private FTBQuestsClientConfig() {}
}
