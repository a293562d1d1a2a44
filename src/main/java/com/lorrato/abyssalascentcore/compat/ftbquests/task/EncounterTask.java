/*
 * Defines a quest task that completes once a team is credited with a configured number of distinct
 * entities of one type. When the target is SonarScanTask.ANY, entities of any type can be
 * credited. Outside code calls wants to filter candidates and encountered to credit them.
 * encountered keeps a per-team set of entity UUIDs, so reporting the same creature again adds
 * nothing. The target id, count and range are saved to NBT and synced over the network in the same
 * field order, and they are edited through a dropdown built from the registry.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.task;

import com.lorrato.abyssalascentcore.compat.ftbquests.QuestTasks;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Completes once the team has encountered N distinct entities of one type (or any living,
 * non-player entity) within {@link #range()}. Progress is credited through {@link #encountered},
 * and each entity counts once per task no matter how long it stays in range.
 */
public class EncounterTask extends Task {

	/**
	 * Default target for new tasks, and the value the editor dropdown resets to.
	 */
	private static final ResourceLocation HULLBREAKER = new ResourceLocation("alexscaves", "hullbreaker");

	/**
	 * Either a concrete entity type id or SonarScanTask.ANY; every match test compares against
	 * this.
	 */
	private ResourceLocation entity = HULLBREAKER;
	/** How many distinct entities the task needs. */
	private long value = 1L;
	/** Encounter distance, 150 unless configured otherwise. */
	private int range = 150;

	/** Which entities each team has already been credited for — progress is per entity. */
	private final Map<TeamData, Set<UUID>> counted = new WeakHashMap<>();

	public EncounterTask(long id, Quest quest) {
		super(id, quest);
	}

	@Override
	public TaskType getType() {
		return QuestTasks.ENCOUNTER;
	}

	@Override
	public long getMaxProgress() {
		// Progress runs from 0 up to value, so a value of 3 needs three distinct credited
		// entities.
		return value;
	}

	/** How close the player must be to the creature for it to count. */
	public int range() {
		// Nothing in this class compares distances against it; it is only exposed and configured
		// here.
		return range;
	}

	/** Credit {@code creature} to {@code data} — once, however long it was in range. */
	public void encountered(TeamData data, Entity creature) {
		// The conditions short-circuit left to right, so a UUID is recorded only while the team is
		// incomplete and the type matches. The set's add returns false for a UUID already present,
		// which stops double credit. Example: with value 2, one creature reported on ten ticks
		// adds 1, and a second creature adds the final 1.
		if (!data.isCompleted(this) && (entity.equals(SonarScanTask.ANY)
				|| entity.equals(BuiltInRegistries.f_256780_.m_7981_(creature.m_6095_()))) &&
				counted.computeIfAbsent(data, d -> new HashSet<>()).add(creature.m_20148_())) {
			data.addProgress(this, 1);
		}
	}

	/** Whether {@code creature} is one this task would ever count, ignoring every other condition. */
	public boolean wants(Entity creature) {
		// Reads no team or progress state, so its answer depends only on the configured id and the
		// creature.
		return entity.equals(SonarScanTask.ANY)
			// "Any entity" means any living entity except players.
			? creature instanceof LivingEntity && !(creature instanceof Player)
			: entity.equals(BuiltInRegistries.f_256780_.m_7981_(creature.m_6095_()));
	}

	@Override
	public void writeData(CompoundTag nbt) {
		super.writeData(nbt);
		// Stored as the id's string form under the same key that readData parses back.
		nbt.m_128359_("entity", entity.toString());
		nbt.m_128356_("value", value);
		nbt.m_128405_("range", range);
	}

	@Override
	public void readData(CompoundTag nbt) {
		super.readData(nbt);
		entity = new ResourceLocation(nbt.m_128461_("entity"));
		value = nbt.m_128454_("value");
		// Tags saved without a range key fall back to the 150 default.
		range = nbt.m_128441_("range") ? nbt.m_128451_("range") : 150;
	}

	@Override
	public void writeNetData(FriendlyByteBuf buffer) {
		super.writeNetData(buffer);
		// Fields are written as entity, value, range, and readNetData must read them in exactly
		// this order.
		buffer.m_130072_(entity.toString(), Short.MAX_VALUE);
		buffer.m_130103_(value);
		buffer.m_130130_(range);
	}

	@Override
	public void readNetData(FriendlyByteBuf buffer) {
		super.readNetData(buffer);
		entity = new ResourceLocation(buffer.m_130136_(Short.MAX_VALUE));
		value = buffer.m_130258_();
		range = buffer.m_130242_();
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public void fillConfigGroup(ConfigGroup config) {
		super.fillConfigGroup(config);
		// "Any entity" lives in the same dropdown as the concrete species, and the list is built
		// from the registry when the editor opens.
		List<ResourceLocation> choices = new ArrayList<>();
		// ANY is added first, so it heads the dropdown ahead of every registry id.
		choices.add(SonarScanTask.ANY);
		choices.addAll(BuiltInRegistries.f_256780_.m_6566_());

		// The trailing HULLBREAKER is the editor's reset default; nameKey and iconOf supply each
		// option's label and icon.
		config.addEnum("entity", entity, v -> entity = v,
			NameMap.of(HULLBREAKER, choices)
				.nameKey(EncounterTask::nameKey)
				.icon(EncounterTask::iconOf)
				.create(),
			HULLBREAKER);
		// The editor keeps the count between 1 and Long.MAX_VALUE, default 1.
		config.addLong("value", value, v -> value = v, 1, 1, Long.MAX_VALUE);
		// The editor keeps range between 1 and 512, default 150.
		config.addInt("range", range, v -> range = v, 150, 1, 512);
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public MutableComponent getAltTitle() {
		// Reuses the sonar scan task's any-entity translation key for the wildcard.
		Component what = entity.equals(SonarScanTask.ANY)
			? Component.m_237115_("ftbquests.task.abyssalascentcore.sonar_scan.any")
			: Component.m_237115_(nameKey(entity));
		return Component.m_237110_("ftbquests.task.abyssalascentcore.encounter.title", formatMaxProgress(),
			what);
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public Icon getAltIcon() {
		return iconOf(entity);
	}

	/** Encountering a creature is not a click, so there is nothing to do here. */
	@OnlyIn(Dist.CLIENT)
	@Override
	public void onButtonClicked(Button button, boolean canClick) {
	}

	/**
	 * A concrete id becomes a vanilla-style entity key; the default id, for example, gives
	 * entity.alexscaves.hullbreaker.
	 */
	private static String nameKey(ResourceLocation id) {
		return id.equals(SonarScanTask.ANY) ? "ftbquests.task.abyssalascentcore.sonar_scan.any"
			: "entity." + id.m_135827_() + "." + id.m_135815_();
	}

	/** The spawn egg when the entity has one, else the sonar icon. */
	private static Icon iconOf(ResourceLocation id) {
		if (id.equals(SonarScanTask.ANY)) {
			return QuestTasks.SONAR_ICON.get();
		}
		// A type without a spawn egg makes the egg lookup return null, which falls back to the
		// sonar icon.
		EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(id);
		SpawnEggItem egg = SpawnEggItem.m_43213_(type);
		return egg != null ? ItemIcon.getItemIcon(egg)
			: QuestTasks.SONAR_ICON.get();
	}
}
