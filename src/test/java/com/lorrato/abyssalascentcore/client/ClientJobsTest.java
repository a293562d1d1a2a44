/*
 * Boots the mods on the stand-in client and runs client jobs as a frame would: the overlays
 * ClientSetup registers with its keys and particle (the depth bar drawn over a dimension stack
 * joined by vertical portals, and nothing off the stack), the override packs offered at boot, the creative tabs the mods fill, the Heart
 * of the Sea's skull model, server packets reaching the client's views (camera shake through the
 * frame's camera, players hidden in the intro, the submarine HUD and hull) and cleared when the
 * player leaves,
 * the Abyssal Sea's fog, quiet in the mines, the flashlight's swimming model, the tooltip of levels a tool breaks through and
 * a smasher's lore, global
 * portal syncs held for far dimensions until their world loads, the remote section upload,
 * shader preparation with no Iris transformer to call, and a cape texture a reloaded pack brings. Each frame posts the tick, fog,
 * level-stage and HUD events the client start posts, so every listener of those runs with the
 * player where the test put them, and ticks the sounds (the Tremorzilla theme fading out once the
 * fight is over). The helpers of the level-render, music-manager and chunk-builder
 * mixins are called as those mixins call them: draws held back to the end of a level render under
 * a shader pack, music crossfaded into a new dimension, and the chunk-building thread count. A
 * shader pack's terrain fragment, as the Iris transform mixin hands it on, gets the beam light.
 */
package com.lorrato.abyssalascentcore.client;

import static com.lorrato.abyssalascentcore.TestClient.CONNECTION;
import static com.lorrato.abyssalascentcore.TestClient.dimension;
import static com.lorrato.abyssalascentcore.TestClient.join;
import static com.lorrato.abyssalascentcore.TestClient.level;
import static com.lorrato.abyssalascentcore.TestClient.reloadWithAsset;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.client.abyssal_sea.atmosphere.MineQuiet;
import com.lorrato.abyssalascentcore.client.entity.player.PlayerCapes;
import com.lorrato.abyssalascentcore.client.helper.AfterShaderPack;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.loading.StackPortalSyncs;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.SafeRemoteUpload;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.ShaderPrep;
import com.lorrato.abyssalascentcore.client.item.flashlight.BeamLighting;
import com.lorrato.abyssalascentcore.client.item.flashlight.BeamPackPatch;
import com.lorrato.abyssalascentcore.client.performance.ChunkBuilderThreads;
import com.lorrato.abyssalascentcore.client.sounds.dimension.DimensionMusic;
import com.lorrato.abyssalascentcore.client.sounds.dimension.FadingMusicInstance;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarry;
import com.lorrato.abyssalascentcore.compat.quarry.variant.QuarryVariantRegistry;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.items.heart.HeartOfTheSeaSkull;
import com.lorrato.abyssalascentcore.mining.MiningRules;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.jellysquid.mods.sodium.client.render.chunk.compile.executor.ChunkBuilder;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.transform.PatchShaderType;
import net.irisshaders.iris.pipeline.transform.parameter.Parameters;
import net.irisshaders.iris.shaderpack.materialmap.NamespacedId;
import net.minecraft.client.Camera;
import net.minecraft.client.main.Main;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.model.SkullModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.blockentity.SkullBlockRenderer;
import net.minecraft.client.renderer.chunk.ChunkRenderDispatcher;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

class ClientJobsTest {

    private static final ResourceKey<Level> TOP = dimension("minecraft", "overworld");
    private static final ResourceKey<Level> SEA = dimension("abyssal_ascent", "abyssal_sea");
    private static final ResourceKey<Level> ZONE = dimension("abyssal_ascent", "radmagstoric_zone");

    private static RegisterKeyMappingsEvent keys;
    private static RegisterParticleProvidersEvent particles;

    @BeforeAll
    static void boot() {
        Main.boot();
        keys = (RegisterKeyMappingsEvent) StandInHost.CLIENT_MOD_EVENTS.get(0).get();
        particles = (RegisterParticleProvidersEvent) StandInHost.CLIENT_MOD_EVENTS.get(1).get();
    }

    @AfterEach
    void leave() {
        Main.leave(Minecraft.m_91087_());
        ClientWorldLoader.cleanUp();
        StackPortalSyncs.clear();
    }

