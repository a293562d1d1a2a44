// Stand-in for FTB Quests' TaskTypes: the registry of task types by id.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class TaskTypes {
    public static final Map<ResourceLocation, TaskType> TYPES = new LinkedHashMap<>();

    /**
     * Only the dimension task type is registered here; FTB Quests also registers other types, such
     * as item and kill tasks.
     */
    public static final TaskType DIMENSION = register(new ResourceLocation("ftbquests", "dimension"), DimensionTask::new,
            () -> Icon.getIcon(new ResourceLocation("minecraft", "textures/item/ender_pearl.png")));

    private TaskTypes() {}

    public static TaskType register(ResourceLocation id, TaskType.Provider provider, Supplier<Icon> icon) {
        TaskType type = new TaskType(id, provider, icon);
        TYPES.put(id, type);
        return type;
    }
}
