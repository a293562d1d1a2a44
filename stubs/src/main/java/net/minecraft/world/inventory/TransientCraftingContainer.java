// Stand-in for Minecraft's TransientCraftingContainer: a menu's crafting grid of a width and height, which tells the menu when it changes.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class TransientCraftingContainer extends SimpleContainer implements CraftingContainer {
    private final int width;
    private final int height;

    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        super(width * height);
        this.width = width;
        this.height = height;
        m_19164_(menu::m_6199_);
    }

    @Override public int m_39347_() { return width; }
    @Override public int m_39346_() { return height; }
    @Override public List<ItemStack> m_280657_() { return f_19147_; }
}
