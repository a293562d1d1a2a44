// Stand-in for FTB Quests' TaskType: a registered kind of task, making tasks from an id and a quest.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftbquests.quest.Quest;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class TaskType {
    private final ResourceLocation typeId;
    private final Provider provider;
    private final Supplier<Icon> iconSupplier;

    TaskType(ResourceLocation typeId, Provider provider, Supplier<Icon> iconSupplier) {
        this.typeId = typeId;
        this.provider = provider;
        this.iconSupplier = iconSupplier;
    }

    public ResourceLocation getTypeId() {
        return typeId;
    }

    public Task createTask(long id, Quest quest) {
        return provider.create(id, quest);
    }

    public Icon getIcon() {
        return iconSupplier.get();
    }

    public Component getDisplayName() {
        return Component.m_237115_("ftbquests.task." + typeId.m_135827_() + "." + typeId.m_135815_());
    }

    @FunctionalInterface
    public interface Provider {
        Task create(long id, Quest quest);
    }
}
