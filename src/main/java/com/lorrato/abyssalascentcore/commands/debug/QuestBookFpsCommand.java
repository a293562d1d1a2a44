/*
 * Registers a client-side /aa debug qbfps command that flips or sets the quest book's FPS readout
 * flag held by QuestBookFps and confirms the new state with a translated message to the local
 * player. The bare form reads the current flag and passes its opposite to set.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookFps;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /aa debug qbfps — toggles the quest book's FPS readout. Bare
 * {@code /aa debug qbfps} flips the current setting;
 * {@code /aa debug qbfps true|false} sets it exactly.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class QuestBookFpsCommand {

    /**
     * A private constructor; the class holds only static registration and handler code.
     */
    private QuestBookFpsCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterClientCommandsEvent event) {
        // There is no permission check on this tree. The literals true and false are plain words,
        // not a boolean argument, so only those two spellings are accepted.
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(Commands.m_82127_("debug")
                                .then(Commands.m_82127_("qbfps")
                                        .executes(ctx -> set(!QuestBookFps.on()))
                                        .then(Commands.m_82127_("true")
                                                .executes(ctx -> set(true)))
                                        .then(Commands.m_82127_("false")
                                                .executes(ctx -> set(false))))));
    }

    private static int set(boolean on) {
        QuestBookFps.set(on);
        // The flag is always changed. Only the confirmation is skipped when there is no local
        // player to show it to.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(
                    Component.m_237115_(on
                            ? "message.abyssalascentcore.qbfps.on"
                            : "message.abyssalascentcore.qbfps.off"),
                    false);
        }
        // Always 1, because setting the flag cannot fail here.
        return 1;
    }
}
