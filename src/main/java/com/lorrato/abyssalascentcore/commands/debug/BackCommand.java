/*
 * Adds /aa debug back for sources at permission level 2. It reads the GlobalPos that the player's
 * m_219759_ returns and resolves that position's dimension to a ServerLevel through the server. It
 * then moves the player there, keeping their current rotation. A missing player, position or level
 * ends the command with 0.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.mojang.brigadier.context.CommandContext;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** /aa debug back — teleports the caller to their last death location, in the dimension they died in. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BackCommand {

    private BackCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("aa")
                .then(Commands.m_82127_("debug")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("back")
                                .executes(BackCommand::back))));
    }

    private static int back(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_230896_();

        if (player == null) {
            // A source without a player ends silently with 0, whereas a missing position or level
            // sends a message.
            return 0;
        }

        Optional<GlobalPos> death = player.m_219759_();
        // map runs only when a position is present, so level is null both when there is no
        // position and when the server returns no level; one check below covers both.
        ServerLevel level = death.map(place -> source.m_81377_().m_129880_(place.m_122640_())).orElse(null);

        if (death.isEmpty() || level == null) {
            source.m_81352_(Component.m_237115_("message.abyssalascentcore.back.none"));
            return 0;
        }

        BlockPos pos = death.get().m_122646_();
        // Adding 0.5 to x and z centres the player on the block; block 10, 64, -3 becomes 10.5,
        // 64, -2.5, with y left at the block's base.
        player.m_8999_(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                player.m_146908_(), player.m_146909_());
        source.m_288197_(() -> Component.m_237110_("message.abyssalascentcore.back.done",
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), level.m_46472_().m_135782_().toString()), true);
        return 1;
    }
}
