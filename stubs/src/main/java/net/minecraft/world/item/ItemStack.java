// Stand-in for Minecraft's ItemStack: an item, a count, a damage value and an optional NBT tag.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, saved.m_128445_("Count"));
        if (saved.m_128441_("tag")) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = item == null ? null : ForgeRegistries.ITEMS.getKey(item);
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public boolean m_204117_(TagKey<Item> key) {
        if (m_41619_()) return false;
        return BuiltInRegistries.f_257033_.m_263177_(item).m_203656_(key);
    }

    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int amount) { count += amount; }
    public void m_41774_(int amount) { count -= amount; }
    public int m_41741_() { return m_41619_() ? 64 : item.m_41459_(); }
    public boolean m_41753_() { return m_41741_() > 1 && !m_41763_(); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }
    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        // Two empty stacks with different tags compare unequal here; vanilla counts any two empty
        // stacks as the same.
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    // Damage lives in the tag under "Damage", as for real stacks.
    public boolean m_41763_() { return !m_41619_() && item.m_41462_() > 0; }
    public int m_41776_() { return m_41619_() ? 0 : item.m_41462_(); }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    /**
     * The damageability check ignores the tag's Unbreakable flag, so an unbreakable stack can
     * still report damage here, unlike vanilla, where that flag makes both checks false.
     */
    public boolean m_41768_() { return m_41763_() && m_41773_() > 0; }

    public boolean m_41782_() { return tag != null; }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    public CompoundTag m_41698_(String key) {
        CompoundTag root = m_41784_();
        if (!root.m_128425_(key, 10)) root.m_128365_(key, new CompoundTag());
        return root.m_128469_(key);
    }
    /** getTagElement: the named compound of the tag, or null. */
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }

    public Component m_41786_() {
        CompoundTag display = tag == null ? null : tag.m_128469_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            Component custom = Component.Serializer.m_130701_(display.m_128461_("Name"));
            if (custom != null) return custom;
        }
        return m_41720_().m_7626_(this);
    }

    /** getTooltipLines: the name, the item's own lines, then Forge's ItemTooltipEvent, whose list is the tooltip. */
    public java.util.List<Component> m_41651_(Player player, TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        // Only the name and the item's own lines come before the event; vanilla also colours the
        // name by rarity and adds enchantment and attribute lines, among others.
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    public boolean m_41614_() { return m_41720_().m_41472_(); }
    public UseAnim m_41780_() { return m_41720_().m_6164_(this); }
    public FoodProperties getFoodProperties(LivingEntity entity) { return m_41720_().getFoodProperties(this, entity); }
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }
    /** getAttributeModifiers: the item's own for the slot, then Forge's ItemAttributeModifierEvent, whose modified map is the answer. */
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        // Attribute modifiers stored in the stack's tag are ignored here; Forge starts from those
        // when the tag holds them.
        net.minecraftforge.event.ItemAttributeModifierEvent event = new net.minecraftforge.event.ItemAttributeModifierEvent(this, slot, m_41720_().getAttributeModifiers(slot, this));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        return event.getModifiers();
    }

    @Override
    public String toString() { return m_41613_() + " " + m_41720_(); }
}
