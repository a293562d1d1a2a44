/*
 * The mod's network channel. register, called once by AbyssalAscentCore, makes the channel and
 * adds every packet record of this package with its encoder, decoder and handler, numbered in the
 * order below; the records without fields get an empty encoder and a decoder that makes the
 * record. The send methods wrap their values in the matching record and send it to the server, to
 * one player, to every player tracking an entity or to every player. Client-bound handlers go
 * through handleOnClient, which runs their work on the client thread only when the packet really
 * travels to the client.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.collision.PortalEntityTarget;
import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForgeSpells;
import com.lorrato.abyssalascentcore.compat.submarine.SonarStructures;
import com.lorrato.abyssalascentcore.depth.discovery.Discovery;
import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;
import com.lorrato.abyssalascentcore.mining.MiningRules;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The channel and every send of the mod. */
public final class AbyssalNetwork {

    /** Client and server must carry the same version to talk on the channel. */
    private static final String PROTOCOL = "1";

    /**
     * Null until register runs; every registerMessage and every send goes through this field, so
     * register must run before any packet is added or sent.
     */
    private static SimpleChannel channel;
    /**
     * Next message id: each toServer or toClient registration takes the current value and then
     * adds one, so the first registered packet (ReforgePressed) gets 0, ReforgeRolled 1, and so on
     * through all 38 registrations. Because ids come from line position, moving or inserting a
     * registration shifts the id of every packet after it.
     */
    private static int index;

    /**
     * Only static members; no instance is ever made.
     */
    private AbyssalNetwork() {}

