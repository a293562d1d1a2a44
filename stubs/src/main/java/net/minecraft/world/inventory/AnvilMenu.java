// Stand-in for Minecraft's AnvilMenu: two input slots, a result slot and the level cost.
package net.minecraft.world.inventory;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;

public class AnvilMenu extends ItemCombinerMenu {
    private final SimpleContainer inputs = new SimpleContainer(2);
    private final SimpleContainer result = new SimpleContainer(1);
    private final ContainerLevelAccess access;
    private final DataSlot cost = DataSlot.m_39401_();
    private final Player player;

    public AnvilMenu(int id, Inventory inventory) { this(id, inventory, ContainerLevelAccess.f_39287_); }

    public AnvilMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(null, id);
        this.access = access;
        this.player = inventory.f_35978_;
        m_38897_(new Slot(inputs, 0, 27, 47));
        m_38897_(new Slot(inputs, 1, 76, 47));
        // Taking from this slot leaves both inputs and the player's levels as they were, unlike
        // Minecraft's anvil, which uses up the inputs and charges the cost.
        m_38897_(new Slot(result, 0, 134, 47) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
        });
        addPlayerSlots(inventory, 84);
        m_38895_(cost);
    }

    /**
     * Works out the result: Forge's AnvilUpdateEvent first (canceled: no result; an output set: that one), then two
     * damaged stacks of the same item combine their durability, and a book's stored enchantments go onto the item.
     */
    @Override
    public void m_6640_() {
        ItemStack left = inputs.m_8020_(0), right = inputs.m_8020_(1);
        ItemStack out = ItemStack.f_41583_;
        int levels = 0;
        ListTag stored = EnchantedBookItem.m_41163_(right);
        AnvilUpdateEvent event = left.m_41619_() || right.m_41619_() ? null : new AnvilUpdateEvent(left, right, "", 0, player);
        if (event != null && MinecraftForge.EVENT_BUS.post(event)) {
            // refused: nothing to take
        } else if (event != null && !event.getOutput().m_41619_()) {
            out = event.getOutput();
            levels = event.getCost();
        } else if (!left.m_41619_() && right.m_41720_() instanceof EnchantedBookItem && !stored.isEmpty()) {
            out = left.m_41777_();
            ListTag enchantments = out.m_41784_().m_128437_("Enchantments", 10);
            for (int i = 0; i < stored.size(); i++) {
                // Appended unchanged, without Minecraft's compatibility checks or level merging.
                enchantments.add(stored.m_128728_(i).m_6426_());
                levels += stored.m_128728_(i).m_128451_("lvl");
            }
            out.m_41784_().m_128365_("Enchantments", enchantments);
        } else if (!left.m_41619_() && !right.m_41619_() && left.m_41763_() && left.m_150930_(right.m_41720_())) {
            int max = left.m_41776_();
            int remaining = (max - left.m_41773_()) + (max - right.m_41773_()) + max * 12 / 100;
            out = left.m_41777_();
            out.m_41721_(Math.max(0, max - remaining));
            levels = 2;
        }
        result.m_6836_(0, out);
        cost.m_6422_(levels);
    }

    /**
     * Always true here; Minecraft's anvil also checks that the block is still an anvil and the
     * player is within reach.
     */
    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return quickMove(index, stack -> index < 3 ? m_38903_(stack, 3, f_38839_.size(), true) : m_38903_(stack, 0, 2, false));
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        for (int i = 0; i < inputs.m_6643_(); i++) {
            ItemStack left = inputs.m_8016_(i);
            if (!left.m_41619_() && !player.m_36356_(left)) player.m_36176_(left, false);
        }
    }
}
