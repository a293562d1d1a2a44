// Stand-in for Minecraft's Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container extends Clearable {
    int m_6643_();

    boolean m_7983_();

    ItemStack m_8020_(int slot);

    ItemStack m_7407_(int slot, int count);

    ItemStack m_8016_(int slot);

    void m_6836_(int slot, ItemStack stack);

    void m_6596_();

    /**
     * True here; the game's Container leaves it to each implementation.
     */
    default boolean m_6542_(Player player) {
        return true;
    }

    default int m_6893_() {
        return 64;
    }

    default void m_5785_(Player player) {
    }

    default void m_5856_(Player player) {
    }
}