    private static LocalPlayer player(ClientLevel level, String name, double y) {
        LocalPlayer player = new LocalPlayer(Minecraft.m_91087_(), level, CONNECTION, new GameProfile(UUID.randomUUID(), name));
        player.m_6034_(0, y, 0);
        level.m_7967_(player);
        return player;
    }

    private static void enter(ClientLevel level, LocalPlayer player) {
        Minecraft.m_91087_().setLevel(level);
        Minecraft.m_91087_().setPlayer(player);
    }

    // one client tick and one frame, as the client start runs them
    private static GuiGraphics frame() {
        return Main.frame(Minecraft.m_91087_(), 0f);
    }

    @Test
    void setupRegistersTheOverlaysKeysAndParticle() {
        List<ResourceLocation> ids = RegisterGuiOverlaysEvent.registered().stream().map(NamedGuiOverlay::id).toList();
        assertEquals(new ResourceLocation("abyssalascentcore", "depth_bar"), ids.get(ids.size() - 1), "drawn above all");
        assertTrue(ids.indexOf(new ResourceLocation("abyssalascentcore", "submarine_hud"))
                < ids.indexOf(new ResourceLocation("minecraft", "debug_text")));
        assertTrue(ids.indexOf(new ResourceLocation("abyssalascentcore", "submarine_health"))
                < ids.indexOf(new ResourceLocation("minecraft", "experience_bar")));

        // sonar, lights, up and down
        assertEquals(4, keys.registered().size());
        assertTrue(particles.spriteSets().keySet().stream().anyMatch(type ->
                new ResourceLocation("abyssal_ascent", "bell_sonar").equals(ForgeRegistries.PARTICLE_TYPES.getKey(type))));
    }

