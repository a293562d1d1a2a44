// Stand-in for FTB Quests' QuestObjectBase: anything in a quest file with an id, a title and saved data.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.icon.Icon;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

public abstract class QuestObjectBase {
    public final long id;
    private String rawTitle = "";

    protected QuestObjectBase(long id) {
        this.id = id;
    }

    public abstract BaseQuestFile getQuestFile();

    public String getRawTitle() {
        return rawTitle;
    }

    public void setRawTitle(String title) {
        rawTitle = title == null ? "" : title;
    }

    /** The title set in the file, else the object's own default title. */
    public Component getTitle() {
        return rawTitle.isEmpty() ? getAltTitle() : Component.m_237113_(rawTitle);
    }

    public Component getAltTitle() {
        return Component.m_237119_();
    }

    public Icon getAltIcon() {
        return null;
    }

    public void writeData(CompoundTag nbt) {
        if (!rawTitle.isEmpty()) nbt.m_128359_("title", rawTitle);
    }

    public void readData(CompoundTag nbt) {
        rawTitle = nbt.m_128441_("title") ? nbt.m_128461_("title") : "";
    }

    public void writeNetData(FriendlyByteBuf buffer) {
        buffer.m_130070_(rawTitle);
    }

    public void readNetData(FriendlyByteBuf buffer) {
        rawTitle = buffer.m_130277_();
    }

    public void fillConfigGroup(ConfigGroup config) {
    }
}
