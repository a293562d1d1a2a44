/*
 * Registers six FTB Quests task types (the scroll-forge one only when irons_spellbooks is loaded)
 * and routes Forge events, QuestHooks callbacks and the public onScanned entry into them. Every
 * handler follows one path. It returns early when no server quest file is loaded or its task type
 * was never registered, collects that type's tasks from the file, gets or creates the player's
 * team data, and passes the trigger to each task whose quest the team can start. register() must
 * run before any handler can find tasks, because the handlers bail out while the TaskType fields
 * are null. Encounters are credited from two sources: entities joining a level near players, and a
 * periodic sweep around each player.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.task.AbyssalEventTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.CraftScrollForgeTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.DinopediaTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.EffectTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.EncounterTask;
import com.lorrato.abyssalascentcore.compat.ftbquests.task.SonarScanTask;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;
import com.lorrato.abyssalascentcore.pack.rules.QuestHooks;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import dev.ftb.mods.ftbquests.quest.task.TaskTypes;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/** Registers the book's custom task types and feeds them their triggers. */
public final class QuestTasks {
    /**
     * Holds only static state and handlers, so it is never instantiated.
     */
    private QuestTasks() {}

    /**
     * Period of the encounter sweep in onServerTick. The sweep runs only when the server's
     * m_129921_() value is a multiple of 40, so 40 and 80 pass while 41 to 79 are skipped.
     */
    private static final int ENCOUNTER_EVERY = 40;

    /** The Sonar's art, the icon for the encounter and sonar-scan tasks. */
    public static final Supplier<Icon> SONAR_ICON = () -> Icon.getIcon(new ResourceLocation("abyssal_ascent", "textures/gui/sonar.png"));
    /** The Dinopedia item, the icon for the Dinopedia task. */
    public static final Supplier<Icon> DINOPEDIA_ICON = () -> ItemIcon.getItemIcon(AbyssalAscentItems.DINOPEDIA.get());

    /**
     * Each of these stays null until register() assigns it, and CRAFT_SCROLL_FORGE stays null for
     * good when irons_spellbooks is absent. The handlers test these fields for null to tell
     * whether their task type exists.
     */
    public static TaskType DINOPEDIA;
    public static TaskType EVENT;
    public static TaskType EFFECT;
    public static TaskType ENCOUNTER;
    public static TaskType SONAR_SCAN;
    public static TaskType CRAFT_SCROLL_FORGE;

