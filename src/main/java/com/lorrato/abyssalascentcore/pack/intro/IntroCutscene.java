/*
 * Plays a one-time intro for a player at the spawn structure. Pillars and a cage are sent to that
 * player's client only, so they never exist in the real world while they are shown. On login the
 * player is marked, awaitSite waits for them to reach the spawn dimension, and prepare builds the
 * site. start then runs once both the site is ready and loadedIn reports the client is in,
 * whichever happens last; PENDING, WAITING and EARLY hand this off between the two. start queues
 * timed Steps on the shared tick counter, and onServerTick advances that counter, resends shown
 * blocks, emits sparkles and runs due steps until finish restores the real blocks. playAgain and
 * onRespawn replay the intro and give a window without fall damage.
 */
package com.lorrato.abyssalascentcore.pack.intro;

import com.lorrato.abyssalascentcore.mixins.invokers.ServerGamePacketListenerAccessor;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.util.ModInternalConfig;
import com.lorrato.abyssalascentcore.worldgen.structures.SpawnStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All state is static and shared by every player on the server, and onServerStopped clears it
 * except for the tick counter.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class IntroCutscene {

	/**
	 * Resolved through block(), which uses a fallback block when this id is not registered.
	 */
	private static final ResourceLocation PILLAR = new ResourceLocation("infinite_abyss", "strange_pillar");

	/** Per-player flag: set once the cutscene has played. */
	private static final String SEEN = "abyssal_ascent_intro_seen";

	/** Per-player flag marking the cutscene as owed to the player. */
	private static final String DUE = "abyssal_ascent_intro_due";

	/**
	 * Both are resolved through block() on each use, each with its own fallback, so a missing
	 * registration never stops the cutscene.
	 */
	private static final ResourceLocation VOID_LANTERN = new ResourceLocation("cataclysm", "void_lantern_block");
	private static final ResourceLocation VOID_STONE = new ResourceLocation("cataclysm", "void_stone");

	/** Offsets {x, y, z} from the spawn where pillars appear, in the order they appear. */
	private static final int[][] PILLARS = {
			{-1, 1, -2}, {1, 2, -2}, {0, 1, 2},
			{-1, 3, -1}, {1, 3, 1},
			{-2, 0, -1}, {2, 2, 0}, {2, 0, 1}, {1, 0, -2}, {-2, 2, 1}};

	/** Offsets {x, y, z} from the spawn that are broken when the cutscene ends. */
	private static final int[][] BROKEN = {
			{2, 0, 1}, {2, 0, 0}, {2, 1, 1}, {2, 1, 0}, {2, 1, -1}, {2, 2, 0},
			{2, 2, -1},
			{0, 0, 2}, {-1, 1, 2}, {0, 1, 2}, {1, 1, 2}, {1, 2, 2}, {0, 2, 2},
			{-2, 0, -1}, {-2, 0, 0}, {-2, 1, 0}, {-2, 2, 1},
			{1, 0, -2}, {0, 0, -2}, {0, 1, -2}, {-1, 1, -2}, {1, 2, -2},
			{-1, 3, -1}, {1, 3, 1},
			{0, -2, 0}, {0, 2, 0}};

	/** How far from the spawn, along each axis, built blocks are shown to the player. */
	private static final int CAGE_REACH = 4;

	/** Ticks before the rising sound plays and the first pillar appears. */
	private static final int START_DELAY = 60;
	/** Ticks between the teleport in {@link #playAgain} and the start of the cutscene. */
	private static final int RELOAD_TICKS = 20;
	/** Ticks between one pillar and the next. */
	private static final int PILLAR_GAP = 2;
	/** Ticks after the last pillar before the cage breaks. */
	private static final int BREAK_AFTER_LAST = 75;

	/**
	 * sparkle() skips a burst without error when this id is not a registered simple particle type.
	 */
	private static final ResourceLocation SPARKLE = new ResourceLocation("farmersdelight", "sparkle");
	/** Ticks between sparkle bursts. */
	private static final int SPARKLE_EVERY = 3;
	/** Sparkles released per burst. */
	private static final int SPARKLES = 6;
	/** Active sparkle effects: who sees them, around which spawn, and the tick they stop. */
	private static final List<Sparkling> SPARKLING = new ArrayList<>();

	/** Where a player's cutscene plays. */
	private record Site(ResourceKey<Level> dimension, BlockPos spawn) {}

	/** Sparkles around a spawn, shown to a player until the given tick. */
	private record Sparkling(ServerPlayer player, BlockPos spawn, long until) {}

	/** An action run once the tick counter reaches {@code at}. */
	private record Step(long at, Runnable action) {}

	/**
	 * Unordered pending actions keyed by absolute tick. onServerTick runs every step whose tick
	 * has been reached, in the order the steps were added.
	 */
	private static final List<Step> STEPS = new ArrayList<>();

	/** The blocks the cutscene is currently showing to each player, by position. */
	private static final Map<ServerPlayer, Map<BlockPos, BlockState>> PLAYING = new ConcurrentHashMap<>();

	/** Players whose shown blocks are resent at the end of this tick. */
	private static final Set<ServerPlayer> RESHOW = ConcurrentHashMap.newKeySet();

	/** Ticks between full resends of the shown blocks to every player in the cutscene. */
	private static final int RESHOW_EVERY = 10;

	/** Players whose site is ready, waiting for their client to finish loading in. */
	private static final Map<UUID, Site> WAITING = new ConcurrentHashMap<>();

	/** Players whose site is still being awaited. */
	private static final Set<UUID> PENDING = ConcurrentHashMap.newKeySet();

	/** Players whose client loaded in before their site was ready; their cutscene starts once it is. */
	private static final Set<UUID> EARLY = ConcurrentHashMap.newKeySet();

	/** Most ticks to wait for the player to reach the spawn dimension. */
	private static final int SITE_WAIT = 100;

	/** Server ticks counted so far - the clock the scheduled steps run on. */
	private static long ticks;

	/**
	 * Starts the cutscene for a player who has not seen it yet. Players who already have play time and
	 * are not marked as due skip it.
	 */
	@SubscribeEvent
	public static void onLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		// Events for non-server players are ignored.
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		CompoundTag data = player.getPersistentData();
		// Once SEEN is set the cutscene never plays again on login unless reset clears it.
		if (data.m_128471_(SEEN)) {
			return;
		}
		// Without DUE, only a player whose checked stat is still zero gets the cutscene. Setting
		// DUE here means a player who disconnects before start sets SEEN gets it on the next
		// login, even though the stat is now nonzero.
		if (!data.m_128471_(DUE)) {
			if (player.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_144255_)) > 0) {
				return;   // the player has already played on this world
			}
			data.m_128379_(DUE, true);
		}
		// The client is told the intro is playing at once, before the site is built.
		AbyssalNetwork.sendIntroPlaying(player, true);
		// PENDING is set before waiting begins, so a loadedIn that arrives meanwhile goes to EARLY
		// instead of being dropped.
		PENDING.add(player.m_20148_());
		awaitSite(player, 0);
	}

	/** Waits, a tick at a time and at most {@link #SITE_WAIT} ticks, for the player to reach the spawn
	 *  dimension, then prepares their site. */
	private static void awaitSite(ServerPlayer player, int waited) {
		// Each retry schedules itself one tick later. After SITE_WAIT retries, about 100 ticks,
		// the site is built in whatever dimension the player is in.
		schedule(ticks + 1, () -> {
			if (player.m_9232_()) {
				PENDING.remove(player.m_20148_());   // logged out
				return;
			}
			if (player.m_9236_().m_46472_() != ModInternalConfig.playerSpawnDimension
					&& waited < SITE_WAIT) {
				awaitSite(player, waited + 1);
				return;
			}
			// spawnOf picks the bed if it lies in the current level, otherwise the player's own
			// block position.
			Site site = new Site(player.m_9236_().m_46472_(), spawnOf(player));
			prepare(player, site);
			PENDING.remove(player.m_20148_());
			// EARLY.remove returns true only if loadedIn came first, so start runs exactly once
			// whichever side arrives last.
			if (EARLY.remove(player.m_20148_())) {
				start(player, site);   // the client has already loaded in
			} else {
				WAITING.put(player.m_20148_(), site);
			}
		});
	}

	/** Builds the spawn structure at the site and places void lanterns at its centres. */
	private static void prepare(ServerPlayer player, Site site) {
		// The player may have logged out between the scheduling and this call.
		if (player.m_9232_()) {
			return;
		}
		// If the dimension cannot be found nothing is built, and start later ends the cutscene for
		// the same reason.
		ServerLevel level = player.f_8924_.m_129880_(site.dimension());
		if (level == null) {
			return;
		}
		BlockPos spawn = site.spawn();
		SpawnStructure.prepareSpawn(level, spawn);
		BlockState lantern = block(VOID_LANTERN, Blocks.f_50141_);
		for (BlockPos centre : centres(spawn)) {
			// The lanterns sit at the centres, which start leaves out of the shown blocks and
			// finish turns into void stone.
			level.m_46597_(centre, lantern);
		}
	}

	/** Whether the player is still online and in the given level. */
	private static boolean inside(ServerPlayer player, ServerLevel level) {
		// Compares level identity, so a player who has moved to another dimension counts as
		// outside.
		return !player.m_9232_() && player.m_9236_() == level;
	}

	/** The player's respawn point if it lies in their current level, otherwise their position. */
	private static BlockPos spawnOf(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		BlockPos bed = player.m_8961_();
		// For example, a bed in another dimension is ignored and the player's current block
		// position is used.
		return bed != null && player.m_8963_() == level.m_46472_() ? bed : player.m_20183_();
	}

	/** The floor centre and the block two above the spawn. */
	private static List<BlockPos> centres(BlockPos spawn) {
		// Both positions are skipped when the cage is shown and become void stone at the end.
		return List.of(SpawnStructure.floorCentre(spawn), spawn.m_6630_(2));
	}

	/**
	 * Returns the default state of the registered block, or of the fallback when the id resolves
	 * to nothing or to the entry that getValue returns for unknown ids.
	 */
	private static BlockState block(ResourceLocation id, Block fallback) {
		Block block = ForgeRegistries.BLOCKS.getValue(id);
		// getValue returns the default-valued entry for unknown ids, not null
		return (block == null || block == Blocks.f_50016_ ? fallback : block).m_49966_();
	}

	/** Clears the player's seen flag and marks the cutscene as due. */
	public static void reset(ServerPlayer player) {
		reset(player.getPersistentData());
	}

	/** Clears the seen flag and marks the cutscene as due. */
	public static void reset(CompoundTag persistentData) {
		// Clearing SEEN together with setting DUE makes the next login play the cutscene whatever
		// the player's stats show.
		persistentData.m_128473_(SEEN);
		persistentData.m_128379_(DUE, true);
	}

	/**
	 * Teleports the player to the world spawn and plays the cutscene there again, protecting them from
	 * fall damage for a while. Returns false when the spawn dimension is not loaded.
	 */
	public static boolean playAgain(ServerPlayer player) {
		ServerLevel level = player.f_8924_.m_129880_(ModInternalConfig.playerSpawnDimension);
		if (level == null) {
			return false;
		}
		// The site is always the structure's spawn point here, never the player's bed.
		BlockPos spawn = SpawnStructure.spawnPoint(level);
		// Drops any site still waiting for the client, so a later loadedIn cannot start a second
		// run at the old site.
		WAITING.remove(player.m_20148_());
		reset(player);
		// The protection window ends SOFT_LANDING_TICKS (200) ticks from now.
		SOFT_LANDING.put(player.m_20148_(), ticks + SOFT_LANDING_TICKS);
		// clear any fall distance carried into the teleport
		player.f_19789_ = 0.0F;
		// Builds the structure before the teleport so it stands when the player arrives; prepare
		// calls prepareSpawn again and adds the lanterns.
		SpawnStructure.prepareSpawn(level, spawn);
		player.m_8999_(level, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5,
				player.m_146908_(), player.m_146909_());
		AbyssalNetwork.sendIntroPlaying(player, true);
		Site site = new Site(level.m_46472_(), spawn);
		prepare(player, site);
		// The 20-tick delay gives the client time to settle after the teleport. start checks again
		// that the player is still in this level.
		schedule(ticks + RELOAD_TICKS, () -> start(player, site));
		return true;
	}

	/** Plays the cutscene again when a player respawns at the world spawn rather than at their own bed. */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		// Returns from the End after it is conquered never replay the cutscene.
		if (event.isEndConquered() || !(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		ServerLevel level = player.f_8924_.m_129880_(ModInternalConfig.playerSpawnDimension);
		if (level == null) {
			return;
		}
		BlockPos bed = player.m_8961_();
		// && binds tighter than ||, so this replays when there is no respawn point at all, or when
		// the respawn point is in the spawn dimension and is the structure's spawn point. A bed
		// anywhere else skips the replay.
		if (bed == null || player.m_8963_() == level.m_46472_()
				&& SpawnStructure.isSpawnPoint(level, bed)) {
			playAgain(player);
		}
	}

	@SubscribeEvent
	public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		// Only the handoff state is cleared here. onServerTick drops PLAYING entries for removed
		// players, and the scheduled steps check whether the player is still online.
		WAITING.remove(event.getEntity().m_20148_());
		PENDING.remove(event.getEntity().m_20148_());
		EARLY.remove(event.getEntity().m_20148_());
	}

	/** Called once the player's client has loaded in: starts their cutscene if its site is ready. */
	static void loadedIn(ServerPlayer player) {
		// remove makes a second loadedIn a no-op for this site.
		Site site = WAITING.remove(player.m_20148_());
		if (site != null) {
			start(player, site);
		} else if (PENDING.contains(player.m_20148_())) {
			EARLY.add(player.m_20148_());
		}
	}

	/**
	 * Shows the player the built blocks near the spawn, then schedules the pillars one by one, the
	 * sparkles, and the breaking of the cage.
	 */
	private static void start(ServerPlayer player, Site site) {
		ServerLevel level = player.f_8924_.m_129880_(site.dimension());
		// The player has left the site's level or it is missing, so the cutscene ends and the
		// client is told it stopped.
		if (level == null || !inside(player, level)) {
			PLAYING.remove(player);
			if (!player.m_9232_()) {
				AbyssalNetwork.sendIntroPlaying(player, false);
			}
			return;
		}
		BlockPos spawn = site.spawn();
		// SEEN is set when the cutscene starts, so disconnecting halfway never replays it on the
		// next login.
		player.getPersistentData().m_128379_(SEEN, true);
		List<BlockPos> centres = centres(spawn);
		// This one map is shared by reference with PLAYING, the pillar steps, finish and the click
		// handler, and all of them change the same instance.
		Map<BlockPos, BlockState> shown = new HashMap<>();
		PLAYING.put(player, shown);
		for (Map.Entry<BlockPos, BlockState> built : SpawnStructure.builtBlocks(level).entrySet()) {
			BlockPos pos = built.getKey();
			// Shows only built blocks inside a 9x9x9 box around the spawn (CAGE_REACH 4 on each
			// axis) that differ from the real world. The centres stay real so the lanterns show.
			if (!centres.contains(pos)
					&& Math.abs(pos.m_123341_() - spawn.m_123341_()) <= CAGE_REACH
					&& Math.abs(pos.m_123342_() - spawn.m_123342_()) <= CAGE_REACH
					&& Math.abs(pos.m_123343_() - spawn.m_123343_()) <= CAGE_REACH
					&& level.m_8055_(pos) != built.getValue()) {
				show(player, pos, built.getValue(), shown);
			}
		}
		BlockState pillar = block(PILLAR, Blocks.f_50069_);
		// Timing example: the sound and first pillar come at ticks+60, and ten pillars two ticks
		// apart land at +60 to +78. The loop leaves at = +80, and adding 75−2 gives +153, exactly
		// 75 ticks after the last pillar.
		long at = ticks + START_DELAY;
		schedule(at, () -> {
			if (inside(player, level)) {
				sound(player, true);
			}
		});
		for (int[] offset : PILLARS) {
			BlockPos pos = spawn.m_7918_(offset[0], offset[1], offset[2]);
			schedule(at, () -> {
				if (inside(player, level)) {
					show(player, pos, pillar, shown);
				}
			});
			at += PILLAR_GAP;
		}
		// the loop already added one gap after the last pillar
		at += BREAK_AFTER_LAST - PILLAR_GAP;
		schedule(at, () -> finish(player, level, spawn, shown));
		// Sparkles stop on the same tick that finish runs.
		SPARKLING.add(new Sparkling(player, spawn, at));
	}

	/**
	 * Ends the cutscene: breaks the cage blocks with break effects, turns the centres into void stone,
	 * removes the other built blocks and sends the player the real blocks again.
	 */
	private static void finish(ServerPlayer player, ServerLevel level, BlockPos spawn,
			Map<BlockPos, BlockState> shown) {
		// Removed first so resends stop even when the player has already logged out.
		PLAYING.remove(player);
		if (player.m_9232_()) {
			return;
		}
		// When the player has left the level, the world changes below still happen but no packets
		// are sent.
		boolean here = inside(player, level);
		if (here) {
			sound(player, false);
		}
		Map<BlockPos, BlockState> built = SpawnStructure.builtBlocks(level);
		List<BlockPos> centres = centres(spawn);
		BlockState voidStone = block(VOID_STONE, Blocks.f_50080_);
		for (int[] offset : BROKEN) {
			BlockPos pos = spawn.m_7918_(offset[0], offset[1], offset[2]);
			// What the player actually saw, the shown block or else the real one, drives the break
			// effect.
			BlockState seen = shown.getOrDefault(pos, level.m_8055_(pos));
			if (here && !seen.m_60795_()) {
				// level event 2001: block break particles and sound
				player.f_8906_.m_9829_(new ClientboundLevelEventPacket(2001, pos, Block.m_49956_(seen), false));
			}
			// The centres become void stone in the real world, not only on the client.
			if (centres.contains(pos)) {
				level.m_46597_(pos, voidStone);
				shown.put(pos, voidStone);
			} else {
				BlockState real = level.m_8055_(pos);
				// A real block is removed only if it still matches what SpawnStructure built, so
				// blocks the player changed are left alone.
				if (!real.m_60795_() && real == built.get(pos)) {
					level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
				}
				// Recording air keeps this position in the final resend below.
				shown.put(pos, Blocks.f_50016_.m_49966_());
			}
		}
		if (here) {
			// Sends the real state for every position ever shown, replacing the client-only
			// pillars and cage.
			for (BlockPos pos : shown.keySet()) {
				player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, level.m_8055_(pos)));
			}
		}
		AbyssalNetwork.sendIntroPlaying(player, false);
	}

	/** Players protected from fall damage, with the tick the protection ends. */
	private static final Map<UUID, Long> SOFT_LANDING = new ConcurrentHashMap<>();

	/** How long fall damage is prevented after {@link #playAgain}. */
	private static final int SOFT_LANDING_TICKS = 200;

	/** Cancels fall damage for players landing after {@link #playAgain}. */
	@SubscribeEvent
	public static void onFall(LivingFallEvent event) {
		// Distance and multiplier are both zeroed, so no fall damage applies while protection
		// lasts.
		if (SOFT_LANDING.containsKey(event.getEntity().m_20148_())) {
			event.setDistance(0.0F);
			event.setDamageMultiplier(0.0F);
		}
	}

	@SubscribeEvent
	public static void onAttacked(LivingAttackEvent event) {
		// Attacks whose damage source carries the checked damage type tag are cancelled during the
		// same window.
		if (SOFT_LANDING.containsKey(event.getEntity().m_20148_())
				&& event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
			event.setCanceled(true);
		}
	}

	/** Resends the shown blocks to the player. */
	private static void reshow(ServerPlayer player, Map<BlockPos, BlockState> shown) {
		// shown is null when the player left PLAYING after being queued for a resend.
		if (player.m_9232_() || shown == null) {
			return;
		}
		shown.forEach((pos, state) -> player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, state)));
	}

	/**
	 * A creative left click on a shown block drops it and sends the real block. Any other click during
	 * the cutscene resends the shown blocks, and clicks on shown blocks are cancelled.
	 */
	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		clicked(event);
	}

	@SubscribeEvent
	public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
		clicked(event);
	}

	private static void clicked(PlayerInteractEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		Map<BlockPos, BlockState> shown = PLAYING.get(player);
		if (shown == null) {
			return;   // not in the cutscene
		}
		// A creative left click on a shown block removes it from shown, so later resends no longer
		// bring it back, and the client gets the real block.
		if (event instanceof PlayerInteractEvent.LeftClickBlock && player.m_7500_()
				&& shown.remove(event.getPos()) != null) {
			player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(event.getPos(),
					event.getLevel().m_8055_(event.getPos())));
		} else {
			// The client may have predicted a change, so the shown blocks are resent at the end of
			// the tick to restore them.
			RESHOW.add(player);   // resent at the end of the tick
			// Only clicks on shown positions are cancelled; all other interactions go through in
			// the real world.
			if (shown.containsKey(event.getPos()) && event.isCancelable()) {
				event.setCanceled(true);   // shown blocks cannot be interacted with
			}
		}
	}

	private static void sound(ServerPlayer player, boolean rising) {
		if (player.m_9232_()) {
			return;
		}
		// The rising sound and the closing sound use different pitches.
		player.m_6330_(rising
						? SoundEvents.f_12376_
						: SoundEvents.f_12377_.get(),
				SoundSource.AMBIENT, 1.0F, rising ? 0.65F : 0.7F);
	}

	/**
	 * Steps are never deduplicated; scheduling the same action twice runs it twice.
	 */
	private static void schedule(long at, Runnable action) {
		STEPS.add(new Step(at, action));
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		// The counter only grows, once per END phase, and is never reset, so scheduled ticks stay
		// comparable across server restarts.
		ticks++;
		PLAYING.keySet().removeIf(ServerPlayer::m_9232_);
		if (!SOFT_LANDING.isEmpty()) {
			// Expired entries go first, then every remaining protected player has their fall
			// distance cleared each tick.
			SOFT_LANDING.values().removeIf(until -> until <= ticks);
			for (UUID id : SOFT_LANDING.keySet()) {
				ServerPlayer player = event.getServer().m_6846_().m_11259_(id);
				if (player != null) {
					player.f_19789_ = 0.0F;
				}
			}
		}
		// Drops queued players who are no longer in the cutscene.
		RESHOW.removeIf(player -> !PLAYING.containsKey(player));
		// On every tenth tick (10, 20, …) all players in the cutscene get a full resend, whether
		// or not they clicked.
		if (ticks % RESHOW_EVERY == 0) {
			RESHOW.addAll(PLAYING.keySet());
		}
		for (ServerPlayer player : RESHOW) {
			reshow(player, PLAYING.get(player));
		}
		RESHOW.clear();
		if (!SPARKLING.isEmpty()) {
			// Removing on ticks >= until stops the bursts on the tick finish runs.
			SPARKLING.removeIf(sparkling -> sparkling.player().m_9232_() || ticks >= sparkling.until());
			if (ticks % SPARKLE_EVERY == 0) {
				SPARKLING.forEach(IntroCutscene::sparkle);
			}
		}
		// keep players in the cutscene from being kicked for flying
		for (ServerPlayer player : PLAYING.keySet()) {
			((ServerGamePacketListenerAccessor) player.f_8906_).aacore$setAboveGroundTickCount(0);
		}
		if (!STEPS.isEmpty()) {
			List<Step> due = new ArrayList<>();
			// Due steps are collected before any runs, so an action that schedules a new step,
			// such as awaitSite's retry, never changes STEPS during iteration; the new step runs
			// on a later tick.
			STEPS.removeIf(step -> step.at() <= ticks && due.add(step));
			due.forEach(step -> step.action().run());
		}
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		// ticks is kept on purpose, since steps are compared against its absolute value.
		STEPS.clear();
		SPARKLING.clear();
		PLAYING.clear();
		RESHOW.clear();
		SOFT_LANDING.clear();
		WAITING.clear();
		PENDING.clear();
		EARLY.clear();
	}

	/** Stops showing the cutscene's blocks and sparkles to a player who changes dimension. */
	@SubscribeEvent
	public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Leaving the dimension ends the display at once. finish still runs later, but its
			// packets go out only if the player is back in the level.
			PLAYING.remove(player);
			RESHOW.remove(player);
			SPARKLING.removeIf(sparkling -> sparkling.player() == player);
		}
	}

	/** Sends a burst of sparkles around the spawn to the watching player. */
	private static void sparkle(Sparkling sparkling) {
		// Looked up on every burst, so an unregistered particle simply produces none.
		if (!(ForgeRegistries.PARTICLE_TYPES.getValue(SPARKLE) instanceof SimpleParticleType particle)) {
			return;   // the particle is not registered
		}
		ServerPlayer owner = sparkling.player();
		BlockPos spawn = sparkling.spawn();
		RandomSource random = owner.m_217043_();
		// Example with spawn x 10: along covers 9 to 12 and side is 9.05 or 11.95, so the sparks
		// sit just inside two opposite faces of a 3-wide column. y spans spawn−1 to spawn+2.
		double low = -0.95, high = 1.95;
		for (int i = 0; i < SPARKLES; i++) {
			double along = -1 + random.m_188500_() * 3;
			double side = random.m_188499_() ? low : high;
			boolean alongX = random.m_188499_();   // which pair of sides the spark is on
			double x = spawn.m_123341_() + (alongX ? along : side);
			double z = spawn.m_123343_() + (alongX ? side : along);
			double y = spawn.m_123342_() - 1 + random.m_188500_() * 3;
			// One particle per position, with no spread, passed only to the owning player.
			owner.m_284548_().m_8624_(owner, particle, true, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
		}
	}

	/** Shows the player a block that is not really there and records it as shown. */
	private static void show(ServerPlayer player, BlockPos pos, BlockState state,
			Map<BlockPos, BlockState> shown) {
		if (player.m_9232_()) {
			return;
		}
		// Keyed by position, so a later show or finish at the same spot overwrites the entry
		// rather than adding a new one.
		shown.put(pos.m_7949_(), state);
		player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(pos, state));
	}

}