    @Test
    void theModsFillTheCreativeTabs() {
        List<Item> tab = AbyssalAscentItems.TAB.get().getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        Item spawner = QuarryVariantRegistry.VARIANT_ITEMS.values().iterator().next().get();
        assertTrue(tab.containsAll(List.of(SteelQuarry.ITEM.get(), spawner,
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("abyssal_ascent", "nether_scroll_forge")))));
        List<Item> tools = RegistryManager.ACTIVE.getRegistry(Registries.f_279569_).getValue(CreativeModeTabs.f_256869_.m_135782_())
                .getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        assertTrue(tools.containsAll(List.of(AbyssalAscentItems.UNDERWATER_FLASHLIGHT.get(), spawner)));
    }

    @Test
    void theOverridePacksAreOfferedForDataAndResources() {
        for (PackType type : PackType.values()) {
            List<String> ids = new ArrayList<>();
            StandInHost.packSources(type).forEach(source -> source.m_7686_(pack -> ids.add(pack.getId())));
            assertEquals(List.of(type == PackType.SERVER_DATA ? "abyssalascentcore:aacore_overrides"
                    : "abyssalascentcore:aacore_client_overrides"), ids);
        }
    }

    @Test
    void theHeartOfTheSeaIsASkullWithItsOwnTexture() {
        assertInstanceOf(SkullModel.class, SkullBlockRenderer.MODELS.get(HeartOfTheSeaSkull.HEART_OF_THE_SEA));
        assertEquals(new ResourceLocation("abyssal_ascent", "textures/entity/heart_of_the_sea.png"),
                SkullBlockRenderer.f_112519_.get(HeartOfTheSeaSkull.HEART_OF_THE_SEA));
    }

    @Test
    void leavingEndsTheIntroAndTheMinesQuiet() throws Exception {
        ClientLevel top = level(TOP, 0, 256);
        LocalPlayer other = player(top, "Other", 70);
        enter(top, player(top, "Diver", 70));
        ServerPlayer sent = Worldgen.player("Diver");
        AbyssalNetwork.sendIntroPlaying(sent, true);
        AbyssalNetwork.sendInMines(sent, true);
        frame();
        assertTrue(MineQuiet.inMines());
        Main.leave(Minecraft.m_91087_());
        assertFalse(MineQuiet.inMines());
        assertFalse(StandInHost.post(new RenderPlayerEvent.Pre(other, null, 0f, new PoseStack(), null, 0)), "others drawn again");
    }

    @Test
    void depthBarShowsTheDepthDownTheStack() {
        ClientLevel top = level(TOP, 0, 256);
        ClientLevel sea = level(SEA, -64, 384);
        ClientLevel zone = level(ZONE, 0, 128);
        join(top, sea);
        join(sea, zone);
        for (ClientLevel level : List.of(top, sea, zone)) ClientWorldLoader.putWorld(level, null);
        LocalPlayer diver = player(sea, "Diver", 100);
        player(zone, "Other", 64);
        enter(sea, diver);

        // 256 of the overworld above, then the sea from its ceiling at 320 down to 100
        assertTrue(frame().drawn.contains("476 m"));

        // a dimension off the stack draws no bar
        ClientLevel end = level(dimension("minecraft", "the_end"), 0, 256);
        ClientWorldLoader.putWorld(end, null);
        enter(end, player(end, "Lost", 70));
        assertFalse(frame().drawn.stream().anyMatch(s -> s.endsWith(" m")));

        // and neither does a single layer
        ClientWorldLoader.cleanUp();
        ClientLevel alone = level(TOP, 0, 256);
        ClientWorldLoader.putWorld(alone, null);
        enter(alone, player(alone, "Alone", 70));
        assertFalse(frame().drawn.stream().anyMatch(s -> s.endsWith(" m")));
    }

    @Test
    void serverPacketsShakeTheCameraAndHideOthersInTheIntro() throws Exception {
        ClientLevel top = level(TOP, 0, 256);
        LocalPlayer diver = player(top, "Diver", 70);
        LocalPlayer other = player(top, "Other", 70);
        enter(top, diver);
        ServerPlayer sent = Worldgen.player("Diver");

        AbyssalNetwork.sendScreenShake(sent, 10f, 20);
        // the diver looks along +z; the shaken camera looks aside
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        frame();
        assertTrue(Math.abs(camera.m_253058_().x()) > 0.01f);
        // the shake fades out over its twenty ticks
        for (int i = 0; i < 20; i++) frame();
        assertEquals(0f, camera.m_253058_().x(), 1e-6f);

        AbyssalNetwork.sendIntroPlaying(sent, true);
        assertTrue(StandInHost.post(new RenderPlayerEvent.Pre(other, null, 0f, new PoseStack(), null, 0)));
        assertFalse(StandInHost.post(new RenderPlayerEvent.Pre(diver, null, 0f, new PoseStack(), null, 0)));
        AbyssalNetwork.sendIntroPlaying(sent, false);
        assertFalse(StandInHost.post(new RenderPlayerEvent.Pre(other, null, 0f, new PoseStack(), null, 0)));
    }

    @Test
    void pilotSeesTheSubmarineHudAndHull() throws Exception {
        EntityType<SubmarineEntity> type = ACEntityRegistry.SUBMARINE.get();
        ClientLevel sea = level(SEA, -64, 384);
        LocalPlayer pilot = player(sea, "Pilot", 100);
        SubmarineEntity submarine = new SubmarineEntity(type, sea);
        sea.m_7967_(submarine);
        pilot.m_7998_(submarine, true);
        enter(sea, pilot);

        AbyssalNetwork.sendSubmarineHealthTo(Worldgen.player("Diver"), 0.5f);
        List<String> drawn = frame().drawn;
        // the hull text shows the health at once while the bar eases toward it
        assertTrue(drawn.contains("50 / 100"), drawn.toString());
        // key hints beside the sonar, light and depth icons
        assertTrue(drawn.stream().filter(text -> text.startsWith("[")).count() >= 4, drawn.toString());

        // getting out takes the HUD away
        pilot.m_8127_();
        assertFalse(frame().drawn.contains("50 / 100"));
    }

    @Test
    void theAbyssalSeaDarkensTheFog() {
        ClientLevel sea = level(SEA, -64, 384);
        enter(sea, player(sea, "Diver", 100));
        frame();
        assertEquals(0.004f, RenderSystem.getShaderFogColor()[0], 1e-6);
        assertEquals(0.035f, RenderSystem.getShaderFogColor()[2], 1e-6);
        // the fog ends within the sea's render limit: 4 chunks, 4 blocks short of the edge
        assertEquals(60f, RenderSystem.getShaderFogEnd());

        // elsewhere the colour is left alone
        ClientLevel top = level(TOP, 0, 256);
        enter(top, player(top, "Diver", 70));
        frame();
        assertEquals(0.5f, RenderSystem.getShaderFogColor()[0]);
    }

    private static SimpleSoundInstance sound(String namespace, String path, SoundSource source) {
        return new SimpleSoundInstance(new ResourceLocation(namespace, path), source, 1f, 1f, RandomSource.m_216327_(),
                false, 0, SoundInstance.Attenuation.NONE, 0, 0, 0, true);
    }

    @Test
    void inTheMinesMusicStopsAndHullbreakersAreMuffled() throws Exception {
        ClientLevel top = level(TOP, 0, 256);
        enter(top, player(top, "Miner", 40));
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        SimpleSoundInstance music = sound("minecraft", "music.game", SoundSource.MUSIC);
        sounds.m_120367_(music);
        ServerPlayer sent = Worldgen.player("Diver");
        AbyssalNetwork.sendInMines(sent, true);
        sounds.m_120367_(sound("alexscaves", "hullbreaker_roar", SoundSource.HOSTILE));
        frame();
        assertFalse(sounds.m_120403_(music), "the music is cut");
        SoundInstance roar = sounds.playing.stream()
                .filter(playing -> playing.m_7904_().m_135815_().equals("hullbreaker_roar")).findFirst().orElseThrow();
        assertEquals(0.25f, roar.m_7769_(), 1e-6);
        assertEquals(0.85f, roar.m_7783_(), 1e-6);

        // out of the mines both play as they are
        AbyssalNetwork.sendInMines(sent, false);
        SimpleSoundInstance again = sound("alexscaves", "hullbreaker_roar", SoundSource.HOSTILE);
        sounds.m_120367_(again);
        sounds.m_120367_(music);
        frame();
        assertTrue(sounds.m_120403_(again));
        assertTrue(sounds.m_120403_(music));
        sounds.playing.clear();
    }

    @Test
    void theTremorzillaThemeFadesOutOnceTheFightEnds() throws Exception {
        ClientLevel top = level(TOP, 0, 256);
        enter(top, player(top, "Fighter", 70));
        ServerPlayer sent = Worldgen.player("Fighter");
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        AbyssalNetwork.sendTremorzillaFight(sent, true);
        frame();
        SoundInstance theme = sounds.playing.stream()
                .filter(playing -> playing.m_7904_().equals(new ResourceLocation("fossil", "music_anu"))).findFirst().orElseThrow();
        AbyssalNetwork.sendTremorzillaFight(sent, false);
        for (int i = 0; i < 40; i++) frame();
        assertTrue(sounds.m_120403_(theme), "still fading");
        for (int i = 0; i < 20; i++) frame();
        assertFalse(sounds.m_120403_(theme), "faded out over about 50 ticks");
    }

    @Test
    void theFlashlightTakesItsSwimmingModelWhileItsHolderSwims() {
        LocalPlayer diver = player(level(TOP, 0, 256), "Diver", 70);
        ItemStack light = new ItemStack(AbyssalAscentItems.UNDERWATER_FLASHLIGHT.get());
        ClampedItemPropertyFunction swimming = ItemProperties.m_117829_(light, new ResourceLocation("abyssal_ascent", "swimming"));
        assertEquals(0.0F, swimming.m_142187_(light, null, diver, 0));
        diver.m_20282_(true);
        assertEquals(1.0F, swimming.m_142187_(light, null, diver, 0));
    }

    @Test
    void tooltipListsTheLevelsAToolBreaksThrough() {
        // A vanilla pickaxe: the rules and every tooltip listener (the glide-only wings' too) find it by its id.
        Item tool = Items.f_42385_;
        MiningRules.receive(Map.of(ForgeRegistries.ITEMS.getKey(tool), List.of(ZONE.m_135782_(), SEA.m_135782_())));
        List<Component> lines = new ItemStack(tool).m_41651_(null, TooltipFlag.f_256752_);
        // in id order, just under the name
        assertEquals(List.of("item.minecraft.diamond_pickaxe", "Breaks through to Abyssal Sea", "Breaks through to Radmagstoric Zone"),
                lines.stream().map(Component::getString).toList());
        MiningRules.receive(Map.of());
    }

    @Test
    void aSmashersTooltipCarriesItsVariantsLore() {
        ItemStack steel = new ItemStack(QuarryVariantRegistry.VARIANT_ITEMS.get(SmasherVariants.STEEL).get());
        assertEquals(SmasherVariants.STEEL.lore().stream().map(Component::getString).toList(),
                steel.m_41651_(null, TooltipFlag.f_256752_).stream().skip(1).map(Component::getString).toList(), "under the name");
    }

    @Test
    void farPortalSyncsWaitForTheirWorld() {
        ClientLevel top = level(TOP, 0, 256);
        ClientLevel sea = level(SEA, -64, 384);
        join(top, sea);
        ClientWorldLoader.putWorld(top, null);
        ClientWorldLoader.putWorld(sea, null);
        enter(top, player(top, "Diver", 70));

        // the neighbour is kept, a far dimension without a world is not
        assertTrue(StackPortalSyncs.makeDestination(SEA));
        assertFalse(StackPortalSyncs.makeDestination(ZONE));
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("version", 3);
        assertFalse(StackPortalSyncs.hold(SEA, tag));
        assertTrue(StackPortalSyncs.hold(ZONE, tag));

        // when the far world loads, the held sync is applied once
        ClientLevel zone = level(ZONE, 0, 128);
        assertTrue(StackPortalSyncs.replay(zone));
        assertEquals(tag, GlobalPortalStorage.RECEIVED.get(ZONE));
        assertFalse(StackPortalSyncs.replay(zone));
    }

    @Test
    void remoteUploadSkipsUnbuiltWorlds() {
        ClientLevel top = level(TOP, 0, 256);
        ClientLevel sea = level(SEA, -64, 384);
        ClientLevel zone = level(ZONE, 0, 128);
        Minecraft minecraft = Minecraft.m_91087_();
        LevelRenderer seaRenderer = new LevelRenderer(minecraft);
        ChunkRenderDispatcher dispatcher = new ChunkRenderDispatcher();
        dispatcher.pendingUploads.add(7L);
        seaRenderer.setChunkRenderDispatcher(dispatcher);
        ClientWorldLoader.putWorld(top, new LevelRenderer(minecraft));
        ClientWorldLoader.putWorld(sea, seaRenderer);
        ClientWorldLoader.putWorld(zone, new LevelRenderer(minecraft));
        enter(top, player(top, "Diver", 70));

        SafeRemoteUpload.upload();
        assertEquals(List.of(7L), dispatcher.uploaded);
        assertTrue(dispatcher.pendingUploads.isEmpty());
    }

    @Test
    void noShaderPreparationWithoutATransformer() {
        NamespacedId sea = new NamespacedId("abyssal_ascent", "abyssal_sea");
        Map<PatchShaderType, String> inputs = Map.of(PatchShaderType.FRAGMENT, "void main() {}");
        ShaderPrep.building(sea);
        ShaderPrep.record("gbuffers_water", inputs, new Parameters());
        ShaderPrep.built();
        ShaderPrep.prepare(null, sea);
        assertTrue(ShaderPrep.ready(sea), "nothing to wait for");
        ShaderPrep.building(sea);
        assertNull(ShaderPrep.prepared("gbuffers_water", inputs, new Parameters()));
        ShaderPrep.built();
    }

    /** Puts an empty shader pack in use, as Iris finds it in its shaderpacks folder. */
    private static void shaderPack() throws IOException {
        Path packs = Files.createTempDirectory("aa-shaderpacks");
        Files.createDirectories(packs.resolve("pack/shaders"));
        Iris.setShaderpacksDirectory(packs);
        Iris.setCurrentPackName("pack");
    }

    @Test
    void underAShaderPackALevelsDrawsWaitForTheLevelToEnd() throws Exception {
        shaderPack();
        try {
            List<String> drawn = new ArrayList<>();
            // As LevelRenderer.renderLevel begins and returns, with a portal view rendered inside it.
            AfterShaderPack.beginLevel();
            AfterShaderPack.beginLevel();
            assertEquals(2, AfterShaderPack.levelDepth());
            assertTrue(AfterShaderPack.later(new Matrix4f(), () -> drawn.add("in the portal view")));
            AfterShaderPack.endLevel();
            assertEquals(List.of("in the portal view"), drawn);
            assertTrue(AfterShaderPack.later(new Matrix4f(), () -> drawn.add("in the level")));
            assertEquals(1, drawn.size(), "held back");
            AfterShaderPack.endLevel();
            assertEquals(List.of("in the portal view", "in the level"), drawn);
            assertFalse(AfterShaderPack.later(new Matrix4f(), () -> drawn.add("outside")), "no level is rendering");
        } finally {
            Iris.setCurrentPackName(null);
        }
    }

    @Test
    void aShaderPacksTerrainGetsTheBeamLight() throws Exception {
        String terrain = "#version 330 compatibility\nuniform sampler2D tex;\nin vec2 coord;\n"
                + "vec3 GetLighting(vec3 albedo, float sky) { return albedo * sky; }\n"
                + "void main() {\n    vec4 albedo = texture(tex, coord);\n"
                + "    albedo.rgb = pow(albedo.rgb, vec3(2.2));\n    albedo.rgb = GetLighting(albedo.rgb, 1.0);\n"
                + "    gl_FragData[0] = albedo;\n}\n";
        String lit = BeamPackPatch.fragment("gbuffers_terrain", terrain);
        assertTrue(lit.contains("uniform int AacoreBeamCount;") && lit.contains("vec3 aacoreBeamLight(vec3 pos"));
        assertTrue(lit.contains("aacoreLight = aacoreBeamLight(aacorePos, aacoreAcrossX, aacoreAcrossY);"));
        BeamPackPatch.made("gbuffers_terrain", lit);

        shaderPack();
        try {
            ClientLevel top = level(TOP, 0, 256);
            enter(top, player(top, "Diver", 70));
            frame();
            assertTrue(BeamLighting.active(), "the pack's terrain shades the beams, so the block fill stands down");
        } finally {
            Iris.setCurrentPackName(null);
        }
    }

    private static Music music(String path) {
        return new Music(Holder.m_205709_(SoundEvent.m_262824_(new ResourceLocation("minecraft", path))), 20, 600, false);
    }

    @Test
    void musicCrossfadesOnceThePlayerHasLeftTheTracksDimension() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel top = level(TOP, 0, 256);
        enter(top, player(top, "Listener", 70));
        Music game = music("music.game");
        minecraft.situationalMusic = game;
        // As MusicManager.startPlaying makes its track.
        SoundInstance track = DimensionMusic.create(game.m_263193_().m_203334_());
        assertInstanceOf(FadingMusicInstance.class, track);

        ClientLevel nether = level(dimension("minecraft", "the_nether"), 0, 256);
        enter(nether, player(nether, "Listener", 70));
        Music there = music("music.nether.basalt_deltas");
        minecraft.situationalMusic = there;
        // As MusicManager.tick polls while the track plays: it goes on until the cooldown has passed.
        Music next = null;
        int ticks = 0;
        while (next == null && ticks < 1000) {
            next = DimensionMusic.next(minecraft, track);
            ticks++;
        }
        assertSame(there, next);
        assertEquals(DimensionMusic.COOLDOWN_TICKS, ticks);
        assertTrue(((FadingMusicInstance) track).fadingOut());
        assertEquals(0f, DimensionMusic.create(there.m_263193_().m_203334_()).m_7769_(), "the next track fades in");
        minecraft.situationalMusic = null;
    }

    @Test
    void aTrackThatFadesInIsPlayedFromSilence() {
        ClientLevel top = level(TOP, 0, 256);
        enter(top, player(top, "Listener", 70));
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        // As DimensionMusic.create makes the track that follows a crossfade, and MusicManager plays it.
        SoundInstance track = new FadingMusicInstance(music("music.game").m_263193_().m_203334_(), DimensionMusic.FADE_TICKS);
        sounds.m_120367_(track);
        assertTrue(sounds.m_120403_(track), "started at volume 0");
        sounds.playing.clear();
    }

    @Test
    void thePlayersChunkBuilderTakesAllButTheSpareCores() {
        int processors = ChunkBuilder.getMaxThreadCount();
        // Embeddium's automatic count, which it gives when its own setting is left at 0.
        int automatic = Mth.m_14045_(Math.max(processors / 3, processors - 6), 1, 10);
        assertEquals(Math.max(automatic, Math.min(processors - 2, 12)), ChunkBuilderThreads.forPlayerWorld(automatic));
        // A count set in Embeddium's own settings is kept.
        int chosen = automatic > 1 ? automatic - 1 : automatic + 1;
        assertEquals(chosen, ChunkBuilderThreads.forPlayerWorld(chosen));
    }

    @Test
    void aCapeTextureFromAPackAddedOnReloadIsFound() throws IOException {
        ResourceLocation cape = new ResourceLocation("abyssal_ascent", "reloaded");
        assertFalse(PlayerCapes.hasTexture(cape));
        // A resource pack holding the cape's texture is put on top, and the resources reload.
        reloadWithAsset("abyssal_ascent/textures/entity/cape/reloaded.png");
        assertTrue(PlayerCapes.hasTexture(cape));
    }
}
