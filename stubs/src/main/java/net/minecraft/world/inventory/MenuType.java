// Stand-in for Minecraft's MenuType: a kind of container menu and how to make one on the client.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> f_39959_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39959_, id, inv, new SimpleContainer(27), 3));
    public static final MenuType<ChestMenu> f_39960_ = new MenuType<>((id, inv) -> new ChestMenu(MenuType.f_39960_, id, inv, new SimpleContainer(36), 4));

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    /**
     * The flags are dropped here; Minecraft keeps them as the features a world needs for this menu
     * type.
     */
    public MenuType(MenuSupplier<T> constructor, net.minecraft.world.flag.FeatureFlagSet flags) { this(constructor); }

    public T m_39985_(int id, Inventory inventory) { return constructor.m_39994_(id, inventory); }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int id, Inventory inventory);
    }
}
