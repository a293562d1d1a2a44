/*
 * The small partner hooks on the booted stand-in server: waystone jumps refused to a disoriented
 * diver, hippocampus riding, Cataclysm's altar of abyss, the Lexpandion worn in a Curios talent
 * slot, the Harbinger's death laser and the Nameless Guardian's lifesteal cap — riding, the laser
 * and the lifesteal through the helpers their mixins hand on to.
 */
package com.lorrato.abyssalascentcore.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cerbon.myths_of_the_sea.entity.MotsEntities;
import com.cerbon.myths_of_the_sea.entity.custom.hippocampus.HippocampusEntity;
import com.github.L_Ender.cataclysm.CataclysmRegistry;
import com.github.L_Ender.cataclysm.entity.LeviathanEntity;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.cataclysm.harbinger.HarbingerLaser;
import com.lorrato.abyssalascentcore.compat.eeeabsmobs.GuardianLifesteal;
import com.lorrato.abyssalascentcore.compat.hippocampus.HippocampusChest;
import com.lorrato.abyssalascentcore.compat.hippocampus.HippocampusRiding;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.pack.abyss.AbyssConduits;

import net.blay09.mods.waystones.api.IWaystone;
import net.blay09.mods.waystones.api.IWaystoneTeleportContext;
import net.blay09.mods.waystones.api.WaystoneTeleportEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Exercises the smaller partner hooks against one booted server that every test here shares, so
 * each test undoes what it changes: it moves the player back to (0.5, 64, 0.5), empties hands or
 * slots, or resets game rules and config. Event hooks are driven by posting Forge events on
 * MinecraftForge.EVENT_BUS and reading the boolean that post returns, which is true when a
 * listener cancelled the event. Riding, the laser and the lifesteal cap are checked by calling
 * their helper statics directly with hand-built arguments, then reading back the entity, block or
 * number that results.
 */
class PartnerJobsTest {

