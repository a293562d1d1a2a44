// Stand-in for Minecraft's ItemCombinerMenu: a menu that combines two inputs into a result (anvil, smithing).
package net.minecraft.world.inventory;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected ItemCombinerMenu(MenuType<?> type, int id) { super(type, id); }

    public abstract void m_6640_();
}
