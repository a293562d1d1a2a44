/*
 * A one-step quest task that completes when a team crafts the scroll forge for the configured
 * layer. The forge id abyssal_ascent:<layer>_scroll_forge is rebuilt from the layer name for
 * matching, the icon and the title key. The layer is saved to NBT, where unknown names fall back
 * to the first entry of ScrollForges.LAYERS. It is also synced over the network as a plain string
 * and chosen in config from LAYERS.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.task;

import com.lorrato.abyssalascentcore.compat.ftbquests.QuestTasks;
import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForges;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.ItemIcon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Crafting one specific scroll forge, selected from the scroll forge layers. */
public class CraftScrollForgeTask extends Task {

    /**
     * Read from LAYERS when the class loads, so that list must not be empty.
     */
    private static final String DEFAULT_LAYER = ScrollForges.LAYERS.get(0);

    private String layer = DEFAULT_LAYER;

    public CraftScrollForgeTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return QuestTasks.CRAFT_SCROLL_FORGE;
    }

    @Override
    public long getMaxProgress() {
        return 1L;
    }

    public String layer() {
        return layer;
    }

    private static ResourceLocation forgeId(String layer) {
        // A layer named deep gives abyssal_ascent:deep_scroll_forge.
        return new ResourceLocation("abyssal_ascent", layer + "_scroll_forge");
    }

    public void crafted(TeamData data, ResourceLocation crafted) {
        // The maximum progress is 1, so one matching craft completes the task; later crafts are
        // ignored.
        if (!data.isCompleted(this) && crafted.equals(forgeId(layer))) {
            data.addProgress(this, 1L);
        }
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        nbt.m_128359_("layer", layer);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        // A name for which ScrollForges.rank returns a negative value falls back to the default
        // layer.
        layer = nbt.m_128441_("layer") && ScrollForges.rank(nbt.m_128461_("layer")) >= 0
                ? nbt.m_128461_("layer") : DEFAULT_LAYER;
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.m_130070_(layer);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        // The network value is taken as sent, without the rank check that readData applies.
        layer = buffer.m_130277_();
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        config.addEnum("layer", layer, v -> layer = v,
                NameMap.of(DEFAULT_LAYER, ScrollForges.LAYERS).nameKey(CraftScrollForgeTask::nameKey)
                        .icon(CraftScrollForgeTask::iconOf).create(), DEFAULT_LAYER);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public MutableComponent getAltTitle() {
        return Component.m_237110_("ftbquests.task.abyssalascentcore.craft_scroll_forge.title",
                Component.m_237115_(nameKey(layer)));
    }

    @OnlyIn(Dist.CLIENT)
    public Icon getAltIcon() {
        return iconOf(layer);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void onButtonClicked(Button button, boolean canClick) {
    }

    private static String nameKey(String layer) {
        // Uses the forge block's own translation key, so the config labels and the title show the
        // block's name.
        return "block.abyssal_ascent." + layer + "_scroll_forge";
    }

    private static Icon iconOf(String layer) {
        // Looks up the same id that crafted compares against.
        Item item = BuiltInRegistries.f_257033_.m_7745_(forgeId(layer));
        return ItemIcon.getItemIcon(item);
    }
}