    /**
     * Assigned once in start and read by every test, so state one test leaves behind carries into
     * the next.
     */
    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
    }

    @Test
    void aDisorientedDiverCannotUseAWaystone() {
        host.inOpenSea();
        // teleport() returns true only when a listener cancelled the jump, so false here means a
        // diver just up from the surface may still travel.
        assertFalse(teleport(), "fresh from the surface");
        host.disorient();
        // The message count is taken before the refused jump, so the check below sees only
        // messages that the refusal itself added.
        int seen = host.player.receivedMessages().size();
        assertTrue(teleport(), "200 ticks without fresh air");
        assertTrue(host.player.receivedMessages().size() > seen, "told why");
        host.player.m_143403_(GameType.CREATIVE);
        // Moves the player back to the spawn spot that the other tests expect to start from.
        host.place(host.overworld, 0.5, 64.0, 0.5);
    }

    /**
     * Posts a Pre event whose context gives the player as the entity and no target waystone, so
     * the hook must decide from the entity alone; the return is true when the event was cancelled.
     */
    private static boolean teleport() {
        return MinecraftForge.EVENT_BUS.post(new WaystoneTeleportEvent.Pre(new IWaystoneTeleportContext() {
            @Override public Entity getEntity() { return host.player; }
            @Override public IWaystone getTargetWaystone() { return null; }
        }));
    }

    @Test
    void aRiddenHippocampusSwimsWhereTheRiderLooks() {
        HippocampusEntity horse = MotsEntities.HIPPOCAMPUS.get().m_20615_(host.overworld);
        horse.m_6034_(300.5, 40.0, 300.5);
        // With no rider, control returns false and leaves the hippocampus to its usual travel.
        assertFalse(HippocampusRiding.control(horse, new Vec3(0, 0, 1)), "no rider: vanilla travel");
        host.place(host.overworld, 300.5, 40.0, 300.5);
        host.player.m_7998_(horse, true);
        // The rider is on, but the horse's block holds no water yet, so control still returns
        // false.
        assertFalse(HippocampusRiding.control(horse, new Vec3(0, 0, 1)), "not in water");
        // Water is set in the very block the horse stands in, which is what lets the next call
        // take over.
        host.overworld.m_46597_(new BlockPos(300, 40, 300), Blocks.f_49990_.m_49966_());
        host.player.m_146922_(0.0F);
        host.player.m_146926_(0.0F);
        host.player.f_20902_ = 1.0F;
        host.player.f_20900_ = 0.0F;
        // With the look and input fields set just above, the expected motion is the player's look
        // vector scaled by 0.8 * 1.15 = 0.92; only its z part is compared.
        assertTrue(HippocampusRiding.control(horse, new Vec3(0, 0, 1)));
        Vec3 ahead = host.player.m_20154_().m_82490_(0.8 * 1.15);
        assertEquals(ahead.f_82481_, horse.m_20184_().f_82481_, 1e-6);
        host.player.f_20902_ = -1.0F;
        HippocampusRiding.control(horse, new Vec3(0, 0, -1));
        // Backing off gives 0.75 of the forward speed: 0.92 * 0.75 = 0.69 times the look vector,
        // pointing the other way.
        assertEquals(-ahead.f_82481_ * 0.75, horse.m_20184_().f_82481_, 1e-6, "backing off is slower");
        // A zero input vector still counts as handled, and the motion is set to exactly zero
        // rather than left to drift.
        assertTrue(HippocampusRiding.control(horse, Vec3.f_82478_));
        assertEquals(Vec3.f_82478_, horse.m_20184_(), "no input: it holds still");
        // Chests need the hippocampus mixin's fields: a horse without them takes no chest.
        assertNull(HippocampusChest.tryEquip(horse, host.player, InteractionHand.MAIN_HAND));
        // A null first argument yields an empty slot list rather than a failure.
        assertTrue(HippocampusChest.chestSlots(null, horse).isEmpty());
        host.player.m_8127_();
        host.place(host.overworld, 0.5, 64.0, 0.5);
    }

    @Test
    void theAltarOfAbyssSleepsInItsFrameAndEnragesTheNextLeviathanWithout() {
        BlockPos altar = new BlockPos(600, 40, 600);
        // The altar is set far from the other tests' spots so their blocks do not mix with its
        // frame.
        host.overworld.m_46597_(altar, CataclysmRegistry.ALTAR_OF_ABYSS.get().m_49966_());
        // Blocks of the conduit frame, as the pack's tag binds them.
        Block frame = new Block(BlockBehaviour.Properties.m_284310_());
        frame.tags().add(AbyssConduits.FRAME);
        // The offsets (i - 8, 4, 6) put sixteen frame blocks in one row, x from 592 to 607 at y
        // 44, z 606, near enough to the altar at (600, 40, 600) for the hook to find them.
        for (int i = 0; i < 16; i++) host.overworld.m_46597_(altar.m_7918_(i - 8, 4, 6), frame.m_49966_());
        host.place(host.overworld, 600.5, 41.0, 602.5);
        // The sacrifice item must be in the main hand, because click builds the event with
        // MAIN_HAND.
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(CataclysmRegistry.ABYSSAL_SACRIFICE.get()));
        int seen = host.player.receivedMessages().size();
        // True means the right-click was cancelled: with the frame standing, the altar stays
        // dormant and tells the player so.
        assertTrue(MinecraftForge.EVENT_BUS.post(click(altar)), "the frame keeps it dormant");
        assertEquals("message.abyssalascentcore.altar.dormant",
                ((TranslatableContents) host.player.receivedMessages().get(seen).m_214077_()).m_237508_());

        // The same sixteen positions are set to the block the other tests use as air, so no frame
        // block is left.
        for (int i = 0; i < 16; i++) host.overworld.m_46597_(altar.m_7918_(i - 8, 4, 6), Blocks.f_50016_.m_49966_());
        // Not cancelled now, so the altar's own summoning runs.
        assertFalse(MinecraftForge.EVENT_BUS.post(click(altar)), "torn out: the summoning goes ahead");
        LeviathanEntity leviathan = CataclysmRegistry.THE_LEVIATHAN.get().m_20615_(host.overworld);
        leviathan.m_6034_(600.5, 30.0, 620.5);
        host.overworld.m_7967_(leviathan);
        // The leviathan added after an unframed summon carries the enraged name key.
        assertEquals("entity.abyssalascentcore.enraged_leviathan",
                ((TranslatableContents) leviathan.m_7755_().m_214077_()).m_237508_(), "the leviathan it summons is enraged");
        // Removed and the hand emptied so later tests see neither the boss nor the sacrifice.
        host.overworld.removeEntity(leviathan);
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        host.place(host.overworld, 0.5, 64.0, 0.5);
    }

    /**
     * Builds a main-hand right-click on the block's centre, hitting its top face from outside the
     * block.
     */
    private static PlayerInteractEvent.RightClickBlock click(BlockPos pos) {
        return new PlayerInteractEvent.RightClickBlock(host.player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    @Test
    void aLexpandionWornAsATalentGivesThePlayersAroundItsPower() {
        // orElseThrow fails the test at once if the player has no Curios inventory.
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(host.player).resolve().orElseThrow();
        curios.setEquippedCurio("talent", 0, new ItemStack(AbyssalAscentItems.LEXPANDION.get()));
        // Forty server ticks are run so the worn talent has a chance to act before the effect is
        // checked.
        host.ticks(40);
        assertTrue(host.player.m_21023_(MobEffects.f_19592_));
        curios.setEquippedCurio("talent", 0, ItemStack.f_41583_);
        // The talent is taken off and the effect removed so neither leaks into later tests.
        host.player.m_21195_(MobEffects.f_19592_);
    }

    @Test
    void theHarbingerLaserTurnsSlowlyAndBreaksOneBlockEveryFourTicks() {
        // 1.4 degrees turned to radians with the factor pi / 180, about 0.0244 rad: the most the
        // laser may turn in one call.
        float cap = 1.4F * 0.017453292F;
        assertEquals(cap, HarbingerLaser.turnTowards(0.0F, 1.0F), 1e-6);
        assertEquals(-cap, HarbingerLaser.turnTowards(0.0F, -1.0F), 1e-6);
        // A turn of 0.01 rad is below the cap, so it is taken in full.
        assertEquals(0.01F, HarbingerLaser.turnTowards(0.0F, 0.01F), 1e-6, "small turns in full");

        // An item entity is passed as the laser; the hook reads only its position and the tick
        // field set below.
        Entity laser = new ItemEntity(host.overworld, 500.5, 80.5, 500.5, new ItemStack(Items.f_42009_));
        BlockPos first = new BlockPos(503, 80, 500);
        // Both stones lie on the path from x 500.5 to the end point at x 510.5, the first one
        // nearer.
        BlockPos second = new BlockPos(506, 80, 500);
        host.overworld.m_46597_(first, Blocks.f_50069_.m_49966_());
        host.overworld.m_46597_(second, Blocks.f_50069_.m_49966_());
        // At 3 the count is off the four-tick turn, so no block breaks; at 4 the count is on it.
        laser.f_19797_ = 3;
        HarbingerLaser.destroyAlongPath(laser, 510.5, 80.5, 500.5);
        assertFalse(host.overworld.m_8055_(first).m_60795_(), "off its turn");
        laser.f_19797_ = 4;
        HarbingerLaser.destroyAlongPath(laser, 510.5, 80.5, 500.5);
        assertTrue(host.overworld.m_8055_(first).m_60795_());
        // Only the first block in the path breaks on a turn, even though the second lies on it
        // too.
        assertFalse(host.overworld.m_8055_(second).m_60795_(), "one block a turn");
        // Turns off the rule the hook honours; the second stone then survives a call made on its
        // turn.
        host.overworld.m_46469_().m_46170_(GameRules.f_46132_).m_46246_(false, host.server);
        HarbingerLaser.destroyAlongPath(laser, 510.5, 80.5, 500.5);
        assertFalse(host.overworld.m_8055_(second).m_60795_(), "mobGriefing off");
        // Restores the rule so later tests may break blocks.
        host.overworld.m_46469_().m_46170_(GameRules.f_46132_).m_46246_(true, host.server);
    }

    @Test
    void guardianLifestealIsCappedOnlyWithBossScaling() {
        // Boss scaling is off by default, so 80 passes uncapped.
        assertEquals(80.0F, GuardianLifesteal.capped(80.0F));
        TestServer.set("bosses.scaling", true);
        // With scaling on, 80 is cut to 50, while 30, already below the cap, stays as it is.
        assertEquals(50.0F, GuardianLifesteal.capped(80.0F));
        assertEquals(30.0F, GuardianLifesteal.capped(30.0F));
        // Turned off again so no other test runs with boss scaling.
        TestServer.set("bosses.scaling", false);
    }
}
