// Stand-in for Curios' CuriosApi: the registered slot types and each entity's curio inventory.
package top.theillusivec4.curios.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    private record SlotType(int size, Predicate<ItemStack> accepts) {}

    private static final Map<String, SlotType> SLOT_TYPES = new LinkedHashMap<>();
    private static final Map<LivingEntity, Inventory> INVENTORIES = new WeakHashMap<>();

    static {
        // The slot type the code asks for by name. As in Curios, a slot takes the items tagged curios:<slot>.
        registerSlotType("talent", 1, stack -> stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", "talent"))));
        // The slot Aquamirae's oxygen tank is worn in (the code names none; this stand-in's choice): besides the
        // items tagged curios:back, it takes the tank.
        registerSlotType("back", 1, stack -> stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("curios", "back")))
                || new ResourceLocation("aquamirae", "oxygen_tank").equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
    }

    private CuriosApi() {}

    /** Declares a slot type (as a data pack would): its size and which stacks it takes. */
    public static void registerSlotType(String identifier, int size, Predicate<ItemStack> accepts) {
        SLOT_TYPES.put(identifier, new SlotType(size, accepts));
    }

    /**
     * Gives every living entity an inventory with all registered slot types. In Curios, only
     * entities that slots are assigned to have one, and by default those are players.
     */
    public static synchronized LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (SLOT_TYPES.isEmpty()) return LazyOptional.empty();
        Inventory inventory = INVENTORIES.computeIfAbsent(entity, Inventory::new);
        return LazyOptional.of(() -> inventory);
    }

    public static boolean isStackValid(SlotContext context, ItemStack stack) {
        SlotType type = SLOT_TYPES.get(context.identifier());
        return type != null && type.accepts().test(stack);
    }

    private static final class Stacks implements ICurioStacksHandler, IDynamicStackHandler {
        private final String identifier;
        private final ItemStack[] stacks;

        Stacks(String identifier, int size) {
            this.identifier = identifier;
            this.stacks = new ItemStack[size];
            java.util.Arrays.fill(stacks, ItemStack.f_41583_);
        }

        @Override public IDynamicStackHandler getStacks() { return this; }
        @Override public String getIdentifier() { return identifier; }
        @Override public int getSlots() { return stacks.length; }
        @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }
        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack; }
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final LivingEntity entity;
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

        Inventory(LivingEntity entity) {
            this.entity = entity;
            SLOT_TYPES.forEach((id, type) -> curios.put(id, new Stacks(id, type.size())));
        }

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return curios;
        }

        @Override
        public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(curios.get(identifier));
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            ICurioStacksHandler handler = curios.get(identifier);
            if (handler != null && index >= 0 && index < handler.getStacks().getSlots()) {
                handler.getStacks().setStackInSlot(index, stack);
            }
        }

        @Override
        public Optional<SlotResult> findFirstCurio(Item item) {
            for (ICurioStacksHandler handler : curios.values()) {
                IDynamicStackHandler stacks = handler.getStacks();
                for (int i = 0; i < stacks.getSlots(); i++) {
                    ItemStack stack = stacks.getStackInSlot(i);
                    if (!stack.m_41619_() && stack.m_150930_(item)) {
                        return Optional.of(new SlotResult(new SlotContext(handler.getIdentifier(), entity, i, false, true), stack));
                    }
                }
            }
            return Optional.empty();
        }
    }
}
