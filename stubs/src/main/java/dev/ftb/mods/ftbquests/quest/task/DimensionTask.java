// Stand-in for FTB Quests' DimensionTask: done once a team member is in a given dimension.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class DimensionTask extends Task {
    private ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld"));

    public DimensionTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return TaskTypes.DIMENSION;
    }

    public DimensionTask setDimension(ResourceKey<Level> dimension) {
        this.dimension = dimension;
        return this;
    }

    /** Completes the task when the player stands in the task's dimension. */
    public void submitTask(TeamData data, ServerPlayer player) {
        if (!data.isCompleted(this) && player.m_9236_().m_46472_().equals(dimension)) {
            data.setProgress(this, 1L);
        }
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("dimension", dimension.m_135782_().toString());
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        if (nbt.m_128441_("dimension")) {
            dimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(nbt.m_128461_("dimension")));
        }
    }
}
