/*
 * Refills a uranium battery by half its capacity when it is paired with an alexscaves uranium rod,
 * either in an anvil or through the crafting recipe whose serializer is registered here. The anvil
 * path is a Forge event handler that fills in the output, the level cost and the material cost.
 * The recipe path in BatteryRechargeRecipe reuses isRod and recharged. register must be called
 * with the mod event bus so that SERIALIZER can resolve.
 */
package com.lorrato.abyssalascentcore.items.battery;

import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BatteryRecharge {

    private static final ResourceLocation ROD = new ResourceLocation("alexscaves", "uranium_rod");

    /**
     * Fraction of CAPACITY added per rod: round(162000 * 0.5) = 81000, so an empty battery needs
     * two rods to fill.
     */
    private static final float RECHARGE = 0.5F;
    private static final int ANVIL_COST = 1;

    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.f_256764_, "abyssal_ascent");

    public static final RegistryObject<RecipeSerializer<BatteryRechargeRecipe>> SERIALIZER =
            SERIALIZERS.register("battery_recharge",
                    () -> new SimpleCraftingRecipeSerializer<>(BatteryRechargeRecipe::new));

    private BatteryRecharge() {}

    public static void register(IEventBus modBus) {
        SERIALIZERS.register(modBus);
    }

    static boolean isRod(ItemStack stack) {
        return ROD.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    static ItemStack recharged(ItemStack battery) {
        ItemStack result = battery.m_255036_(1);
        // setCharge clamps to CAPACITY, so a battery at 100000 ends at 162000 rather than 181000.
        UraniumBatteryItem.setCharge(result, UraniumBatteryItem.charge(battery)
                + Math.round(UraniumBatteryItem.CAPACITY * RECHARGE));
        return result;
    }

    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        // Only a single battery below capacity qualifies, because recharged produces one battery.
        // A full battery or a stack of several leaves the anvil output unset.
        if (left.m_150930_(AbyssalAscentItems.URANIUM_BATTERY.get())
                && left.m_41613_() == 1
                && isRod(event.getRight())
                && UraniumBatteryItem.charge(left) < UraniumBatteryItem.CAPACITY) {
            event.setOutput(recharged(left));
            event.setCost(ANVIL_COST);
            // One rod from the right slot is consumed per recharge.
            event.setMaterialCost(1);
        }
    }
}