    /** Makes the channel and registers every packet; a second call does nothing. */
    public static void register() {
        // The guard also keeps index from counting on past 38, which would give the same packets
        // different ids from the other side's registration.
        if (channel != null) return;
        // The channel's version supplier and both acceptance tests use PROTOCOL, so a peer whose
        // channel reports any other string fails the equals test on either side.
        channel = NetworkRegistry.newSimpleChannel(new ResourceLocation("abyssalascentcore", "main"),
                () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

        // Records with no fields write no bytes and decode by making a fresh record without
        // reading the buffer; their arrival is the whole message.
        toServer(AnvilPackets.ReforgePressed.class, (m, b) -> {}, b -> new AnvilPackets.ReforgePressed(), AnvilPackets.ReforgePressed::handle);
        toClient(AnvilPackets.ReforgeRolled.class, AnvilPackets.ReforgeRolled::encode, AnvilPackets.ReforgeRolled::decode, AnvilPackets.ReforgeRolled::handle);
        toServer(CapePackets.CapeSelect.class, CapePackets.CapeSelect::encode, CapePackets.CapeSelect::decode, CapePackets.CapeSelect::handle);
        toClient(CapePackets.CapesWorn.class, CapePackets.CapesWorn::encode, CapePackets.CapesWorn::decode, CapePackets.CapesWorn::handle);
        toServer(ClientRequestPackets.EntityAcrossPacket.class, ClientRequestPackets.EntityAcrossPacket::encode, ClientRequestPackets.EntityAcrossPacket::decode, ClientRequestPackets.EntityAcrossPacket::handle);
        // Same empty encoder and decoder pattern as ReforgePressed, registered client-to-server.
        toServer(ClientRequestPackets.LoadedIn.class, (m, b) -> {}, b -> new ClientRequestPackets.LoadedIn(), ClientRequestPackets.LoadedIn::handle);
        toServer(DinopediaPackets.DinopediaOpened.class, (m, b) -> {}, b -> new DinopediaPackets.DinopediaOpened(), DinopediaPackets.DinopediaOpened::handle);
        toClient(DinopediaPackets.SyncDinopedia.class, DinopediaPackets.SyncDinopedia::encode, DinopediaPackets.SyncDinopedia::decode, DinopediaPackets.SyncDinopedia::handle);
        toClient(PlayerEffectPackets.ScreenShake.class, PlayerEffectPackets.ScreenShake::encode, PlayerEffectPackets.ScreenShake::decode, PlayerEffectPackets.ScreenShake::handle);
        toClient(PlayerEffectPackets.BellCall.class, PlayerEffectPackets.BellCall::encode, PlayerEffectPackets.BellCall::decode, PlayerEffectPackets.BellCall::handle);
        toClient(PlayerEffectPackets.InMines.class, PlayerEffectPackets.InMines::encode, PlayerEffectPackets.InMines::decode, PlayerEffectPackets.InMines::handle);
        toClient(PlayerEffectPackets.DistantCall.class, PlayerEffectPackets.DistantCall::encode, PlayerEffectPackets.DistantCall::decode, PlayerEffectPackets.DistantCall::handle);
        toClient(PlayerEffectPackets.OpenQuest.class, PlayerEffectPackets.OpenQuest::encode, PlayerEffectPackets.OpenQuest::decode, PlayerEffectPackets.OpenQuest::handle);
        toClient(PlayerEffectPackets.QuestCompletedChat.class, PlayerEffectPackets.QuestCompletedChat::encode, PlayerEffectPackets.QuestCompletedChat::decode, PlayerEffectPackets.QuestCompletedChat::handle);
        toClient(PlayerEffectPackets.TremorzillaFight.class, PlayerEffectPackets.TremorzillaFight::encode, PlayerEffectPackets.TremorzillaFight::decode, PlayerEffectPackets.TremorzillaFight::handle);
        toClient(PlayerEffectPackets.DeepSeaUncapped.class, PlayerEffectPackets.DeepSeaUncapped::encode, PlayerEffectPackets.DeepSeaUncapped::decode, PlayerEffectPackets.DeepSeaUncapped::handle);
        toClient(PlayerEffectPackets.Disorientated.class, PlayerEffectPackets.Disorientated::encode, PlayerEffectPackets.Disorientated::decode, PlayerEffectPackets.Disorientated::handle);
        toClient(PlayerEffectPackets.IntroPlaying.class, PlayerEffectPackets.IntroPlaying::encode, PlayerEffectPackets.IntroPlaying::decode, PlayerEffectPackets.IntroPlaying::handle);
        // Empty server-to-client record, so it uses the same no-byte encoder and fresh-record
        // decoder.
        toClient(ReforgePackets.ReforgeAutoStopped.class, (m, b) -> {}, b -> new ReforgePackets.ReforgeAutoStopped(), ReforgePackets.ReforgeAutoStopped::handle);
        toClient(ReforgePackets.ReforgeOptions.class, ReforgePackets.ReforgeOptions::encode, ReforgePackets.ReforgeOptions::decode, ReforgePackets.ReforgeOptions::handle);
        toServer(ReforgePackets.ReforgeOptionsAsk.class, (m, b) -> {}, b -> new ReforgePackets.ReforgeOptionsAsk(), ReforgePackets.ReforgeOptionsAsk::handle);
        toServer(ReforgePackets.ReforgeUntil.class, ReforgePackets.ReforgeUntil::encode, ReforgePackets.ReforgeUntil::decode, ReforgePackets.ReforgeUntil::handle);
        toClient(ScrollForgePackets.ScrollForgeSpellsSync.class, ScrollForgePackets.ScrollForgeSpellsSync::encode, ScrollForgePackets.ScrollForgeSpellsSync::decode, ScrollForgePackets.ScrollForgeSpellsSync::handle);
        toServer(SubmarinePackets.SonarPing.class, (m, b) -> {}, b -> new SubmarinePackets.SonarPing(), SubmarinePackets.SonarPing::handle);
        toServer(SubmarinePackets.SonarFar.class, SubmarinePackets.SonarFar::encode, SubmarinePackets.SonarFar::decode, SubmarinePackets.SonarFar::handle);
        toClient(SubmarinePackets.HullbreakerRadar.class, SubmarinePackets.HullbreakerRadar::encode, SubmarinePackets.HullbreakerRadar::decode, SubmarinePackets.HullbreakerRadar::handle);
        toClient(SubmarinePackets.SonarStructureList.class, SubmarinePackets.SonarStructureList::encode, SubmarinePackets.SonarStructureList::decode, SubmarinePackets.SonarStructureList::handle);
        toClient(SubmarinePackets.SonarFarHits.class, SubmarinePackets.SonarFarHits::encode, SubmarinePackets.SonarFarHits::decode, SubmarinePackets.SonarFarHits::handle);
        toClient(SubmarinePackets.SetDarkWater.class, SubmarinePackets.SetDarkWater::encode, SubmarinePackets.SetDarkWater::decode, SubmarinePackets.SetDarkWater::handle);
        toClient(SubmarinePackets.SubmarineUpgradeSync.class, SubmarinePackets.SubmarineUpgradeSync::encode, SubmarinePackets.SubmarineUpgradeSync::decode, SubmarinePackets.SubmarineUpgradeSync::handle);
        toClient(SubmarinePackets.SubmarinePowerSync.class, SubmarinePackets.SubmarinePowerSync::encode, SubmarinePackets.SubmarinePowerSync::decode, SubmarinePackets.SubmarinePowerSync::handle);
        toClient(SubmarinePackets.SubmarineHealth.class, SubmarinePackets.SubmarineHealth::encode, SubmarinePackets.SubmarineHealth::decode, SubmarinePackets.SubmarineHealth::handle);
        toClient(SubmarinePackets.SubmarineAlert.class, SubmarinePackets.SubmarineAlert::encode, SubmarinePackets.SubmarineAlert::decode, SubmarinePackets.SubmarineAlert::handle);
        toClient(ViewPackets.QuarryChain.class, ViewPackets.QuarryChain::encode, ViewPackets.QuarryChain::decode, ViewPackets.QuarryChain::handle);
        toClient(ViewPackets.RespiratorAir.class, ViewPackets.RespiratorAir::encode, ViewPackets.RespiratorAir::decode, ViewPackets.RespiratorAir::handle);
        // The sync records come last, so their ids are the highest of the channel.
        toClient(SyncPackets.Rules.class, SyncPackets.Rules::encode, SyncPackets.Rules::decode, SyncPackets.Rules::handle);
        toClient(SyncPackets.DiscoverySync.class, SyncPackets.DiscoverySync::encode, SyncPackets.DiscoverySync::decode, SyncPackets.DiscoverySync::handle);
        // Last registration; after it index stands at 38.
        toClient(SyncPackets.ForgetVisited.class, (m, b) -> {}, b -> new SyncPackets.ForgetVisited(), SyncPackets.ForgetVisited::handle);
    }

    /**
     * Registers the message for the client-to-server direction only, passing that direction to
     * registerMessage.
     */
    private static <M> void toServer(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, M> decoder,
                                     BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        // Postfix increment: this registration gets the old value and the next one the value plus
        // one.
        channel.registerMessage(index++, type, encoder, decoder, handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Same as the server-bound helper but fixed to the server-to-client direction, sharing the one
     * index counter so both directions draw from one id sequence.
     */
    private static <M> void toClient(Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                     Function<FriendlyByteBuf, M> decoder,
                                     BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        channel.registerMessage(index++, type, encoder, decoder, handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /**
     * Runs work on the client thread when the packet came to the client, and marks the packet
     * handled either way.
     */
    public static void handleOnClient(Supplier<NetworkEvent.Context> context, Runnable work) {
        // The context is read once and used for the direction test, the queued work and the
        // handled flag.
        NetworkEvent.Context ctx = context.get();
        // Work is queued only when the context's direction is server-to-client; otherwise it is
        // dropped.
        if (ctx.getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
            // enqueueWork runs the work later on the main client thread rather than the network
            // thread that decoded the packet, so the work may touch client state.
            ctx.enqueueWork(work);
        }
        // Set outside the if, so the packet is marked handled even when the work was not queued.
        ctx.setPacketHandled(true);
    }

    /**
     * Overload by arity of the registering toServer; this one sends an already built record to the
     * server and is used only by the client-to-server send methods.
     */
    private static void toServer(Object message) {
        channel.sendToServer(message);
    }

    /**
     * Targets exactly this one player's connection.
     */
    private static void to(ServerPlayer player, Object message) {
        channel.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    /**
     * Sends the same record to every player connected to the server.
     */
    private static void toAll(Object message) {
        channel.send(PacketDistributor.ALL.noArg(), message);
    }

    // Client to server.

    public static void sendDinopediaOpened() { toServer(new DinopediaPackets.DinopediaOpened()); }

    /**
     * Empty record; its id alone tells the server the client has loaded in.
     */
    public static void sendLoadedIn() { toServer(new ClientRequestPackets.LoadedIn()); }

    public static void sendReforgePressed() { toServer(new AnvilPackets.ReforgePressed()); }

    public static void sendReforgeOptionsAsk() { toServer(new ReforgePackets.ReforgeOptionsAsk()); }

    /**
     * The target set goes into the record as given.
     */
    public static void sendReforgeUntil(Set<ResourceLocation> targets) { toServer(new ReforgePackets.ReforgeUntil(targets)); }

    public static void sendSonarPing() { toServer(new SubmarinePackets.SonarPing()); }

    /**
     * The five values go into one SonarFar record in this order; the arrays are handed over as
     * they are, not copied here.
     */
    public static void sendSonarFar(Vec3 origin, Vec3 look, long pulse, int[] rays, int[] starts) {
        toServer(new SubmarinePackets.SonarFar(origin, look, pulse, rays, starts));
    }

    /** No cape is sent as an empty choice. */
    public static void sendCapeSelect(ResourceLocation cape) { toServer(new CapePackets.CapeSelect(Optional.ofNullable(cape))); }

    /** Asks the server to act on an entity across a portal or seam; no target sends nothing. */
    public static void sendEntityAcross(PortalEntityTarget.Target target, int action) {
        // Returns before building a record, so a null target sends nothing at all.
        if (target == null) return;
        // The record takes the value m_135782_ gives from the target's dimension key, along with
        // the target's entity id and the action number.
        toServer(new ClientRequestPackets.EntityAcrossPacket(target.dimension().m_135782_(), target.entityId(), action));
    }

    // Server to client.

    public static void sendDinopedia(ServerPlayer player, Set<ResourceLocation> discovered, CompoundTag notes,
                                     Optional<ResourceLocation> open, boolean first) {
        // Dinopedia.opened is read for this player at send time and travels as the record's last
        // field beside the caller's values.
        to(player, new DinopediaPackets.SyncDinopedia(discovered, notes, open, first, Dinopedia.opened(player)));
    }

    public static void sendRulesTo(ServerPlayer player) {
        // Sends whatever MiningRules.table returns at the moment of the call; a later change needs
        // another call to reach the player.
        to(player, new SyncPackets.Rules(MiningRules.table()));
    }

    public static void sendDiscoveryTo(ServerPlayer player) {
        // The discovered set is read from Discovery for this player when the packet is built.
        to(player, new SyncPackets.DiscoverySync(Discovery.discovered(player)));
    }

    /**
     * Empty record; like the other empty ones it carries nothing but its id.
     */
    public static void sendForgetVisited(ServerPlayer player) { to(player, new SyncPackets.ForgetVisited()); }

    public static void sendScrollForgeSpells(ServerPlayer player) {
        // The assignment is fetched once, so the spells and schools sent come from the same
        // Assignment.
        ScrollForgeSpells.Assignment assignment = ScrollForgeSpells.assignment();
        to(player, new ScrollForgePackets.ScrollForgeSpellsSync(assignment.spells(), assignment.schools()));
    }

    public static void sendReforgeOptions(ServerPlayer player, List<ResourceLocation> tiers) { to(player, new ReforgePackets.ReforgeOptions(tiers)); }

    public static void sendReforgeAutoStopped(ServerPlayer player) { to(player, new ReforgePackets.ReforgeAutoStopped()); }

    /**
     * The tier travels as its toString form, not as a ResourceLocation.
     */
    public static void sendReforgeRolled(ServerPlayer player, ResourceLocation tier) { to(player, new AnvilPackets.ReforgeRolled(tier.toString())); }

    public static void sendCapesWorn(ServerPlayer player, Map<UUID, ResourceLocation> worn) { to(player, new CapePackets.CapesWorn(worn)); }

    /**
     * Same record as sendCapesWorn, but to every connected player instead of one.
     */
    public static void sendCapesWornToAll(Map<UUID, ResourceLocation> worn) { toAll(new CapePackets.CapesWorn(worn)); }

    /** Each hullbreaker goes with its id, position, yaw and the packed light four blocks above it. */
    public static void sendHullbreakerRadar(ServerPlayer player, List<? extends Entity> hullbreakers) {
        // The four arrays are parallel: entry i of ids, yaws and lights and the three position
        // slots from 3i all describe the same hullbreaker. An empty list gives four empty arrays
        // and the packet is still sent.
        int n = hullbreakers.size();
        int[] ids = new int[n];
        // Three doubles per hullbreaker, one per axis.
        double[] positions = new double[n * 3];
        float[] yaws = new float[n];
        int[] lights = new int[n];
        for (int i = 0; i < n; i++) {
            Entity e = hullbreakers.get(i);
            ids[i] = e.m_19879_();
            // The i-th hullbreaker's axes fill slots 3i, 3i+1 and 3i+2; for i = 1 that is
            // positions[3], positions[4] and positions[5].
            positions[i * 3] = e.m_20185_();
            positions[i * 3 + 1] = e.m_20186_();
            positions[i * 3 + 2] = e.m_20189_();
            yaws[i] = e.m_146908_();
            // The probe is the block holding the point four blocks above the entity's position, in
            // the entity's own level.
            BlockPos probe = BlockPos.m_274561_(e.m_20185_(), e.m_20186_() + 4.0, e.m_20189_());
            // Shift binds tighter than bitwise or, so sky light lands in the four bits above block
            // light; both are 0 to 15, so they do not overlap. Block light 7 and sky light 15 give
            // 7 | 240 = 247.
            lights[i] = e.m_9236_().m_45517_(LightLayer.BLOCK, probe) | e.m_9236_().m_45517_(LightLayer.SKY, probe) << 4;
        }
        // The arrays go into the record only after every slot is filled.
        to(player, new SubmarinePackets.HullbreakerRadar(ids, positions, yaws, lights));
    }

    public static void sendSonarStructures(ServerPlayer player, List<SonarStructures.Found> found) { to(player, new SubmarinePackets.SonarStructureList(found)); }

    /**
     * The five values go to the player unchanged in one SonarFarHits record.
     */
    public static void sendSonarFarHits(ServerPlayer player, long pulse, long[] positions, int[] states, int[] distances, boolean[] plants) {
        to(player, new SubmarinePackets.SonarFarHits(pulse, positions, states, distances, plants));
    }

    public static void sendDarkWaterTo(ServerPlayer player, boolean disabled) { to(player, new SubmarinePackets.SetDarkWater(disabled)); }

    /** Goes to every player tracking the submarine. */
    public static void sendSubmarineUpgrades(Entity submarine, int mask) {
        // Goes to the players tracking the submarine rather than to one chosen player; the record
        // carries the submarine's id and the mask.
        channel.send(PacketDistributor.TRACKING_ENTITY.with(() -> submarine), new SubmarinePackets.SubmarineUpgradeSync(submarine.m_19879_(), mask));
    }

    public static void sendSubmarineUpgradesTo(ServerPlayer player, SubmarineEntity submarine, int mask) {
        // Same record as sendSubmarineUpgrades, sent to one player only.
        to(player, new SubmarinePackets.SubmarineUpgradeSync(submarine.m_19879_(), mask));
    }

    public static void sendSubmarinePower(ServerPlayer player, Entity submarine, float fraction) {
        // The submarine's id travels with the fraction.
        to(player, new SubmarinePackets.SubmarinePowerSync(submarine.m_19879_(), fraction));
    }

    public static void sendSubmarineHealthTo(ServerPlayer player, float health) { to(player, new SubmarinePackets.SubmarineHealth(health)); }

    public static void sendSubmarineAlertTo(ServerPlayer player, int flashes) { to(player, new SubmarinePackets.SubmarineAlert(flashes)); }

    public static void sendScreenShake(ServerPlayer player, float degrees, int ticks) { to(player, new PlayerEffectPackets.ScreenShake(degrees, ticks)); }

    /** The call sounds from the centre of the block. */
    public static void sendBellCall(ServerPlayer player, BlockPos pos, ResourceLocation sound) {
        // Half a block is added on each axis: a bell at (10, 64, -3) calls from (10.5, 64.5,
        // -2.5).
        to(player, new PlayerEffectPackets.BellCall(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound));
    }

    public static void sendInMines(ServerPlayer player, boolean inMines) { to(player, new PlayerEffectPackets.InMines(inMines)); }

    public static void sendDistantCall(ServerPlayer player, Entity source, ResourceLocation sound, float volume, float pitch) {
        // The source's id and its position at send time go with the sound, volume and pitch.
        to(player, new PlayerEffectPackets.DistantCall(source.m_19879_(), source.m_20185_(), source.m_20186_(), source.m_20189_(), sound, volume, pitch));
    }

    public static void sendTremorzillaFight(ServerPlayer player, boolean fighting) { to(player, new PlayerEffectPackets.TremorzillaFight(fighting)); }

    public static void sendDisorientated(ServerPlayer player, boolean disorientated) { to(player, new PlayerEffectPackets.Disorientated(disorientated)); }

    public static void sendIntroPlaying(ServerPlayer player, boolean playing) { to(player, new PlayerEffectPackets.IntroPlaying(playing)); }

    public static void sendDeepSeaUncappedTo(ServerPlayer player, boolean uncapped) { to(player, new PlayerEffectPackets.DeepSeaUncapped(uncapped)); }

    /**
     * Same record as sendDeepSeaUncappedTo, sent to every connected player.
     */
    public static void sendDeepSeaUncappedToAll(boolean uncapped) { toAll(new PlayerEffectPackets.DeepSeaUncapped(uncapped)); }

    public static void sendOpenQuestTo(ServerPlayer player, long quest) { to(player, new PlayerEffectPackets.OpenQuest(quest)); }

    /** No party is sent as an empty one. */
    public static void sendQuestCompletedTo(ServerPlayer player, Component user, long quest, Component party) {
        to(player, new PlayerEffectPackets.QuestCompletedChat(user, quest, Optional.ofNullable(party)));
    }

    public static void sendQuestCompletedToAll(Component user, long quest, Component party) {
        // Same record as sendQuestCompletedTo, built the same way with a possibly empty party, but
        // sent to every connected player.
        toAll(new PlayerEffectPackets.QuestCompletedChat(user, quest, Optional.ofNullable(party)));
    }

    public static void sendQuarryChain(ServerPlayer player, ResourceLocation home, long quarry, float[] line, float ground,
                                       Map<ResourceLocation, Float> shifts, String variant) {
        // The record takes the seven values as given, in this order.
        to(player, new ViewPackets.QuarryChain(home, quarry, line, ground, shifts, variant));
    }

    public static void sendRespiratorAir(ServerPlayer player, ResourceKey<Level> dimension, BlockPos respirator, long[] blocks, boolean show) {
        // The dimension travels as the value m_135782_ gives from its key, with the respirator
        // position, the block array and the show flag.
        to(player, new ViewPackets.RespiratorAir(dimension.m_135782_(), respirator, blocks, show));
    }
}
