/*
 * The FTB Quests jobs on the booted stand-in server: the task types QuestTasks registers, fed by the
 * hooks and host events that start them, the completion notice QuestChat sends to every client,
 * the /aa quest_open command its clickable title runs, and /aa debug quest_chat sampling the book
 * the server start read from the game folder.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests;

import static com.lorrato.abyssalascentcore.TestServer.component;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.AbyssalEventTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.CraftScrollForgeTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.EffectTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.EncounterTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.SonarScanTask;
import com.lorrato.abyssalascentcore.pack.rules.QuestHooks;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * Each test appends its quests to the chapter read from BOOK, so quest positions and counts grow
 * with what earlier tests in the same instance added, and assertions check progress of their own
 * tasks only.
 */
class QuestJobsTest {

    /** The quest book in the game folder, as FTB Quests keeps it: one chapter with one quest. */
    private static final Map<String, String> BOOK = Map.of("config/ftbquests/quests/chapters/overworld.snbt",
            "{\n\tfilename: \"overworld\"\n\tquests: [\n\t\t{ x: 0.0d, y: 1.5d }\n\t]\n}\n");

    /**
     * Declared first because field initializers run in order: the server boots with BOOK in its
     * game folder before file and chapter read ServerQuestFile.INSTANCE and its first chapter.
     */
    private final TestServer server = TestServer.get(BOOK);
    private final ServerQuestFile file = ServerQuestFile.INSTANCE;
    /**
     * Index 0 is the single chapter BOOK defines, placed in the default chapter group when the
     * book was loaded.
     */
    private final Chapter chapter = file.getDefaultChapterGroup().getChapters().get(0);

    /**
     * JUnit builds a new instance per test method, so clearing here keeps sent() from seeing
     * packets another test caused.
     */
    QuestJobsTest() {
        TestServer.channel().clearDeliveries();
    }

    /**
     * Each call makes its own quest at x equal to the current quest count, so quests never share a
     * spot, then adds one task of the given type and applies the tag's settings to it; callers
     * reach the quest through getQuest().
     */
    private <T extends Task> T task(TaskType type, CompoundTag data) {
        Quest quest = chapter.addQuest(chapter.getQuests().size(), 0);
        T task = quest.addTask(type);
        task.readData(data);
        return task;
    }

    /**
     * The player's team data, made on first use, holds progress and completion for every task in
     * the book.
     */
    private TeamData team() {
        return file.getOrCreateTeamData(server.player);
    }

    /** The messages of one packet type the player was sent, in order. */
    private List<Object> sent(String type) {
        // Keeps only deliveries whose player is this server's player, by identity, in the order
        // the channel recorded them.
        return TestServer.sent(type).stream().filter(d -> d.player() == server.player).map(SimpleChannel.Delivery::message).toList();
    }

    @Test
    void eventTaskCompletesTheQuestWhoseNoticeOpensItThroughTheCommand() throws Exception {
        CompoundTag data = new CompoundTag();
        data.m_128359_("event", "breathe_oxygen_tank");
        data.m_128356_("value", 2);
        // The task needs the event "breathe_oxygen_tank" twice before it counts as done.
        AbyssalEventTask task = task(QuestTasks.EVENT, data);

        // An event with another name must leave the task untouched, so progress stays 0.
        QuestHooks.happened(server.player, "attempt_summon_leviathan");
        assertEquals(0, team().getProgress(task));
        QuestHooks.happened(server.player, "breathe_oxygen_tank");
        QuestHooks.happened(server.player, "breathe_oxygen_tank");
        // The second matching event reaches the count of 2 and completes the task's only
        // task-bearing quest.
        assertTrue(team().isCompleted(task.getQuest()));

        List<Object> notices = sent("QuestCompletedChat");
        // Exactly one notice proves completion announces once, not once per event.
        assertEquals(1, notices.size());
        Object notice = notices.get(0);
        assertEquals(task.getQuest().id, component(notice, "quest"));
        assertEquals("Player", ((Component) component(notice, "user")).getString());

        // The command takes the id as bare hex, for example id 255 becomes "ff", as the click
        // command in the title test shows.
        String hex = Long.toHexString(task.getQuest().id);
        // The command result is 1 when a quest was found and an OpenQuest packet sent.
        assertEquals(1, server.run("aa quest_open " + hex).value());
        List<Object> opened = sent("OpenQuest");
        assertEquals(1, opened.size());
        assertEquals(task.getQuest().id, component(opened.get(0), "quest"));
        // Not a hex id, or no quest of that id: nothing is sent.
        server.run("aa quest_open zz");
        server.run("aa quest_open ffffff");
        // The count is still the 1 from the valid command, because sent() reads all deliveries
        // since the constructor cleared them.
        assertEquals(1, sent("OpenQuest").size());
    }