    /**
     * Each TaskTypes.register call pairs an id under abyssalascentcore with the task's constructor
     * and an icon supplier. Because a supplier is passed, the item and texture lookups inside it
     * run only when the supplier is called, not at registration.
     */
    public static void register() {
        // The generic trigger tasks have no art of their own: the event task shows an event's icon,
        // the effect task vanilla's luck icon.
        EVENT = TaskTypes.register(new ResourceLocation("abyssalascentcore", "abyssal_event"), AbyssalEventTask::new,
                () -> AbyssalEventTask.iconOf("attempt_summon_leviathan"));
        EFFECT = TaskTypes.register(new ResourceLocation("abyssalascentcore", "receive_effect"), EffectTask::new,
                () -> Icon.getIcon(new ResourceLocation("minecraft", "textures/mob_effect/luck.png")));
        ENCOUNTER = TaskTypes.register(new ResourceLocation("abyssalascentcore", "encounter"), EncounterTask::new, SONAR_ICON);
        DINOPEDIA = TaskTypes.register(new ResourceLocation("abyssalascentcore", "dinopedia"), DinopediaTask::new, DINOPEDIA_ICON);
        SONAR_SCAN = TaskTypes.register(new ResourceLocation("abyssalascentcore", "sonar_scan"), SonarScanTask::new, SONAR_ICON);
        // Without irons_spellbooks, CRAFT_SCROLL_FORGE stays null and onCrafted is never
        // subscribed, so no crafting event reaches this class.
        if (ModList.get().isLoaded("irons_spellbooks")) {
            CRAFT_SCROLL_FORGE = TaskTypes.register(new ResourceLocation("abyssalascentcore", "craft_scroll_forge"), CraftScrollForgeTask::new,
                    () -> ItemIcon.getItemIcon(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("abyssal_ascent", "overworld_scroll_forge"))));
            MinecraftForge.EVENT_BUS.addListener(QuestTasks::onCrafted);
        }
        // A single QuestHooks listener serves both the generic event task and the Dinopedia task,
        // split by event name in onEvent.
        QuestHooks.listen(QuestTasks::onEvent);
        // These listeners are added unconditionally, and each returns early when the quest file or
        // its task type is missing.
        MinecraftForge.EVENT_BUS.addListener(QuestTasks::onEffectAdded);
        MinecraftForge.EVENT_BUS.addListener(QuestTasks::onJoin);
        MinecraftForge.EVENT_BUS.addListener(QuestTasks::onServerTick);
    }

    /**
     * Routes a named event. "dinopedia_recorded" goes only to the Dinopedia tasks, and every other
     * name goes unchanged to all event tasks.
     */
    private static void onEvent(ServerPlayer player, String event) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        // EVENT is registered in the same call as DINOPEDIA, so a non-null EVENT also means the
        // Dinopedia type exists for the branch below.
        if (file == null || EVENT == null) return;
        // The Dinopedia task counts the dex rather than keying on a single event, so each
        // recording re-counts.
        if ("dinopedia_recorded".equals(event)) {
            onDinopedia(player, file);
            return;
        }
        List<AbyssalEventTask> tasks = file.collect(AbyssalEventTask.class);
        if (tasks.isEmpty()) return;
        // Team data is fetched only after the task list proves non-empty, so packs without such
        // tasks never create team data here.
        TeamData data = file.getOrCreateTeamData(player);
        for (AbyssalEventTask task : tasks) {
            // Events that fire before a quest's dependencies allow it to start are not passed on,
            // so they are lost rather than held for later.
            if (data.canStartTasks(task.getQuest())) task.happened(data, event);
        }
    }

    /** The Dinopedia grew: feed each open task how many creatures this player has recorded. */
    private static void onDinopedia(ServerPlayer player, ServerQuestFile file) {
        List<DinopediaTask> tasks = file.collect(DinopediaTask.class);
        if (tasks.isEmpty()) return;
        // The count is read once and the same total goes to every open task rather than a step of
        // one. For example, recording the fifth creature sends 5 to each open task.
        int recorded = Dinopedia.recordedCount(player);
        TeamData data = file.getOrCreateTeamData(player);
        for (DinopediaTask task : tasks) {
            if (data.canStartTasks(task.getQuest())) task.recorded(data, recorded);
        }
    }

    /** Credits an effect only on acquisition; refreshing an effect already present does not re-credit. */
    private static void onEffectAdded(MobEffectEvent.Added event) {
        // Anything other than a ServerPlayer is ignored, so mobs gaining effects never count
        // toward a task.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getOldEffectInstance() != null) return;
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || EFFECT == null) return;
        List<EffectTask> tasks = file.collect(EffectTask.class);
        if (tasks.isEmpty()) return;
        TeamData data = file.getOrCreateTeamData(player);
        // Every open task receives the m_19544_() value of the newly added instance, not the
        // instance itself.
        for (EffectTask task : tasks) if (data.canStartTasks(task.getQuest())) task.received(data, event.getEffectInstance().m_19544_());
    }

    /** The encounter tasks of the loaded quest file, or none when there is no file or the type is unregistered. */
    private static List<EncounterTask> encounterTasks() {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        return file == null || ENCOUNTER == null ? List.of() : file.collect(EncounterTask.class);
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        // Levels whose m_6907_() list is empty are skipped before any task lookup. The same list
        // is iterated below as the players to credit.
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_6907_().isEmpty()) return;
        List<EncounterTask> tasks = encounterTasks();
        if (tasks.isEmpty()) return;
        Entity creature = event.getEntity();
        for (EncounterTask task : tasks) {
            // Filtering by task first means the player loop runs only for tasks that want this
            // entity.
            if (!task.wants(creature)) continue;
            for (ServerPlayer player : level.m_6907_()) {
                // The m_20280_ value is compared with the range times itself, so a range of 16
                // admits values up to 256. Completion and quest gating are checked inside
                // encountered().
                if (!player.m_5833_() && creature.m_20280_(player) <= (double) task.range() * task.range()) encountered(player, task, creature);
            }
        }
    }

    private static void onServerTick(TickEvent.ServerTickEvent event) {
        // The END-phase test makes the sweep run once per tick instead of twice, and
        // ENCOUNTER_EVERY thins it further.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % ENCOUNTER_EVERY != 0) return;
        List<EncounterTask> tasks = encounterTasks();
        if (tasks.isEmpty()) return;
        // Also credit creatures already near each player, not only newly spawned ones.
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            if (player.m_5833_()) continue;
            TeamData data = file.getOrCreateTeamData(player);
            for (EncounterTask task : tasks) {
                // Completed tasks and quests the team cannot start yet are skipped before the
                // entity search runs.
                if (data.isCompleted(task) || !data.canStartTasks(task.getQuest())) continue;
                // The search box is the player's block position grown by the range on every side,
                // which is a cube. The predicate then trims it to the same squared-range test used
                // in onJoin. A creature that stays in range is passed to the task again on every
                // sweep.
                for (Entity creature : player.m_284548_().m_6249_((Entity) null, new AABB(player.m_20183_()).m_82400_(task.range()),
                        candidate -> candidate.m_6084_() && task.wants(candidate) && candidate.m_20280_(player) <= (double) task.range() * task.range())) {
                    task.encountered(data, creature);
                }
            }
        }
    }

    /**
     * ServerQuestFile.INSTANCE is non-null here, because onJoin reaches this method only after
     * encounterTasks() returned tasks.
     */
    private static void encountered(ServerPlayer player, EncounterTask task, Entity creature) {
        TeamData data = ServerQuestFile.INSTANCE.getOrCreateTeamData(player);
        if (!data.isCompleted(task) && data.canStartTasks(task.getQuest())) task.encountered(data, creature);
    }

    /** Called when the Sonar scans a living entity; feeds the unfinished sonar-scan tasks. */
    public static void onScanned(ServerPlayer player, LivingEntity scanned) {
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || SONAR_SCAN == null) return;
        List<SonarScanTask> tasks = file.collect(SonarScanTask.class);
        if (tasks.isEmpty()) return;
        TeamData data = file.getOrCreateTeamData(player);
        for (SonarScanTask task : tasks) {
            // Progress is compared with getMaxProgress() directly rather than through isCompleted.
            // A task therefore stops receiving scans once its count reaches the maximum.
            if (data.getProgress(task) < task.getMaxProgress() && data.canStartTasks(task.getQuest())) task.scan(data, scanned);
        }
    }

    /** Feeds the crafted item's id to the scroll-forge crafting tasks. */
    @SuppressWarnings("removal")
    private static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Any crafter other than a ServerPlayer is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerQuestFile file = ServerQuestFile.INSTANCE;
        if (file == null || CRAFT_SCROLL_FORGE == null) return;
        List<CraftScrollForgeTask> tasks = file.collect(CraftScrollForgeTask.class);
        if (tasks.isEmpty()) return;
        // The crafted stack's item is turned into its registry id once, and that same id goes to
        // every open task.
        ResourceLocation crafted = ForgeRegistries.ITEMS.getKey(event.getCrafting().m_41720_());
        TeamData data = file.getOrCreateTeamData(player);
        for (CraftScrollForgeTask task : tasks) if (data.canStartTasks(task.getQuest())) task.crafted(data, crafted);
    }
}
