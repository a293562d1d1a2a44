/*
 * The quarry jobs on the booted stand-in server: the steel quarry and the variant smashers are
 * registered from AbyssalAscentItems, a variant's spawner places its smasher, breaking a quarry
 * takes its linked smasher off as that variant's item, and the variant rules the smasher mixins
 * read (pace, reach, lore, textures, lookups).
 */
package com.lorrato.abyssalascentcore.compat.quarry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.entity.item.QuarrySmasherEntity;
import com.github.alexmodguy.alexscaves.server.item.ACItemRegistry;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarry;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarryBlock;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.SteelQuarryBlockEntity;
import com.lorrato.abyssalascentcore.compat.quarry.variant.QuarryVariantRegistry;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariant;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.compat.quarry.variant.VariantSmasherEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * Each instance takes the shared server, so blocks and entities placed in the overworld by one
 * test stay there for the others.
 */
class QuarryJobsTest {

    private final TestServer server = TestServer.get();

    /**
     * Translatable lines compare by their key and others by their plain text, so the bullet line
     * and the empty spacer compare as written.
     */
    private static String key(Component line) {
        return line.m_214077_() instanceof TranslatableContents t ? t.m_237508_() : line.getString();
    }

    @Test
    void steelQuarryAndVariantSmashersAreRegistered() {
        assertTrue(SteelQuarry.registered());
        // The block under abyssal_ascent:steel_quarry must be the very instance SteelQuarry holds.
        assertSame(SteelQuarry.BLOCK.get(), ForgeRegistries.BLOCKS.getValue(new ResourceLocation("abyssal_ascent", "steel_quarry")));
        assertInstanceOf(SteelQuarryBlock.class, SteelQuarry.BLOCK.get());
        assertTrue(QuarryBlocks.isQuarry(SteelQuarry.BLOCK.get().m_49966_()));
        // The menu for container id 1 on the player's inventory must list 108 entries, 72 once the
        // 36 are taken off.
        assertEquals(72, SteelQuarry.MENU.get().m_39985_(1, server.player.m_150109_()).f_38839_.size() - 36);

        // Each name gives one id shared by the entity type and its spawner item.
        for (String name : List.of("netherite_plated", "steel", "sculk")) {
            ResourceLocation id = new ResourceLocation("abyssal_ascent", name + "_quarry_smasher");
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            Item spawner = ForgeRegistries.ITEMS.getValue(id);
            Entity smasher = type.m_20615_(server.overworld);
            assertInstanceOf(VariantSmasherEntity.class, smasher);
            // Of the three, only netherite_plated expects true here.
            assertEquals(name.equals("netherite_plated"), smasher.m_5825_(), "only the netherite head is fire immune");
            assertEquals(1, spawner.m_41459_());
            // ofItem maps each spawner back to the variant with its name.
            assertEquals(name, SmasherVariants.ofItem(spawner).id());
        }
        // A smasher that is no variant is given back as Alex's Caves' own item.
        QuarrySmasherEntity stock = new QuarrySmasherEntity(EntityType.f_20510_, server.overworld);
        // itemFor hands a plain QuarrySmasherEntity the Alex's Caves item, and that item maps to
        // BASE; the steel quarry's item is no smasher and maps to null.
        assertSame(ACItemRegistry.QUARRY_SMASHER.get(), QuarryVariantRegistry.itemFor(stock));
        assertSame(SmasherVariants.BASE, SmasherVariants.ofItem(ACItemRegistry.QUARRY_SMASHER.get()));
        assertNull(SmasherVariants.ofItem(SteelQuarry.ITEM.get()));
    }

    @Test
    void spawnerPlacesItsSmasherAndBreakingTheQuarryTakesItOffAsItsItem() {
        BlockPos ground = new BlockPos(40, 60, 40);
        // The ground block at y 60 is what the spawner is used on, on its top face.
        server.overworld.m_46597_(ground, Blocks.f_50069_.m_49966_());
        Item spawner = QuarryVariantRegistry.VARIANT_ITEMS.get(SmasherVariants.STEEL).get();
        ItemStack stack = new ItemStack(spawner);
        server.player.m_21008_(InteractionHand.MAIN_HAND, stack);
        UseOnContext use = new UseOnContext(server.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(ground), Direction.UP, ground, false));
        spawner.m_6225_(use);
        // The search box is the ground block grown 2 each way, and exactly one smasher must be
        // found in it.
        List<VariantSmasherEntity> placed = server.overworld.m_45976_(VariantSmasherEntity.class, new AABB(ground).m_82400_(2));
        assertEquals(1, placed.size());
        VariantSmasherEntity smasher = placed.get(0);
        assertSame(SmasherVariants.STEEL, SmasherVariants.of(smasher));
        // The smasher stands at y 61, on top of the ground block.
        assertEquals(61.0, smasher.m_20186_());
        assertTrue(stack.m_41619_(), "the spawner is used up outside creative mode");

