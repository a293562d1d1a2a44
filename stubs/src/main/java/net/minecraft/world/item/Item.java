// Stand-in for Minecraft's Item: an item kind with its settings and the behaviour hooks items override.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final FoodProperties foodProperties;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.foodProperties = properties.foodProperties;
    }

    @Override
    public Item m_5456_() { return this; }

    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41472_() { return foodProperties != null; }
    /**
     * The stack is ignored, so an enchanted stack keeps the item's rarity; vanilla raises common
     * and uncommon to rare and rare to epic for enchanted stacks.
     */
    public Rarity m_41460_(ItemStack stack) { return rarity; }

    public String m_5524_() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : id.m_214296_("item");
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Food starts being eaten when the player can eat it.
        if (!m_41472_()) return InteractionResultHolder.m_19098_(stack);
        if (!player.m_36391_(getFoodProperties(stack, player).m_38747_())) return InteractionResultHolder.m_19100_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    /**
     * Returns the stack untouched even for food, unlike vanilla, where finishing eating makes the
     * entity eat, which feeds it and shrinks the stack.
     */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return stack; }
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { }
    /**
     * Always 0 here, food included; vanilla gives edible items 32 ticks, or 16 for fast food.
     */
    public int m_8105_(ItemStack stack) { return 0; }
    public UseAnim m_6164_(ItemStack stack) { return foodProperties != null ? UseAnim.EAT : UseAnim.NONE; }
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { }
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { }

    public boolean m_142522_(ItemStack stack) { return stack.m_41768_(); }
    public int m_142158_(ItemStack stack) {
        return maxDamage <= 0 ? 13 : Math.round(13.0F - stack.m_41773_() * 13.0F / maxDamage);
    }
    public int m_142159_(ItemStack stack) {
        float f = maxDamage <= 0 ? 1.0F : Math.max(0.0F, (maxDamage - (float) stack.m_41773_()) / maxDamage);
        return java.awt.Color.HSBtoRGB(f / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    // Forge item extensions
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !ItemStack.m_150942_(oldStack, newStack);
    }
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) { }
    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) { return foodProperties; }
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { return m_7167_(slot); }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? super.toString() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        FoodProperties foodProperties;

        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new IllegalStateException("Unable to have damage AND stack.");
            this.maxStackSize = size;
            return this;
        }
        public Properties m_41503_(int durability) {
            this.maxDamage = durability;
            this.maxStackSize = 1;
            return this;
        }
        public Properties m_41499_(int durability) { return maxDamage == 0 ? m_41503_(durability) : this; }
        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; }
    }
}