    @Test
    void debugQuestChatSendsASampleOnlyWhenTheBookHasQuests() throws Exception {
        // The server start read the book from the game folder.
        assertEquals("overworld", chapter.getFilename());
        // The quest's y of 1.5 comes straight from the snbt entry, showing the file was parsed,
        // not just the chapter named.
        assertEquals(1.5, chapter.getQuests().get(0).getY());
        // Result 1 means a sample notice was sent, which needs at least one quest in the book.
        assertEquals(1, server.run("aa debug quest_chat").value());
        List<Object> notices = sent("QuestCompletedChat");
        assertEquals(1, notices.size());
        // The sampled quest id must resolve in the loaded book, so the sample is built from a real
        // quest.
        assertTrue(file.getQuest((Long) component(notices.get(0), "quest")) != null, "a quest of the book");

        ServerQuestFile.INSTANCE = new ServerQuestFile();   // a book with no quests
        try {
            // With no quests the command returns 0 and sends nothing, so the notice count stays at
            // the 1 from above.
            assertEquals(0, server.run("aa debug quest_chat").value());
            assertEquals(1, sent("QuestCompletedChat").size());
        } finally {
            // Restored in finally so later tests still find the loaded book even when an assertion
            // above fails.
            ServerQuestFile.INSTANCE = file;
        }
    }

    @Test
    void noticeTitleIsAquaAndRunsTheOpenCommand() {
        // A null team selects the solo translation key; the quest id 255 feeds the click command
        // below.
        Component solo = QuestChat.message(Component.m_237113_("Steve"), Component.m_237113_("Deep"), 255L, null);
        TranslatableContents contents = (TranslatableContents) solo.m_214077_();
        assertEquals("message.abyssalascentcore.quest_completed", contents.m_237508_());
        // Argument 1 of the translation is the title component; the player name is argument 0.
        Component title = (Component) contents.m_237523_()[1];
        assertEquals("[Deep]", title.getString());
        ClickEvent click = title.m_7383_().m_131182_();
        // 255 in hex is "ff", so the click runs the same command the first test runs by hand.
        assertEquals("/aa quest_open ff", click.m_130623_());

        // Passing a team name switches the notice to the team key instead.
        Component team = QuestChat.message(Component.m_237113_("Steve"), Component.m_237113_("Deep"), 255L,
                Component.m_237113_("Divers"));
        assertEquals("message.abyssalascentcore.quest_completed_team",
                ((TranslatableContents) team.m_214077_()).m_237508_());
    }

    @Test
    void taskTypesCountTheirTriggers() {
        // An effect counts when gained, not when refreshed.
        MobEffect hypoxia = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("abyssal_ascent", "cerebral_hypoxia"));
        CompoundTag effectData = new CompoundTag();
        effectData.m_128359_("effect", "abyssal_ascent:cerebral_hypoxia");
        effectData.m_128356_("value", 2);
        // Needs two gains of the effect, so one gain shows as progress 1, not completion.
        EffectTask effect = task(QuestTasks.EFFECT, effectData);
        server.player.m_7292_(new MobEffectInstance(hypoxia, 100));
        // The second application with a longer duration refreshes the active effect, so progress
        // stays at 1.
        server.player.m_7292_(new MobEffectInstance(hypoxia, 200));
        assertEquals(1, team().getProgress(effect));

