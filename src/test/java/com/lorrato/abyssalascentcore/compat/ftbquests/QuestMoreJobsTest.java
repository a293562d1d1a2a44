/*
 * More FTB Quests jobs on the booted stand-in server: the Dinopedia task fed by the debug command's
 * quest hook, and the encounter sweep that runs on the server tick with the "any" matchers.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.DinopediaTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.EffectTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.EncounterTask;
import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;
import com.lorrato.abyssalascentcore.items.dinopedia.DinopediaEntries;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

class QuestMoreJobsTest {

    private final TestServer server = TestServer.get();
    private final ServerQuestFile file = ServerQuestFile.INSTANCE;
    private final Chapter chapter = file.addChapter("overworld");

    private <T extends Task> T task(TaskType type, CompoundTag data) {
        Quest quest = chapter.addQuest(chapter.getQuests().size(), 0);
        T task = quest.addTask(type);
        task.readData(data);
        return task;
    }

    private TeamData team() {
        return file.getOrCreateTeamData(server.player);
    }

    @Test
    void dinopediaTaskFollowsTheRecordedCountAndNeverDrops() {
        CompoundTag three = new CompoundTag();
        three.m_128356_("value", 3);
        DinopediaTask some = task(QuestTasks.DINOPEDIA, three);
        CompoundTag everything = new CompoundTag();
        everything.m_128379_("all", true);
        DinopediaTask all = task(QuestTasks.DINOPEDIA, everything);
        // The book lists only creatures whose entity types exist, as the partner stand-ins register them.
        int available = DinopediaEntries.available().size();
        assertTrue(available > 3);

        server.run("aa debug dinopedia discover_all");
        assertEquals(available, Dinopedia.recordedCount(server.player));
        assertEquals(3, team().getProgress(some), "capped at the task's count");
        assertTrue(team().isCompleted(all.getQuest()), "all entries recorded");

        // Emptying the book fires the hook again, but progress is never lowered.
        server.run("aa debug dinopedia reset");
        assertEquals(0, Dinopedia.recordedCount(server.player));
        assertEquals(3, team().getProgress(some));
    }

    @Test
    void encounterSweepCreditsCreaturesAlreadyNearOnTheFortiethTick() {
        server.place(server.overworld, 0.5, 64, 0.5);
        Zombie near = new Zombie(EntityType.f_20501_, server.overworld);
        near.m_6034_(20, 64, 20);
        server.overworld.m_7967_(near);
        Zombie beyond = new Zombie(EntityType.f_20501_, server.overworld);
        beyond.m_6034_(20, 64, 60);
        server.overworld.m_7967_(beyond);

        // Made after the creatures joined: only the sweep can see them. "any" takes any living
        // entity but players; a range of 40 leaves the second zombie out.
        CompoundTag data = new CompoundTag();
        data.m_128359_("entity", "abyssalascentcore:any");
        data.m_128356_("value", 3);
        data.m_128405_("range", 40);
        EncounterTask encounter = task(QuestTasks.ENCOUNTER, data);
        server.ticks(80);
        assertEquals(1, team().getProgress(encounter), "the same zombie counts once over two sweeps");
        near.m_146870_();
        server.overworld.removeEntity(near);
        beyond.m_146870_();
        server.overworld.removeEntity(beyond);

        // The "any" effect task counts every effect newly gained.
        CompoundTag anyEffect = new CompoundTag();
        anyEffect.m_128359_("effect", "abyssalascentcore:any");
        anyEffect.m_128356_("value", 5);
        EffectTask effects = task(QuestTasks.EFFECT, anyEffect);
        server.player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 20));
        server.player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 20));
        // A mob gaining an effect counts for nobody.
        new Zombie(EntityType.f_20501_, server.overworld).m_7292_(new MobEffectInstance(MobEffects.f_19610_, 20));
        assertEquals(2, team().getProgress(effects));
    }
}
