// Stand-in for Minecraft's BlockEntity: extra data kept at one block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    public Level m_58904_() { return f_58857_; }

    public void m_142339_(Level level) { this.f_58857_ = level; }

    public boolean m_58898_() { return f_58857_ != null; }

    public BlockPos m_58899_() { return f_58858_; }

    public BlockState m_58900_() { return blockState; }

    public void m_155250_(BlockState state) { this.blockState = state; }

    public BlockEntityType<?> m_58903_() { return type; }

    public boolean m_58901_() { return f_58859_; }

    public void m_7651_() { this.f_58859_ = true; }

    public void m_6339_() { this.f_58859_ = false; }

    /** Forge: called when the block entity joins a loaded level. */
    public void onLoad() {
    }

    /** Forge: data other mods may keep on this block entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /**
     * Does nothing here, where Minecraft's BlockEntity, once it has a level, marks the change on
     * that level and updates neighbouring comparator output.
     */
    public void m_6596_() {
        // Nothing to mark on the stand-in level: changes are kept in memory at once.
    }

    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
    }

    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    }

    public CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public CompoundTag m_187482_() {
        CompoundTag tag = m_187480_();
        ResourceLocation id = ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(m_58903_());
        // A type with no registry key just leaves out "id" here, where Minecraft throws an
        // exception.
        if (id != null) tag.m_128359_("id", id.toString());
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }
}
