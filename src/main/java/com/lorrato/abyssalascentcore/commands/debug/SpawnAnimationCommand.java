/*
 * Registers the operator-only /aa debug reset_spawn_ani command, which restarts the intro spawn
 * animation for the given profiles. Each profile goes one of two ways. If the player is on the
 * server, IntroCutscene.playAgain replays the animation at once. If not, resetOffline edits their
 * saved player file so IntroCutscene.reset takes effect when they next join. Each profile is
 * reported to the sender on its own, and the result counts only those that succeeded.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import com.lorrato.abyssalascentcore.pack.intro.IntroCutscene;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /aa debug reset_spawn_ani [players]} — plays the spawn animation again
 * for players who are online, and resets it in the saved data of those who are
 * offline so that it plays when they next join. Without players it acts on the
 * sender.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpawnAnimationCommand {

    /** Where the player's persistent data sits in their NBT. */
    private static final String FORGE_DATA = "ForgeData";

    /**
     * The bare form passes a one-element list holding the sender's own profile. The players form
     * passes every profile the argument resolved.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("aa")
                        .then(Commands.m_82127_("debug")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82127_("reset_spawn_ani")
                                        .executes(ctx -> run(ctx.getSource(), List.of(
                                                ctx.getSource().m_81375_().m_36316_())))
                                        .then(Commands.m_82129_("players",
                                                        GameProfileArgument.m_94584_())
                                                .executes(ctx -> run(ctx.getSource(),
                                                        GameProfileArgument.m_94590_(
                                                                ctx, "players")))))));
    }

    /**
     * Reset the animation for each profile, online or off: a player who is online
     * gets it played again at the spawn, anyone else has it reset in their saved
     * data. Returns how many profiles were handled.
     */
    private static int run(CommandSourceStack source,
                           Collection<GameProfile> profiles)
            throws CommandSyntaxException {
        MinecraftServer server = source.m_81377_();
        int done = 0;
        for (GameProfile profile : profiles) {
            String name = profile.getName();
            // The profile's id is looked up among the players on the server. A null player sends
            // the profile down the offline path.
            ServerPlayer player =
                    server.m_6846_().m_11259_(profile.getId());
            if (player != null) {
                // A false return from playAgain means there is no spawn dimension to send the
                // player to. The failure is reported and not counted.
                if (IntroCutscene.playAgain(player)) {
                    source.m_288197_(() -> Component.m_237113_(
                            "Spawn animation playing again for " + name
                                    + " at the spawn"), true);
                    done++;
                } else {
                    source.m_81352_(Component.m_237113_(
                            "There is no spawn dimension to take " + name + " to"));
                }
                // An online player never reaches the offline path, even when playAgain failed.
                continue;
            }
            if (resetOffline(server, profile)) {
                source.m_288197_(() -> Component.m_237113_(
                        "Spawn animation reset for " + name
                                + " (offline); it plays when they next join"), true);
                done++;
            } else {
                source.m_81352_(Component.m_237113_(name
                        + " has never played on this world, or their saved data could not be changed"));
            }
        }
        // Only successes are counted. Three profiles with one unknown player return 2, and a zero
        // result marks the command as failed.
        return done;
    }

    /**
     * Reset the animation in the offline player's saved data, which loads when the
     * player next joins. Returns false if there is no data or it could not be changed.
     */
    private static boolean resetOffline(MinecraftServer server, GameProfile profile) {
        // Without an id there is no file name to build, so the profile counts as not found.
        if (profile.getId() == null) {
            return false;
        }
        // The player file is the profile id plus .dat, inside the world's player data directory.
        File dir = server.m_129843_(LevelResource.f_78176_).toFile();
        File file = new File(dir, profile.getId() + ".dat");
        // If no such file exists, the player has never saved on this world, and the reset fails
        // without writing anything.
        if (!file.isFile()) {
            return false;
        }
        try {
            CompoundTag data = NbtIo.m_128937_(file);
            // The player's ForgeData compound is taken from the loaded tag and handed to
            // IntroCutscene.reset to edit.
            CompoundTag forgeData = data.m_128469_(FORGE_DATA);
            IntroCutscene.reset(forgeData);
            // The edited compound is put back under the same key, so the change ends up in data
            // whichever tag m_128469_ handed back.
            data.m_128365_(FORGE_DATA, forgeData);
            // Write beside the file and move it over, so a crash cannot leave
            // the player with their data half written.
            File scratch = File.createTempFile(profile.getId() + "-", ".dat", dir);
            // The edited tag is written to the scratch file first, so the live .dat is untouched
            // until the swap.
            NbtIo.m_128944_(data, scratch);
            // The live file, the scratch file and a .dat_old path are handed to Util.m_137462_ to
            // replace the live file with the written copy.
            Util.m_137462_(file, scratch,
                    new File(dir, profile.getId() + ".dat_old"));
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
