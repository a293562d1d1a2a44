/*
 * A quest task whose progress mirrors how many Dinopedia entries a team has recorded. The target
 * is either a fixed count or, with all set, the number of available entries. recorded raises
 * progress to the reported count, capped at the target, and never lowers it. The all flag and
 * count are saved to NBT and synced over the network in the same order.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.task;

import com.lorrato.abyssalascentcore.compat.ftbquests.QuestTasks;
import com.lorrato.abyssalascentcore.items.dinopedia.DinopediaEntries;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Recording Dinopedia entries: progress mirrors how many entries have been
 * recorded, up to a fixed count or to all available entries.
 */
public class DinopediaTask extends Task {

    private boolean all;
    private long value = 10L;

    public DinopediaTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return QuestTasks.DINOPEDIA;
    }

    /**
     * Math.max keeps the target at 1 or more even when no entries are available. Because the size
     * is read on every call, the target follows the available entries.
     */
    @Override
    public long getMaxProgress() {
        // an "all" task follows the available entries; a fixed count stays as configured
        return all ? Math.max(1, DinopediaEntries.available().size()) : value;
    }

    /**
     * With a target of 10 and progress 2, recorded(4) sets 4 and recorded(12) is capped to 10. A
     * later recorded(3) changes nothing, because progress only moves up.
     */
    public void recorded(TeamData data, int recorded) {
        long target = Math.min(recorded, getMaxProgress());
        if (target > data.getProgress(this)) {
            data.setProgress(this, target);
        }
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128379_("all", all);
        nbt.m_128356_("value", value);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        all = nbt.m_128471_("all");
        // The default of 10 matches the field initializer and the config default.
        value = nbt.m_128441_("value") ? nbt.m_128454_("value") : 10L;
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        // The flag is written before the count, and readNetData reads them in that order.
        buffer.writeBoolean(all);
        buffer.m_130103_(value);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        all = buffer.readBoolean();
        value = buffer.m_130258_();
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addBool("all", all, v -> all = v, false);
        config.addLong("value", value, v -> value = v, 10L, 1L, Long.MAX_VALUE);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public MutableComponent getAltTitle() {
        // A fixed-count title shows formatMaxProgress, which reflects value while all is off.
        return all
                ? Component.m_237115_("ftbquests.task.abyssalascentcore.dinopedia.all")
                : Component.m_237110_("ftbquests.task.abyssalascentcore.dinopedia.title", formatMaxProgress());
    }

    @OnlyIn(Dist.CLIENT)
    public Icon getAltIcon() {
        return QuestTasks.DINOPEDIA_ICON.get();
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void onButtonClicked(Button button, boolean canClick) {
    }
}
