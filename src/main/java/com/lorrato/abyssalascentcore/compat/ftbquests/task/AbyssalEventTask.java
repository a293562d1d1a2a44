/*
 * A quest task that counts how often one of four named addon events happens for a team, finishing
 * after value occurrences. Each matching happened call adds one progress until the task is
 * complete. The event key and count are saved to NBT and sent over the network, with defaults when
 * NBT keys are missing. The config screen offers EVENTS as an enum and a count of at least 1.
 * iconOf and nameKey turn an event key into an icon and a translation key for the title and the
 * config choices.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.task;

import com.lorrato.abyssalascentcore.compat.ftbquests.QuestTasks;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A chapter objective: done when one of the addon's events has happened the
 * configured number of times.
 */
public class AbyssalEventTask extends Task {

    /** The events this task can wait for. */
    static final List<String> EVENTS = List.of(
            "attempt_summon_leviathan",
            "breathe_oxygen_tank",
            "quarry_reaches_dimension",
            "respirator_working"
    );

    /**
     * The same default appears in readData and in the config enum; it is the first entry of
     * EVENTS.
     */
    private String event = "attempt_summon_leviathan";
    private long value = 1L;

    public AbyssalEventTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return QuestTasks.EVENT;
    }

    @Override
    public long getMaxProgress() {
        return value;
    }

    /**
     * The match is an exact string comparison. Once the task is complete, further calls do
     * nothing. With value 3, three matching calls complete it.
     */
    public void happened(TeamData data, String event) {
        if (this.event.equals(event) && !data.isCompleted(this)) {
            data.addProgress(this, 1L);
        }
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("event", event);
        nbt.m_128356_("value", value);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        // The stored event is not checked against EVENTS, so any string read here is kept.
        event = nbt.m_128441_("event") ? nbt.m_128461_("event") : "attempt_summon_leviathan";
        value = nbt.m_128441_("value") ? nbt.m_128454_("value") : 1L;
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // The limit of 64 must match the one readNetData uses.
        buffer.m_130072_(event, 64);
        buffer.m_130103_(value);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        event = buffer.m_130136_(64);
        value = buffer.m_130258_();
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addEnum("event", event, v -> event = v,
                NameMap.of("attempt_summon_leviathan", EVENTS).nameKey(AbyssalEventTask::nameKey)
                        .icon(AbyssalEventTask::iconOf).create(),
                "attempt_summon_leviathan");
        // The config lower bound of 1 keeps an edited task from having a maximum progress of zero.
        config.addLong("value", value, v -> value = v, 1L, 1L, Long.MAX_VALUE);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public MutableComponent getAltTitle() {
        return Component.m_237115_(nameKey(event));
    }

    @OnlyIn(Dist.CLIENT)
    public Icon getAltIcon() {
        return iconOf(event);
    }

    /** Does nothing on click. */
    @Override
    @OnlyIn(Dist.CLIENT)
    public void onButtonClicked(Button button, boolean canClick) {
    }

    /**
     * Shared by the title and the config enum labels.
     */
    static String nameKey(String event) {
        return "ftbquests.task.abyssalascentcore.event." + event;
    }

    /** Icon for an event key. */
    public static Icon iconOf(String event) {
        // attempt_summon_leviathan and any unknown key both fall through to the final default
        // icon.
        if (event.equals("breathe_oxygen_tank")) {
            // aquamirae may be absent; a vanilla item stands in then
            Item tank = BuiltInRegistries.f_257033_.m_7745_(
                    new ResourceLocation("aquamirae", "oxygen_tank"));
            // A missing entry is detected by comparing the lookup result with Items.f_41852_.
            return ItemIcon.getItemIcon(tank == Items.f_41852_ ? Items.f_42590_ : tank);
        }
        if (event.equals("quarry_reaches_dimension")) {
            Item quarry = BuiltInRegistries.f_257033_.m_7745_(
                    new ResourceLocation("alexscaves", "quarry"));
            // alexscaves may be absent; a vanilla item stands in then
            return ItemIcon.getItemIcon(quarry == Items.f_41852_ ? Items.f_42385_ : quarry);
        }
        if (event.equals("respirator_working")) {
            // RESPIRATOR holds a Block, so the icon is built from that block's m_5456_.
            return ItemIcon.getItemIcon(AbyssalAscentItems.RESPIRATOR.get().m_5456_());
        }
        return ItemIcon.getItemIcon(Items.f_42364_);
    }
}