        // The quarry sits at y 70, 10 above the ground.
        BlockPos quarry = new BlockPos(40, 70, 40);
        BlockState state = SteelQuarry.BLOCK.get().m_49966_();
        server.overworld.m_46597_(quarry, state);
        // Placing the block state alone must create the quarry's block entity of the registered
        // type.
        assertInstanceOf(SteelQuarryBlockEntity.class, server.overworld.m_7702_(quarry));
        assertSame(SteelQuarry.BLOCK_ENTITY.get(), server.overworld.m_7702_(quarry).m_58903_());
        // The link to the quarry's position is what the break handler follows to find the smasher.
        smasher.setQuarryPos(quarry);

        // The break is posted through StandInHost; afterwards the smasher must be gone and one
        // item must lie within a block of the space above the quarry, the steel spawner itself.
        StandInHost.post(new BlockEvent.BreakEvent(server.overworld, quarry, state, server.player));
        assertTrue(smasher.m_213877_());
        List<ItemEntity> dropped = server.overworld.m_45976_(ItemEntity.class, new AABB(quarry.m_7494_()).m_82400_(1));
        assertEquals(1, dropped.size());
        assertSame(spawner, dropped.get(0).m_32055_().m_41720_());
    }

    @Test
    void variantRules() {
        SmasherVariant steel = SmasherVariants.byId("steel");
        assertSame(SmasherVariants.STEEL, steel);
        // Cycle ticks differ per variant: steel 67, base 100, netherite_plated 200, sculk 50;
        // steel also has a reach of 3.
        assertEquals(67, steel.cycleTicks());
        assertEquals(3, steel.reach());
        assertEquals(100, SmasherVariants.BASE.cycleTicks());
        assertEquals(200, SmasherVariants.NETHERITE_PLATED.cycleTicks());
        assertEquals(50, SmasherVariants.SCULK.cycleTicks());
        assertTrue(SmasherVariants.NETHERITE_PLATED.fireImmune());
        // A null id and an unknown one such as gold both fall back to BASE.
        assertSame(SmasherVariants.BASE, SmasherVariants.byId(null));
        assertSame(SmasherVariants.BASE, SmasherVariants.byId("gold"));

        List<String> lore = steel.lore().stream().map(QuarryJobsTest::key).toList();
        assertEquals(List.of("tooltip.abyssal_ascent.quarry_smasher.speed",
                "tooltip.abyssal_ascent.quarry_smasher.abilities",
                "• Mines three blocks in a column",
                "",
                "tooltip.abyssal_ascent.quarry_smasher.footer"), lore);
        // The speed line carries its figure as the string 0.3 in its first argument.
        assertEquals("0.3", ((TranslatableContents) steel.lore().get(0).m_214077_()).m_237523_()[0]);
        // BASE has the no_ability key as its second line where steel has the abilities key.
        assertEquals("tooltip.abyssal_ascent.quarry_smasher.no_ability",
                key(SmasherVariants.BASE.lore().get(1)));

        // Steel textures come from its own folder, named by part.
        assertEquals(new ResourceLocation("abyssal_ascent", "textures/entity/steel_quarry_smasher/hammer.png"),
                steel.texture("hammer"));
        assertEquals(new ResourceLocation("abyssal_ascent", "textures/entity/steel_quarry_smasher/body.png"),
                steel.texture("body"));
        // Sculk's body and BASE's hammer use Alex's Caves textures, and BASE's hammer maps to
        // boundroid_quarry.png.
        assertEquals(new ResourceLocation("alexscaves", "textures/entity/quarry_smasher.png"),
                SmasherVariants.SCULK.texture("body"));
        assertEquals(new ResourceLocation("alexscaves", "textures/entity/boundroid_quarry.png"),
                SmasherVariants.BASE.texture("hammer"));
    }

}
