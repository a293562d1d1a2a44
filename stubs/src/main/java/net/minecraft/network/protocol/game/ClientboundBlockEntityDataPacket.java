// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update tag.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ClientboundBlockEntityDataPacket implements Packet<PacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    /** create(blockEntity): carries the block entity's saved data */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        // Minecraft's create uses the block entity's update tag, empty unless overridden; this
        // stub calls m_187480_ instead.
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), blockEntity.m_58903_(), blockEntity.m_187480_());
    }

    public BlockPos m_131704_() { return pos; }
    public BlockEntityType<?> m_195650_() { return type; }
    public CompoundTag m_131708_() { return tag; }
}