        // Each creature counts once, however often it is seen.
        CompoundTag encounterData = new CompoundTag();
        encounterData.m_128359_("entity", "minecraft:zombie");
        encounterData.m_128356_("value", 2);
        EncounterTask encounter = task(QuestTasks.ENCOUNTER, encounterData);
        Zombie near = new Zombie(EntityType.f_20501_, server.overworld);
        near.m_6034_(10, 64, 10);
        Zombie far = new Zombie(EntityType.f_20501_, server.overworld);
        far.m_6034_(1000, 64, 1000);
        server.overworld.m_7967_(near);
        server.overworld.removeEntity(near);
        server.overworld.m_7967_(near);
        server.overworld.m_7967_(far);
        // Two distinct zombies and one rejoin of the same zombie yield progress 1 of 2.
        assertEquals(1, team().getProgress(encounter));
        // Both zombies are discarded so they cannot feed later encounter tasks; near is still
        // passed to onScanned below as an entity reference.
        near.m_146870_();
        far.m_146870_();

        // Sonar scans count every time, up to the maximum.
        CompoundTag scanData = new CompoundTag();
        scanData.m_128359_("entity", "minecraft:zombie");
        scanData.m_128356_("value", 2);
        SonarScanTask scan = task(QuestTasks.SONAR_SCAN, scanData);
        QuestTasks.onScanned(server.player, near);
        QuestTasks.onScanned(server.player, near);
        QuestTasks.onScanned(server.player, near);
        // Three scans of the same zombie stop at the task's value of 2.
        assertEquals(2, team().getProgress(scan));

        // Crafting the layer's forge completes the forge task; an unknown layer falls back to undergarden.
        CompoundTag forgeData = new CompoundTag();
        forgeData.m_128359_("layer", "nether");
        CraftScrollForgeTask forge = task(QuestTasks.CRAFT_SCROLL_FORGE, forgeData);
        CompoundTag unknown = new CompoundTag();
        unknown.m_128359_("layer", "moon");
        CraftScrollForgeTask fallback = task(QuestTasks.CRAFT_SCROLL_FORGE, unknown);
        // "moon" is not a known layer, so reading the tag sets the layer to undergarden.
        assertEquals("undergarden", fallback.layer());
        // A pack's recipe makes the forge from a chest; the player takes it from a crafting table's result slot.
        ItemStack netherForge = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("abyssal_ascent", "nether_scroll_forge")));
        // A 1 by 1 shaped recipe matches its single ingredient in any grid slot and yields the
        // nether forge.
        server.overworld.m_7465_().m_44024_(List.of(new ShapedRecipe(new ResourceLocation("pack", "forge"), "", CraftingBookCategory.MISC,
                1, 1, NonNullList.m_122783_(Ingredient.f_43901_, Ingredient.m_43929_(Items.f_42009_)), netherForge)));
        // Window id 1, bound to the player's inventory and the overworld at the origin.
        CraftingMenu table = new CraftingMenu(1, server.player.m_150109_(), ContainerLevelAccess.m_39289_(server.overworld, BlockPos.f_121853_));
        // In the crafting menu slot 0 is the result and slots 1 to 9 the grid; 5 is the centre
        // slot.
        table.m_38853_(5).m_5852_(new ItemStack(Items.f_42009_));
        // Taking the result is what consumes the grid and fires the craft hook the task listens
        // to.
        table.m_38853_(0).m_142406_(server.player, table.m_38853_(0).m_7993_());
        assertTrue(table.m_38853_(5).m_7993_().m_41619_(), "the grid is used up");
        assertTrue(team().isCompleted(forge));
        // The fallback task wants the undergarden forge, so crafting the nether one leaves it
        // open.
        assertFalse(team().isCompleted(fallback));
    }

    @Test
    void tasksOfAQuestThatCannotStartStayStill() {
        // The gate quest has no tasks and is never completed, so anything depending on it cannot
        // start.
        Quest gate = chapter.addQuest(0, 5);
        CompoundTag data = new CompoundTag();
        data.m_128359_("event", "respirator_working");
        AbyssalEventTask task = task(QuestTasks.EVENT, data);
        task.getQuest().addDependency(gate);
        QuestHooks.happened(server.player, "respirator_working");
        // The event matches the task, yet progress stays 0 because the quest is blocked by its
        // dependency.
        assertEquals(0, team().getProgress(task));
    }
}
