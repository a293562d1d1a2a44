/*
 * Registers a client-side /aa debug ftbq_preview_all command that flips or sets the FTB Quests
 * preview-all flag held by QuestReveal and confirms the new state with a translated message to the
 * local player. The bare form reads the current flag through the no-argument previewAll and passes
 * its opposite to set.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestReveal;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /aa debug ftbq_preview_all — toggles the FTB Quests preview-all mode.
 * Bare {@code /aa debug ftbq_preview_all} flips it; {@code /aa debug
 * ftbq_preview_all true|false} sets it.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class QuestPreviewAllCommand {

    /**
     * A private constructor; the class holds only static registration and handler code.
     */
    private QuestPreviewAllCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterClientCommandsEvent event) {
        // There is no permission check on this tree. The literals true and false are plain words,
        // so only those two spellings set the flag exactly.
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(Commands.m_82127_("debug")
                                .then(Commands.m_82127_("ftbq_preview_all")
                                        .executes(ctx -> set(!QuestReveal.previewAll()))
                                        .then(Commands.m_82127_("true")
                                                .executes(ctx -> set(true)))
                                        .then(Commands.m_82127_("false")
                                                .executes(ctx -> set(false))))));
    }

    private static int set(boolean on) {
        QuestReveal.previewAll(on);
        // The flag is changed before this check, so it is always updated. Only the confirmation is
        // skipped when there is no local player.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.m_5661_(
                    Component.m_237115_(on
                            ? "message.abyssalascentcore.ftbq_preview_all.on"
                            : "message.abyssalascentcore.ftbq_preview_all.off"),
                    false);
        }
        // Always 1, because changing the flag cannot fail here.
        return 1;
    }
}
