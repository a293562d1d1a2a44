/*
 * Defines a quest task that counts sonar scans of a configured entity type, or of any entity when
 * set to ANY, up to a configured total. Outside code calls scan once per scanned entity. Scans are
 * not deduplicated, so one creature scanned twice counts twice. The target id and count are saved
 * to NBT, synced over the network in matching order, and chosen in the editor from ANY plus every
 * registered entity type.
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
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Counts sonar scans of an entity type (or of any entity). The task is driven from outside:
 * {@link #scan} is called once per scanned entity and credits one progress step when it matches.
 *
 * <p>The entity picker lists the whole entity registry, so newly added entities appear without
 * a hand-maintained list.
 */
public class SonarScanTask extends Task {

	/** Matches any entity. */
	public static final ResourceLocation ANY = new ResourceLocation(
		"abyssalascentcore", "any");

	/**
	 * Default target for new tasks, and the editor's reset value.
	 */
	private static final ResourceLocation HULLBREAKER = new ResourceLocation(
		"alexscaves", "hullbreaker");

	/**
	 * Compared against the scanned entity's type id on every scan; the ANY constant above is also
	 * the wildcard EncounterTask checks for.
	 */
	private ResourceLocation entity = HULLBREAKER;
	/**
	 * Number of matching scans needed; returned as the task's max progress.
	 */
	private long value = 1;

	public SonarScanTask(long id, Quest quest) {
		super(id, quest);
	}

	@Override
	public TaskType getType() {
		return QuestTasks.SONAR_SCAN;
	}

	@Override
	public long getMaxProgress() {
		return value;
	}

	/** Called per scanned entity; adds one progress step when the entity matches. */
	public void scan(TeamData data, LivingEntity scanned) {
		// Completed teams get no further progress. For ANY the type check is skipped, so any
		// LivingEntity passed in counts. Example: with value 3, scanning the same hullbreaker
		// three times completes the task.
		if (!data.isCompleted(this)
			&& (entity.equals(ANY)
				|| entity.equals(BuiltInRegistries.f_256780_.m_7981_(scanned.m_6095_())))) {
			data.addProgress(this, 1);
		}
	}

	@Override
	public void writeData(CompoundTag nbt) {
		super.writeData(nbt);
		// Keys match readData; the id is written as a string and parsed back into a
		// ResourceLocation.
		nbt.m_128359_("entity", entity.toString());
		nbt.m_128356_("value", value);
	}

	@Override
	public void readData(CompoundTag nbt) {
		super.readData(nbt);
		entity = new ResourceLocation(nbt.m_128461_("entity"));
		value = nbt.m_128454_("value");
	}

	@Override
	public void writeNetData(FriendlyByteBuf buffer) {
		super.writeNetData(buffer);
		// Written as entity then value; readNetData reads them in this same order.
		buffer.m_130072_(entity.toString(), Short.MAX_VALUE);
		buffer.m_130103_(value);
	}

	@Override
	public void readNetData(FriendlyByteBuf buffer) {
		super.readNetData(buffer);
		entity = new ResourceLocation(buffer.m_130136_(Short.MAX_VALUE));
		value = buffer.m_130258_();
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public void fillConfigGroup(ConfigGroup config) {
		super.fillConfigGroup(config);
		// Every registered entity type, built per open rather than captured.
		List<ResourceLocation> choices = new ArrayList<>();
		// ANY heads the list, so the wildcard sits first in the dropdown.
		choices.add(ANY);
		choices.addAll(BuiltInRegistries.f_256780_.m_6566_());

		config.addEnum("entity", entity, v -> entity = v,
			// Spawn eggs carry icons, so the picker is readable at a glance.
			NameMap.of(HULLBREAKER, choices)
				.nameKey(SonarScanTask::nameKey)
				.icon(SonarScanTask::iconOf)
				.create(),
			HULLBREAKER);
		// The editor keeps the count between 1 and Long.MAX_VALUE, default 1.
		config.addLong("value", value, v -> value = v, 1, 1, Long.MAX_VALUE);
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public MutableComponent getAltTitle() {
		// "Any" gets its own translation key instead of an entity name key.
		Component what = entity.equals(ANY)
			? Component.m_237115_("ftbquests.task.abyssalascentcore.sonar_scan.any")
			: Component.m_237115_(nameKey(entity));
		// The title translation takes the formatted max progress and the target name as its two
		// arguments.
		return Component.m_237110_(
			"ftbquests.task.abyssalascentcore.sonar_scan.title", formatMaxProgress(), what);
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public Icon getAltIcon() {
		return iconOf(entity);
	}

	/** A scan is not a click, so there is nothing to do here. */
	@OnlyIn(Dist.CLIENT)
	@Override
	public void onButtonClicked(Button button, boolean canClick) {
	}

	/**
	 * A concrete id becomes entity.<namespace>.<path>, the vanilla entity name key; ANY maps to
	 * this mod's own key.
	 */
	private static String nameKey(ResourceLocation id) {
		return id.equals(ANY) ? "ftbquests.task.abyssalascentcore.sonar_scan.any"
			: "entity." + id.m_135827_() + "." + id.m_135815_();
	}

	/** Spawn eggs for creatures that have one, the sonar icon otherwise. */
	private static Icon iconOf(ResourceLocation id) {
		if (id.equals(ANY)) {
			return QuestTasks.SONAR_ICON.get();
		}
		// A type without a spawn egg makes the egg lookup return null, so it shows the sonar icon
		// instead.
		EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(id);
		SpawnEggItem egg = SpawnEggItem.m_43213_(type);
		return egg != null ? ItemIcon.getItemIcon(egg)
			: QuestTasks.SONAR_ICON.get();
	}
}
