/*
 * A quest task that counts how many times a team receives a status effect, either one configured
 * effect id or any effect through the ANY sentinel. received compares the effect's registry key
 * with the configured id and adds one progress per match until complete. The id and count are
 * saved to NBT as a string and sent over the network as a resource location. The config screen
 * lists ANY first, then every registered effect. nameKey and iconOf derive labels and textures
 * from the id, with special cases for ANY.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.task;

import com.lorrato.abyssalascentcore.compat.ftbquests.QuestTasks;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.NameMap;
import dev.ftb.mods.ftblibrary.icon.Icon;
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
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Receiving a status effect: one specific effect (cerebral hypoxia by
 * default) or any effect at all.
 */
public class EffectTask extends Task {

    /**
     * A sentinel id that is not looked up as an effect: nameKey and iconOf return fixed values for
     * it, and received treats it as matching every effect.
     */
    static final ResourceLocation ANY = new ResourceLocation("abyssalascentcore", "any");

    private static final ResourceLocation HYPOXIA =
            new ResourceLocation("abyssal_ascent", "cerebral_hypoxia");

    /**
     * Cerebral hypoxia is the default here, in readData and in the config enum.
     */
    private ResourceLocation effect = HYPOXIA;
    private long value = 1L;

    public EffectTask(long id, Quest quest) {
        super(id, quest);
    }

    @Override
    public TaskType getType() {
        return QuestTasks.EFFECT;
    }

    @Override
    public long getMaxProgress() {
        return value;
    }

    /**
     * With ANY and value 3, any three effects complete the task. With a specific id, only
     * receptions of that effect's registry key count.
     */
    public void received(TeamData data, MobEffect received) {
        if (!data.isCompleted(this)
                && (effect.equals(ANY) || effect.equals(BuiltInRegistries.f_256974_.m_7981_(received)))) {
            data.addProgress(this, 1L);
        }
    }

    @Override
    public void writeData(CompoundTag nbt) {
        super.writeData(nbt);
        // Stored as namespace:path text and parsed back with the ResourceLocation constructor in
        // readData.
        nbt.m_128359_("effect", effect.toString());
        nbt.m_128356_("value", value);
    }

    @Override
    public void readData(CompoundTag nbt) {
        super.readData(nbt);
        effect = nbt.m_128441_("effect") ? new ResourceLocation(nbt.m_128461_("effect")) : HYPOXIA;
        value = nbt.m_128441_("value") ? nbt.m_128454_("value") : 1L;
    }

    @Override
    public void writeNetData(FriendlyByteBuf buffer) {
        super.writeNetData(buffer);
        buffer.m_130085_(effect);
        buffer.m_130103_(value);
    }

    @Override
    public void readNetData(FriendlyByteBuf buffer) {
        super.readNetData(buffer);
        effect = buffer.m_130281_();
        value = buffer.m_130258_();
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void fillConfigGroup(ConfigGroup config) {
        super.fillConfigGroup(config);
        List<ResourceLocation> choices = new ArrayList<>();
        // Added first so that ANY heads the config list, ahead of the registry keys.
        choices.add(ANY);
        choices.addAll(BuiltInRegistries.f_256974_.m_6566_());
        config.addEnum("effect", effect, v -> effect = v,
                NameMap.of(HYPOXIA, choices).nameKey(EffectTask::nameKey).icon(EffectTask::iconOf).create(),
                HYPOXIA);
        config.addLong("value", value, v -> value = v, 1L, 1L, Long.MAX_VALUE);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public MutableComponent getAltTitle() {
        return Component.m_237110_("ftbquests.task.abyssalascentcore.effect.title",
                Component.m_237115_(nameKey(effect)));
    }

    @OnlyIn(Dist.CLIENT)
    public Icon getAltIcon() {
        return iconOf(effect);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void onButtonClicked(Button button, boolean canClick) {
    }

    private static String nameKey(ResourceLocation id) {
        if (id.equals(ANY)) {
            return "ftbquests.task.abyssalascentcore.effect.any";
        }
        MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(id);
        // Falls back to a key built from the id when the registry lookup returns null. For
        // example, abyssal_ascent:cerebral_hypoxia gives effect.abyssal_ascent.cerebral_hypoxia.
        return effect != null ? effect.m_19481_() : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    private static Icon iconOf(ResourceLocation id) {
        if (id.equals(ANY)) {
            // ANY borrows the luck effect texture.
            return Icon.getIcon(new ResourceLocation("minecraft", "textures/mob_effect/luck.png"));
        }
        // The texture path is built from the id rather than looked up.
        // abyssal_ascent:cerebral_hypoxia maps to
        // abyssal_ascent:textures/mob_effect/cerebral_hypoxia.png.
        return Icon.getIcon(new ResourceLocation(id.m_135827_(), "textures/mob_effect/" + id.m_135815_() + ".png"));
    }
}
