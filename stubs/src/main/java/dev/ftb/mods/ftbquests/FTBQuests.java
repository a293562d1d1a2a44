// Stand-in for FTB Quests' mod class: when a server starts, it makes the server quest file from the game folder's quest data (config/ftbquests/quests).
package dev.ftb.mods.ftbquests;

import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = "ftbquests")
public final class FTBQuests {
    private FTBQuests() {}

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        ServerQuestFile file = new ServerQuestFile();
        file.load(FMLPaths.GAMEDIR.get().resolve("config/ftbquests/quests"));
        ServerQuestFile.INSTANCE = file;
    }
}
