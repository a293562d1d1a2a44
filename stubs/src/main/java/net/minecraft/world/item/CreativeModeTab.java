// Stand-in for Minecraft's CreativeModeTab: a creative tab with a title, icon and the items its generator lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.StandInHost;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    protected CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.generator = builder.generator;
    }

    /** Builds the tab's contents as the client does: its generator's items, then those the mods add in Forge's BuildCreativeModeTabContentsEvent. */
    public void buildContents(ResourceKey<CreativeModeTab> key, ItemDisplayParameters parameters) {
        displayItems.clear();
        // The visibility is ignored and duplicates are allowed, so search-only stacks land in this
        // list; vanilla keeps those out of the tab and throws on a stack added twice.
        generator.m_257865_(parameters, (stack, visibility) -> displayItems.add(stack));
        displayItems.addAll(StandInHost.postModBus(new BuildCreativeModeTabContentsEvent(this, key, parameters.hasPermissions())).getEntries());
    }

    public List<ItemStack> getDisplayItems() { return List.copyOf(displayItems); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (parameters, output) -> { };

        public Builder m_257941_(Component title) { this.title = title; return this; }
        public Builder m_257737_(Supplier<ItemStack> icon) { this.icon = icon; return this; }
        public Builder m_257501_(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }

    public record ItemDisplayParameters(boolean hasPermissions) { }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    @FunctionalInterface
    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility);

        default void m_246342_(ItemStack stack) { m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item)); }
    }
}
