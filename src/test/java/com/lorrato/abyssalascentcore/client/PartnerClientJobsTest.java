/*
 * Partner content on the stand-in client, seen through its frames: Alex's Caves' submarine sonar
 * sound for a hull alert and a sonar ping once per cooldown on the level's clock, dropped on leaving the world, a pilot's click on the lights key held back, the
 * Harbinger robe's glide-only tooltip, a far
 * hullbreaker's glow posed on Alex's Caves' hullbreaker model, and a chested hippocampus's chests
 * and their slots on the horse inventory screen, through the helpers the hippocampus mixins hand
 * on to.
 */
package com.lorrato.abyssalascentcore.client;

import static com.lorrato.abyssalascentcore.TestClient.CONNECTION;
import static com.lorrato.abyssalascentcore.TestClient.dimension;
import static com.lorrato.abyssalascentcore.TestClient.level;
import static com.lorrato.abyssalascentcore.TestClient.reloadWithAsset;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cerbon.myths_of_the_sea.entity.MotsEntities;
import com.cerbon.myths_of_the_sea.entity.custom.hippocampus.HippocampusEntity;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import com.gametechbc.traveloptics.TravelopticsItems;
import com.lorrato.abyssalascentcore.client.entity.hippocampus.HippocampusChestRenderer;
import com.lorrato.abyssalascentcore.client.entity.hippocampus.HippocampusChestSlots;
import com.lorrato.abyssalascentcore.client.entity.hullbreaker.HullbreakerRadarView;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineHud;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineSonar;
import com.lorrato.abyssalascentcore.compat.hippocampus.ChestedHippocampus;
import com.lorrato.abyssalascentcore.compat.submarine.SonarStructures;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PartnerClientJobsTest {

    private static final ResourceKey<Level> SEA = dimension("abyssal_ascent", "abyssal_sea");

    @BeforeAll
    static void boot() {
        Main.boot();
    }

    @AfterEach
    void leave() {
        Main.leave(Minecraft.m_91087_());
        Minecraft.m_91087_().m_91106_().playing.clear();
    }

    /** A pilot in the deep sea, seated in a submarine in the water. */
    private static LocalPlayer pilot() {
        ClientLevel sea = level(SEA, -64, 384);
        for (int y = 98; y <= 104; y++) sea.m_46597_(new BlockPos(0, y, 0), Blocks.f_49990_.m_49966_());
        LocalPlayer pilot = new LocalPlayer(Minecraft.m_91087_(), sea, CONNECTION, new GameProfile(UUID.randomUUID(), "Pilot"));
        pilot.m_6034_(0.5, 100, 0.5);
        sea.m_7967_(pilot);
        SubmarineEntity submarine = new SubmarineEntity(ACEntityRegistry.SUBMARINE.get(), sea);
        submarine.m_6034_(0.5, 100, 0.5);
        sea.m_7967_(submarine);
        pilot.m_7998_(submarine, true);
        Minecraft.m_91087_().setLevel(sea);
        Minecraft.m_91087_().setPlayer(pilot);
        return pilot;
    }

    private static boolean playing(String namespace, String path) {
        ResourceLocation id = new ResourceLocation(namespace, path);
        return Minecraft.m_91087_().m_91106_().playing.stream().anyMatch(sound -> sound.m_7904_().equals(id));
    }

    @Test
    void aHullAlertSoundsTheSonarWarning() throws Exception {
        pilot();
        AbyssalNetwork.sendSubmarineAlertTo(Worldgen.player("Pilot"), 2);
        Main.frame(Minecraft.m_91087_(), 0f);
        assertTrue(playing("alexscaves", "submarine_sonar"));
    }

    /** A press of the sonar key, then a frame: whether the sonar pinged. */
    private static boolean sonarPings() {
        Minecraft.m_91087_().m_91106_().playing.clear();
        SubmarineSonar.KEY.m_7249_(true);
        SubmarineSonar.KEY.m_7249_(false);
        Main.frame(Minecraft.m_91087_(), 0f);
        return playing("alexscaves", "submarine_sonar");
    }

    @Test
    void theSonarKeyPingsFromTheSubmarineOncePerCooldownWhichLeavingTheWorldDrops() {
        pilot();
        assertTrue(sonarPings());
        assertFalse(sonarPings());
        // The client's ticks move the level's clock past the 40-tick cooldown.
        for (int i = 0; i < 40; i++) Main.frame(Minecraft.m_91087_(), 0f);
        assertTrue(sonarPings());
        // Leaving drops the cooldown: the next world's clock starts again below it, and its first press pings.
        Main.leave(Minecraft.m_91087_());
        pilot();
        assertTrue(sonarPings());
    }

    @Test
    void aPilotsClickOnTheLightsKeyNeitherActsNorSwings() {
        pilot();
        // No stand-in method posts it: as the game posts it for a use click bound to the lights key.
        InputEvent.InteractionKeyMappingTriggered click =
                new InputEvent.InteractionKeyMappingTriggered(1, SubmarineHud.LIGHTS_KEY, InteractionHand.MAIN_HAND);
        assertTrue(MinecraftForge.EVENT_BUS.post(click));
        assertFalse(click.shouldSwingHand());
    }

    @Test
    void theHarbingerRobesTooltipSaysItOnlyGlides() {
        List<Component> lines = new ItemStack(TravelopticsItems.FORLORN_HARBINGER_ROBE.get()).m_41651_(null, TooltipFlag.f_256752_);
        assertEquals(List.of("item.traveloptics.forlorn_harbinger_robe", "tooltip.abyssalascentcore.glide_only", "tooltip.abyssalascentcore.harbinger_set"),
                lines.stream().map(line -> line.m_214077_() instanceof TranslatableContents key ? key.m_237508_() : line.getString()).toList());
    }

    @Test
    void aHullbreakerBeyondTheLoadedCreaturesGlowsOnItsModel() throws Exception {
        pilot();
        // Part of a tick later the far version has faded in and is drawn, posed on the model's parts.
        HullbreakerEntity far = farHullbreakerDrawnTwice();
        assertTrue(HullbreakerRadarView.realShare(far.m_19879_()) < 1.0F, "the far version shows in the real one's place");
    }

    @Test
    void aFarHullbreakerFadesInBetweenTicksInALongRunningWorld() throws Exception {
        pilot();
        // The client's clock run on past 2^24 ticks, where a float holds no fraction of a tick.
        for (int i = 0; i < 20_000_000; i++) Minecraft.m_91087_().f_91073_.tickTime();
        HullbreakerEntity far = farHullbreakerDrawnTwice();
        // 1.9 ticks between the frames bring in 1.9 of the glow's 6-tick crossfade, as at a small game time.
        assertEquals(1.0F - 1.9F / 6.0F, HullbreakerRadarView.realShare(far.m_19879_()), 1e-4F);
    }

    @Test
    void aSonarIconFromAPackAddedOnReloadTakesTheStructuresNamesPlace() throws Exception {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer pilot = pilot();
        Main.frame(minecraft, 0f);
        // A found structure at the pilot's eye, so the dot is on screen; with no icon its label is its name.
        ResourceLocation wreck = new ResourceLocation("abyssal_ascent", "reloaded_wreck");
        List<SonarStructures.Found> found = List.of(new SonarStructures.Found(wreck, 0, (int) Math.floor(pilot.m_20188_()), 0));
        AbyssalNetwork.sendSonarStructures(Worldgen.player("Pilot"), found);
        for (int i = 0; i < 4; i++) Main.frame(minecraft, 0f);
        assertTrue(Main.frame(minecraft, 0f).drawn.contains(wreck.toString()));
        // A resource pack holding the structure's sonar icon is put on top, and the resources reload.
        reloadWithAsset("abyssal_ascent/textures/gui/sonar_structures/abyssal_ascent/reloaded_wreck.png");
        // Found again, the dot's label is the icon above its distance.
        AbyssalNetwork.sendSonarStructures(Worldgen.player("Pilot"), found);
        List<String> drawn = Main.frame(minecraft, 0f).drawn;
        assertTrue(drawn.contains("0 m"));
        assertFalse(drawn.contains(wreck.toString()));
    }

    /** A hullbreaker 40 blocks from the pilot, reported by the server's radar, then frames at partial ticks 0 and 0.9. */
    private static HullbreakerEntity farHullbreakerDrawnTwice() throws Exception {
        ServerPlayer server = Worldgen.player("Pilot");
        HullbreakerEntity far = new HullbreakerEntity(ACEntityRegistry.HULLBREAKER.get(), server.m_9236_());
        far.m_6034_(40.5, 90, 0.5);
        AbyssalNetwork.sendHullbreakerRadar(server, List.of(far));
        Main.frame(Minecraft.m_91087_(), 0f);
        Main.frame(Minecraft.m_91087_(), 0.9f);
        return far;
    }

    /** A hippocampus carrying chests, as the mod's mixin makes Myths of the Sea's hippocampus. */
    private static final class ChestedSeaHorse extends HippocampusEntity implements ChestedHippocampus {
        private final SimpleContainer inventory = new SimpleContainer(17);

        ChestedSeaHorse(Level level) {
            super(MotsEntities.HIPPOCAMPUS.get(), level);
        }

        @Override public boolean aacore$hasChest() { return true; }
        @Override public void aacore$setChest(boolean hasChest) {}
        @Override public SimpleContainer aacore$inventory() { return inventory; }
        @Override public void aacore$rebuildInventory() {}
    }

    @Test
    void aChestedHippocampusWearsItsChestsAndItsScreenShowsTheirSlots() {
        ChestedSeaHorse horse = new ChestedSeaHorse(level(SEA, -64, 384));
        // The hippocampus renderer hands on its pose stack and buffers after drawing the creature.
        List<RenderType> layers = new ArrayList<>();
        PoseStack pose = new PoseStack();
        PoseStack.Pose before = pose.m_85850_();
        HippocampusChestRenderer.render(horse, 0.5F, pose, type -> {
            layers.add(type);
            return new BufferBuilder(256);
        }, 15728880);
        assertEquals(List.of(RenderType.entityCutoutNoCull(new ResourceLocation("textures/entity/horse/donkey.png"))), layers);
        assertSame(before, pose.m_85850_(), "the stack is left as it was");
        // The horse inventory screen hands on its corner and image height after its background.
        List<String> blits = new ArrayList<>();
        GuiGraphics graphics = new GuiGraphics(Minecraft.m_91087_(), MultiBufferSource.m_109898_(new BufferBuilder(256))) {
            @Override
            public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
                blits.add(texture + " " + x + "," + y + " from " + u + "," + v + " " + w + "x" + h);
            }
        };
        HippocampusChestSlots.draw(graphics, horse, 40, 30, 166);
        assertEquals(List.of("minecraft:textures/gui/container/horse.png 119,47 from 0,166 90x54"), blits);
    }
}
