// Stand-in for Minecraft's Player: a living entity with a profile, inventory, abilities, food, cooldowns, open menu and received messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData f_36097_ = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private final List<Component> receivedMessages = new ArrayList<>();
    private int containerCounter;
    /** totalExperience: experience points held. */
    public int f_36079_;
    /** resetAttackStrengthTicker: the stand-in keeps no attack strength, so there is nothing to reset. */
    public void m_36334_() { }

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
        m_21204_().add(Attributes.f_22281_);
        m_21204_().add(Attributes.f_22283_);
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    public GameProfile m_36316_() { return gameProfile; }
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    /** giveExperiencePoints: adds (or with a negative amount takes) points, never below zero. */
    public void m_6756_(int points) { f_36079_ = Math.max(0, f_36079_ + points); }
    public FoodData m_36324_() { return f_36097_; }
    public ItemCooldowns m_36335_() { return cooldowns; }

    public abstract boolean m_5833_();
    public abstract boolean m_7500_();

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
    }

    public boolean m_36391_(boolean canAlwaysEat) { return abilities.f_35934_ || canAlwaysEat || f_36097_.m_38721_(); }
    public boolean m_36341_() { return m_6144_(); }
    /**
     * Fixed values here; Forge reads both reaches from player attributes.
     */
    public double getEntityReach() { return m_7500_() ? 5.0 : 3.0; }
    public double getBlockReach() { return m_7500_() ? 5.0 : 4.5; }

    // Equipment comes from the inventory: the selected hotbar slot, the armor slots and the offhand.
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    /**
     * traceItem is ignored and no throw velocity is set; Minecraft marks the thrower when
     * traceItem is true and tosses the item along the look direction.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        m_9236_().m_7967_(item);
        return item;
    }

    /** The arrows a bow would shoot: offhand first, then the inventory; creative players always have one. */
    @Override
    public ItemStack m_6298_(ItemStack weapon) {
        // Only plain arrows count here; Minecraft also takes tipped and spectral arrows, checks
        // both hands and serves crossbows too.
        if (!(weapon.m_41720_() instanceof BowItem)) return ItemStack.f_41583_;
        if (inventory.f_35976_.get(0).m_150930_(Items.f_42412_)) return inventory.f_35976_.get(0);
        for (ItemStack s : inventory.f_35974_) if (s.m_150930_(Items.f_42412_)) return s;
        return abilities.f_35937_ ? new ItemStack(Items.f_42412_) : ItemStack.f_41583_;
    }

    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    // Messages
    public void m_213846_(Component message) { receivedMessages.add(message); }
    public void m_5661_(Component message, boolean actionBar) { receivedMessages.add(message); }
    /** Every message this player has received, oldest first, for the host to print. */
    public List<Component> receivedMessages() { return receivedMessages; }

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void m_21011_(InteractionHand hand, boolean broadcast) { }

    /** attack: Forge's AttackEntityEvent first (cancelled: no attack), then the hit with the player's attack damage. */
    public void m_5706_(Entity target) {
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(this, target))) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        // No attack-strength scaling, crits, enchantment bonus or knockback here, unlike
        // Minecraft's attack.
        if (damage > 0.0F) target.m_6469_(m_269291_().m_269075_(this), damage);
    }

    public void m_6885_() { }

    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        if (m_5833_()) return InteractionResult.PASS;
        // Forge's EntityInteract comes first: cancelled, its result is the interaction's.
        net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract interact =
                new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(interact)) return interact.getCancellationResult();
        // Only the entity's own interact runs; Minecraft falls back to the held item's
        // interactLivingEntity when that passes.
        return entity.m_6096_(this, hand);
    }

    // Menus
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        // The open menu is replaced without being closed; Minecraft's server player closes it
        // first.
        this.f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    public void m_6915_() {
        if (f_36096_ != null && f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }
}
