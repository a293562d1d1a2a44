// Stand-in for Forge's BuildCreativeModeTabContentsEvent: posted per creative tab so mods add their items to it.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final CreativeModeTab tab;
    private final ResourceKey<CreativeModeTab> tabKey;
    private final boolean hasPermissions;
    private final List<ItemStack> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, boolean hasPermissions) {
        this.tab = tab;
        this.tabKey = tabKey;
        this.hasPermissions = hasPermissions;
    }

    public CreativeModeTab getTab() { return tab; }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public boolean hasPermissions() { return hasPermissions; }

    public void accept(ItemStack stack) { entries.add(stack); }

    public void accept(ItemLike item) { entries.add(new ItemStack(item)); }

    public void accept(Supplier<? extends ItemLike> item) { accept(item.get()); }

    /** The stacks listeners added, in order. */
    public List<ItemStack> getEntries() { return List.copyOf(entries); }
}
