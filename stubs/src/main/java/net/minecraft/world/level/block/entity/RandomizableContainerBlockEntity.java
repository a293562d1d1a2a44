// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container filled from a loot table when first opened.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected ResourceLocation f_59605_;
    protected long f_59606_;
    private final NonNullList<ItemStack> items;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    protected NonNullList<ItemStack> m_7086_() {
        return items;
    }

    public void m_59626_(ResourceLocation table, long seed) {
        this.f_59605_ = table;
        this.f_59606_ = seed;
    }

    /** Forgets the loot table reference and, on a server, rolls that table into the empty slots (seed 0: a random roll). */
    public void m_59640_(Player player) {
        ResourceLocation table = this.f_59605_;
        this.f_59605_ = null;
        // The player argument is not used, where Minecraft's version adds that player's luck and
        // the player as the looting entity; Minecraft also keeps the reference until a server is
        // present.
        if (table == null || !(f_58857_ instanceof net.minecraft.server.level.ServerLevel level) || level.m_7654_() == null) return;
        net.minecraft.world.level.storage.loot.LootParams params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81460_, net.minecraft.world.phys.Vec3.m_82512_(f_58858_))
                .m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81411_);
        level.m_7654_().m_278653_().m_278676_(table).m_287188_(this, params, f_59606_ == 0L ? level.m_213780_().m_188505_() : f_59606_);
    }

    @Override
    public int m_6643_() { return items.size(); }

    @Override
    public boolean m_7983_() {
        // Does not roll a pending loot table first, as Minecraft's version does, so such a
        // container reads as empty.
        for (ItemStack stack : items) if (!stack.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        m_59640_(null);
        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        m_59640_(null);
        ItemStack stack = items.get(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(count);
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        m_59640_(null);
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        m_59640_(null);
        // Keeps any count, where Minecraft trims the stack to the container's max stack size.
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
        if (tag.m_128425_("LootTable", 8)) {
            this.f_59605_ = new ResourceLocation(tag.m_128461_("LootTable"));
            this.f_59606_ = tag.m_128454_("LootTableSeed");
        } else {
            ContainerHelper.m_18980_(tag, items);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (f_59605_ != null) {
            tag.m_128359_("LootTable", f_59605_.toString());
            if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
        } else {
            ContainerHelper.m_18976_(tag, items, true);
        }
    }
}
