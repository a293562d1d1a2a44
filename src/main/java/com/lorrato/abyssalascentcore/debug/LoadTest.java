/*
 * Runs a load test with fake players named by a fixed prefix. start picks the target levels,
 * either the caller's level or every loaded level of its dimension stack, deals bots round-robin
 * over them, and spawns each with a command run as a quiet console source, then makes it a flying
 * invulnerable creative player and counts where it landed. While the test runs, the server tick
 * moves every tracked bot one random step every 20 ticks. stop removes every online player with
 * the prefix, tracked or not, and the server-stopped event only resets the state.
 */
package com.lorrato.abyssalascentcore.debug;

import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Load test: spawns fake players around the caller, optionally spread over the dimension stack,
 * makes them fly and lets them wander.
 * <p>
 * The bots are made with {@code /fakeplayer spawn}, so every bot is a real {@link ServerPlayer}.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class LoadTest {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final String BOT_MOD = "advancedfakeplayers";

    /**
     * Also used by onlineBots to find bots from any run, so it must stay unique to this test.
     */
    private static final String PREFIX = "AA_Decoy_";
    private static final int WANDER_EVERY = 20;

    /**
     * Shared source for spawn positions and wander directions.
     */
    private static final RandomSource RANDOM = RandomSource.m_216327_();

    /** Names of the bots spawned by the running test. */
    private static final List<String> BOTS = new ArrayList<>();
    /**
     * Counts bots by the dimension they actually ended up in, in first-seen order.
     */
    private static final Map<ResourceLocation, Integer> PER_DIMENSION = new LinkedHashMap<>();

    private static boolean running;
    /**
     * A bot moves this many blocks once every 20 ticks, which is one second at the normal 20 ticks
     * per second; 0 or less turns wandering off.
     */
    private static double wanderBlocksPerSecond;

    /** UUID of the entity that started the test, or null when it was not started by an entity. */
    private static UUID starter;

    private LoadTest() {
    }

    public static boolean running() {
        return running;
    }

    public static int botCount() {
        return BOTS.size();
    }

    /** Number of dimensions the bots ended up in. */
    public static int dimensionsUsed() {
        return PER_DIMENSION.size();
    }

    public static UUID starter() {
        return starter;
    }

    /**
     * Spawns {@code count} bots at random points within {@code horizontalRadius} of the source
     * position. With {@code overTheStack} they are dealt round-robin over the dimensions of the
     * source's stack.
     *
     * @return how many bots were spawned
     */
    public static int start(CommandSourceStack source, int count, int horizontalRadius,
                            double blocksPerSecond, boolean overTheStack) {
        MinecraftServer server = source.m_81377_();
        ServerLevel start = source.m_81372_();
        List<ServerLevel> levels = new ArrayList<>();
        List<DimensionStack.Entry> stack = DimensionStack.stackFor(start);
        // Levels of the stack that the server does not have are skipped; if none remain, the
        // caller's level is used.
        if (overTheStack && !stack.isEmpty()) {
            for (DimensionStack.Entry entry : stack) {
                ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, entry.dimension());
                ServerLevel level = server.m_129880_(key);
                if (level != null) {
                    levels.add(level);
                }
            }
        }
        if (levels.isEmpty()) {
            levels.add(start);
        }

        // Old names are only forgotten here; a bot of the same name that is still online is reused
        // by spawn.
        BOTS.clear();
        PER_DIMENSION.clear();
        running = true;
        wanderBlocksPerSecond = blocksPerSecond;
        starter = source.m_81373_() == null ? null : source.m_81373_().m_20148_();

        // The bot commands run at permission level 4 with their output suppressed.
        CommandSourceStack console = source.m_81325_(4).m_81324_();
        int made = 0;
        for (int i = 1; i <= count; i++) {
            String name = String.format(java.util.Locale.ROOT, "%s%02d", PREFIX, i);
            // Round-robin: 5 bots over 3 levels go to levels 0, 1, 2, 0, 1.
            ServerLevel level = levels.get((i - 1) % levels.size());
            if (spawn(server, console, start, level, stack, name, source, horizontalRadius)) {
                BOTS.add(name);
                made++;
            }
        }
        // Called after all spawns so the stats start from the new bot set.
        LoadTestStats.reset(server);
        LOGGER.info("Load test: bots per dimension: {}", PER_DIMENSION);
        LOGGER.info("Load test started: {} of {} bots, radius {}, wander {} blocks/s{}",
                made, count, horizontalRadius, blocksPerSecond,
                overTheStack ? ", across the stack" : "");
        return made;
    }

    /**
     * Spawns one bot at a random point around {@code source} in {@code level}, or reuses a bot of
     * that name that is still online, and makes it a flying, invulnerable creative player.
     *
     * @return whether the bot is online afterwards
     */
    private static boolean spawn(MinecraftServer server, CommandSourceStack console, ServerLevel start,
                                 ServerLevel level, List<DimensionStack.Entry> stack, String name,
                                 CommandSourceStack source, int horizontalRadius) {
        double angle = RANDOM.m_188500_() * Math.PI * 2.0;
        // The distance is 20 to 100 percent of the radius; with radius 50 a bot lands 10 to 50
        // blocks from the source.
        double distance = horizontalRadius * (0.2 + 0.8 * RANDOM.m_188500_());
        double x = source.m_81371_().f_82479_ + Math.cos(angle) * distance;
        double z = source.m_81371_().f_82481_ + Math.sin(angle) * distance;
        // In the caller's own level the bot keeps the caller's height; in other levels it goes to
        // the middle of that level's stack range.
        double y = level == start ? source.m_81371_().f_82480_ : middleOf(level, stack);
        ResourceLocation dimension = level.m_46472_().m_135782_();

        ServerPlayer bot = server.m_6846_().m_11255_(name);
        boolean leftover = bot != null;
        if (!leftover) {
            String command = String.format(java.util.Locale.ROOT,
                    "execute in %s positioned %.2f %.2f %.2f run fakeplayer spawn %s",
                    dimension, x, y, z, name);
            server.m_129892_().m_230957_(console, command);
            bot = server.m_6846_().m_11255_(name);
        }
        if (bot == null) {
            return false;
        }
        // A leftover bot, or one that did not appear in the wanted dimension, is teleported there.
        if (leftover || bot.m_284548_() != level) {
            server.m_129892_().m_230957_(console, String.format(java.util.Locale.ROOT,
                    "execute in %s run tp %s %.2f %.2f %.2f", dimension, name, x, y, z));
            // The warning does not fail the spawn; the bot is still counted, under the dimension
            // it is really in.
            if (bot.m_284548_() != level) {
                LOGGER.warn("Load test: {} could not be moved to {}, it is in {}",
                        name, dimension, bot.m_284548_().m_46472_().m_135782_());
            }
        }
        // Recorded after any teleport, so the count follows where the bot is now.
        PER_DIMENSION.merge(bot.m_284548_().m_46472_().m_135782_(), 1, Integer::sum);

        bot.m_143403_(GameType.CREATIVE);
        // Both ability flags are set so the bot is airborne in creative.
        bot.m_150110_().f_35936_ = true;
        bot.m_150110_().f_35935_ = true;
        bot.m_20331_(true);
        bot.m_6885_();
        return true;
    }

    /** The middle height of the level's stack entry, or of the whole level when it has none. */
    private static double middleOf(ServerLevel level, List<DimensionStack.Entry> stack) {
        for (DimensionStack.Entry entry : stack) {
            if (entry.dimension().equals(level.m_46472_().m_135782_())) {
                // Example: an entry from 0 to 100 gives 50.0.
                return (entry.minY() + entry.maxY()) / 2.0;
            }
        }
        // Without a stack entry the height is m_141937_ plus half of m_141928_.
        return level.m_141937_() + level.m_141928_() / 2.0;
    }

    /** Names of all online players with the test prefix, tracked or not. */
    private static List<String> onlineBots(MinecraftServer server) {
        List<String> names = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            String name = player.m_36316_().getName();
            // Matches by prefix, so it also finds bots left from earlier runs that BOTS no longer
            // lists.
            if (name.startsWith(PREFIX)) {
                names.add(name);
            }
        }
        return names;
    }

    /** How many test bots are still online right now. */
    public static int botsOnline(MinecraftServer server) {
        return onlineBots(server).size();
    }

    /** Removes all test bots that are online, including those that are no longer tracked. */
    public static int stop(MinecraftServer server) {
        // The count is of remove commands issued, one per matching online player.
        int removed = 0;
        CommandSourceStack console = server.m_129893_().m_81325_(4).m_81324_();
        for (String name : onlineBots(server)) {
            server.m_129892_().m_230957_(console, "fakeplayer remove " + name);
            removed++;
        }
        // PER_DIMENSION is left as is, so dimensionsUsed keeps reporting the last run until the
        // next start clears it.
        BOTS.clear();
        running = false;
        starter = null;
        return removed;
    }

    /**
     * Every {@value #WANDER_EVERY} ticks, moves each tracked bot {@code wanderBlocksPerSecond}
     * blocks in a random direction and facing it.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Nothing moves when the test is stopped or the speed is 0 or less.
        if (event.phase != TickEvent.Phase.END || !running || wanderBlocksPerSecond <= 0.0) {
            return;
        }
        if (event.getServer().m_129921_() % WANDER_EVERY != 0) {
            return;
        }
        for (String name : BOTS) {
            ServerPlayer bot = event.getServer().m_6846_().m_11255_(name);
            if (bot == null) {
                continue;
            }
            double angle = RANDOM.m_188500_() * Math.PI * 2.0;
            // The yaw is the move angle minus 90 degrees: angle 0 moves toward +x with yaw -90,
            // and angle π/2 moves toward +z with yaw 0.
            float yaw = (float) Math.toDegrees(angle) - 90.0F;
            // The step is the full speed each time, and the height is kept.
            bot.m_7678_(bot.m_20185_() + Math.cos(angle) * wanderBlocksPerSecond,
                    bot.m_20186_(), bot.m_20189_() + Math.sin(angle) * wanderBlocksPerSecond, yaw, 0.0F);
            bot.m_284548_().m_7726_().m_8385_(bot);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The server is gone, so the state is reset without any remove commands.
        BOTS.clear();
        running = false;
        starter = null;
    }
}
