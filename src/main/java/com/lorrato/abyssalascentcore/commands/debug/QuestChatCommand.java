/*
 * Registers the operator-only /aa debug quest_chat command, which asks QuestChat to show a sample
 * quest-chat message to the player who ran it. The command fails with a translated error when no
 * sample was sent.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.compat.ftbquests.QuestChat;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/** Debug: show a quest-chat sample to the player now. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class QuestChatCommand {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(Commands.m_82127_("debug")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82127_("quest_chat")
                                        .executes(ctx -> {
                                            // The sender is resolved as a player through m_81375_.
                                            // A sender that is not a player is handled by that
                                            // call, before any sample is tried.
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            // The && short-circuits, so QuestChat is never called
                                            // unless FTB Quests is loaded. A missing mod is
                                            // reported the same way as a sample that was not sent.
                                            boolean sent = ModList.get().isLoaded("ftbquests") && QuestChat.sample(player);
                                            if (!sent) {
                                                // Reaching here means either the mod is absent or
                                                // sample returned false, and the 0 result marks the
                                                // command as failed.
                                                ctx.getSource().m_81352_(Component.m_237115_("message.abyssalascentcore.quest_chat_none"));
                                                return 0;
                                            }
                                            return 1;
                                        }))));
    }
}
