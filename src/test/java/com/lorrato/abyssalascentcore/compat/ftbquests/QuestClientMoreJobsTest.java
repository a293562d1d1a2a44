/*
 * More client-side quest book jobs on the stand-in client, through the helpers the FTB Quests
 * mixins hand on to: the chapter sidebar's gating of dimension chapters, the page background built
 * off-thread and uploaded, the parallax warm-up after a resource reload, and the parallax region
 * editor. Paths through QuestScreenAccessor or DimensionTaskAccessor casts stay out.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestClient;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestReveal;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackBackground;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackConfig;
import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxEditor;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxRegions;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxSets;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ConfigValue;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class QuestClientMoreJobsTest {

    private static Path pack;

    @BeforeAll
    static void boot() throws Exception {
        // An upscaling profile chosen, as a player has it: AUTO would ask the graphics card through GL.
        Path game = TestClient.gameDir("BALANCED");
        // A regions file as a player may leave it: the first chapter's area lacks its water colour.
        Files.createDirectories(game.resolve("config/abyssalascentcore"));
        Files.writeString(game.resolve("config/abyssalascentcore/quest_parallax.json"),
                "{\"shallow\":[{\"from\":0,\"to\":5,\"fog\":\"#102030\",\"grass\":\"#102030\"}],"
                + "\"deep\":[{\"from\":1,\"to\":4,\"fog\":\"#000000\",\"grass\":\"#000000\",\"water\":\"#FF000000\"}]}");
        Minecraft minecraft = Main.start();
        // A pack shipping two parallax sets, each one layer of a 15-wide structure slice.
        pack = Files.createTempDirectory("aa-pack");
        for (String set : List.of("ocean", "nether")) {
            Path dir = Files.createDirectories(pack.resolve("assets/abyssal_ascent/quest_parallax/" + set));
            Files.writeString(dir.resolve("set.json"),
                    "{\"chapter\":\"" + set + "\",\"layers\":[{\"nbt\":\"back\",\"layer\":0,\"speed\":0.5}]}");
            NbtIo.m_128944_(slice(), dir.resolve("back.nbt").toFile());
        }
        minecraft.resourceManager = ResourceManager.of(PackType.CLIENT_RESOURCES, List.of(
                new PathPackResources("abyssalascentcore", StandInHost.modRoot(), true),
                new PathPackResources("test", pack, true)));
    }

    private static ListTag ints(int... values) {
        ListTag list = new ListTag();
        for (int value : values) list.add(IntTag.m_128679_(value));
        return list;
    }

    /** A structure file: 15 × 4 × 1, its bottom row stone. */
    private static CompoundTag slice() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("size", ints(15, 4, 1));
        ListTag palette = new ListTag();
        CompoundTag stone = new CompoundTag();
        stone.m_128365_("Name", StringTag.m_129297_("minecraft:stone"));
        palette.add(stone);
        tag.m_128365_("palette", palette);
        ListTag blocks = new ListTag();
        for (int x = 0; x < 15; x++) {
            CompoundTag block = new CompoundTag();
            block.m_128365_("pos", ints(x, 0, 0));
            block.m_128405_("state", 0);
            blocks.add(block);
        }
        tag.m_128365_("blocks", blocks);
        return tag;
    }

    private static void complete(ClientQuestFile file, Quest quest) {
        Task task = quest.addTask(QuestTasks.SONAR_SCAN);
        file.selfTeamData.setProgress(task, task.getMaxProgress());
    }

    @Test
    void sidebarHidesDimensionChaptersAboveTheFirstUnfinishedPortal() {
        ClientQuestFile file = new ClientQuestFile(UUID.randomUUID());
        ClientQuestFile.INSTANCE = file;
        Chapter nether = file.addChapter("nether"), ocean = file.addChapter("ocean"),
                undergarden = file.addChapter("undergarden"), guide = file.addChapter("guide");
        Quest inNether = nether.addQuest(0, 0), inOcean = ocean.addQuest(0, 0);
        undergarden.addQuest(0, 0);
        guide.addQuest(0, 0);
        List<Chapter> visible = file.getDefaultChapterGroup().getVisibleChapters(file.selfTeamData);

        // No portal quests: only the lowest dimension chapter and the plain chapters show.
        assertEquals(List.of(undergarden, guide), QuestStackView.listed(visible));
        assertEquals("undergarden", QuestStackView.openingChapter());
        // A chapter with a completed quest shows, and so does the chapter of a quest opened from chat.
        complete(file, inNether);
        QuestReveal.show(inOcean.id);
        assertEquals(visible, QuestStackView.listed(visible));
        QuestReveal.clear();
        assertEquals(List.of(nether, undergarden, guide), QuestStackView.listed(visible));
        // Preview-all and edit mode show everything.
        QuestReveal.previewAll(true);
        assertSame(visible, QuestStackView.listed(visible));
        QuestReveal.previewAll(false);
        file.setEditingMode(true);
        assertTrue(QuestStackView.reached(ocean));
        file.setEditingMode(false);
        assertFalse(QuestStackView.reached(ocean));
    }

    @Test
    void pageBackgroundIsBuiltOffThreadCachedAndUploaded() throws Exception {
        // Four kinds a layer (block, two seals, surface); plain colours, since the stand-in client
        // bakes no block models to take sprites from.
        int colour = QuestStackConfig.layers().get("nether").colour();
        QuestStackBackground.Kind plain = new QuestStackBackground.Kind(null, null, -1, colour, true);
        QuestStackBackground.Plan plan = QuestStackBackground.plan(List.of(plain, plain, plain, plain), new double[0],
                new double[0], Double.NaN, List.of(QuestStackBackground.Sky.NONE), new double[][] {null}, 0, 0, 4, 4);
        Minecraft minecraft = Minecraft.m_91087_();
        GuiGraphics graphics = new GuiGraphics(minecraft, null);
        // Until the picture is built and uploaded the caller draws block by block.
        QuestStackBackground.prepare(plan);
        boolean drawn = false;
        for (int i = 0; i < 500 && !drawn; i++) {
            drawn = QuestStackBackground.drawPicture(graphics, plan, 0, 0, 200, 100, 0, 0, 0, 0, 20, () -> { });
            if (!drawn) Thread.sleep(10);
        }
        assertTrue(drawn);
        Path cache = FMLPaths.GAMEDIR.get().resolve("cache/abyssalascentcore");
        assertEquals(plan.key(), Files.readString(cache.resolve("quest_stack.key")).split("\n")[0]);
        assertTrue(Files.size(cache.resolve("quest_stack.png")) > 0);
        assertNotNull(minecraft.m_91097_().m_118506_(new ResourceLocation("abyssalascentcore", "quest_stack_background")));
    }

    @Test
    void resourceReloadReadsTheShippedParallaxSets() throws Exception {
        RegisterClientReloadListenersEvent event = new RegisterClientReloadListenersEvent();
        StandInHost.postModBus(event);
        PreparableReloadListener warm = event.listeners().stream()
                .filter(l -> l.getClass().getName().contains("ParallaxWarm")).findFirst().orElseThrow();
        TestServer.reload(warm, Minecraft.m_91087_().m_91098_());

        // The sets are read again; the layers' bake fails on the stand-in client (it has no baked
        // block models), which is only logged: the reload itself completes.
        assertFalse(ParallaxSets.stale());
        assertEquals(2, ParallaxSets.all().size());
        assertEquals(new ResourceLocation("abyssal_ascent", "ocean"), ParallaxSets.forChapter("ocean").id());
        assertEquals(1, ParallaxSets.forChapter("ocean").layers().size());
    }

    @Test
    void aRegionMissingAColourKeepsTheLaterChaptersAreas() {
        // Only the broken area is left out; the chapter after it is still read, so a later save
        // keeps it.
        List<ParallaxRegions.Region> deep = ParallaxRegions.regions("deep");
        assertEquals(1, deep.size());
        assertEquals(4.0, deep.get(0).to());
    }

    @SuppressWarnings("unchecked")
    private static <T> void edit(ConfigGroup root, String row, String id, T value) {
        for (ConfigValue<?> v : root.getSubgroups().get(row).getValues()) {
            if (v.id.equals(id)) ((ConfigValue<T>) v).setValue(value);
        }
    }

    @Test
    void regionEditorSavesTheNonEmptyRowsWhenAccepted() throws Exception {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(null);
        ParallaxEditor.open("no such chapter");
        assertNull(minecraft.f_91080_, "a chapter without a set gets no editor");

        int version = ParallaxRegions.version();
        ParallaxEditor.open("nether");
        EditConfigScreen editor = assertInstanceOf(EditConfigScreen.class, ((ScreenWrapper) minecraft.f_91080_).getGui());
        assertEquals(ParallaxEditor.REGIONS, editor.getGroup().getSubgroups().size());
        edit(editor.getGroup(), "region_1", "from", 2.0);
        edit(editor.getGroup(), "region_1", "to", 9.0);
        edit(editor.getGroup(), "region_2", "from", 5.0);
        edit(editor.getGroup(), "region_2", "to", 5.0);
        editor.finish(true);
        assertNull(minecraft.f_91080_);

        List<ParallaxRegions.Region> saved = ParallaxRegions.regions("nether");
        assertEquals(1, saved.size(), "an empty range is dropped");
        assertEquals(2.0, saved.get(0).from());
        assertEquals(9.0, saved.get(0).to());
        assertTrue(ParallaxRegions.version() > version);
        Path file = FMLPaths.CONFIGDIR.get().resolve("abyssalascentcore/quest_parallax.json");
        assertTrue(Files.readString(file).contains("nether"));

        // A cancelled edit stores nothing.
        ParallaxEditor.open("nether");
        EditConfigScreen again = (EditConfigScreen) ((ScreenWrapper) minecraft.f_91080_).getGui();
        edit(again.getGroup(), "region_1", "to", 30.0);
        again.finish(false);
        assertEquals(9.0, ParallaxRegions.regions("nether").get(0).to());
    }
}
