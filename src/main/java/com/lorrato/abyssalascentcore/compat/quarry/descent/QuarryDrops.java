/*
 * Brings the drops collected by quarry jobs back to the quarry block in its home level. addDrop
 * merges incoming stacks into a job's list. deliverDrops and deliverParked later cut off at most
 * sixteen stacks per call, either from that list or from the parked map in QuarryJobs, and only
 * while the position is loaded and a player is within view distance. popOut offers each batch to
 * the quarry's inventory, throws out whatever remains as item entities, spins the quarry and plays
 * its sound. Each delivery marks QuarryJobs dirty so the shortened lists are saved.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.github.alexmodguy.alexscaves.server.block.QuarryBlock;
import com.github.alexmodguy.alexscaves.server.block.blockentity.QuarryBlockEntity;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryBlocks;
import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.compat.quarry.inventory.QuarryInventoryHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Collecting the drops of quarry jobs and delivering them at the quarry block.
 */
public final class QuarryDrops {

    /** Most stacks handed out per delivery. */
    static final int STACKS_PER_DELIVERY = 16;

    /** Puts the stacks into the quarry's inventory if it has one and spits the rest out
     *  of the quarry block, then spins the quarry and plays its crush sound. */
    static void popOut(ServerLevel home, BlockPos by, List<ItemStack> parts) {
        BlockState bs = home.m_8055_(by);
        // Items fly toward the quarry's facing; for any other block UP is used, whose horizontal
        // steps are zero, so items go straight up.
        Direction facing = QuarryBlocks.isQuarry(bs) ? bs.m_61143_(QuarryBlock.FACING) : Direction.UP;
        int offered = parts.size();
        // What the quarry's inventory cannot take (and every stack when it has none) is spat out.
        if (home.m_7702_(by) instanceof QuarryInventoryHolder qih) {
            List<ItemStack> spilled = new ArrayList<>();
            for (ItemStack part : parts) {
                // A copy is offered so the caller's stack is not shrunk; a non-empty result is the
                // part that did not fit.
                ItemStack rest = qih.aacore$inventory().m_19173_(part.m_41777_());
                if (!rest.m_41619_()) spilled.add(rest);
            }
            QuarryLog.info("[quarry debug] {} stack(s) delivered at the quarry block {} in {}: {}"
                    + " into its inventory, {} spat out",
                    offered, by, home.m_46472_().m_135782_(), offered - spilled.size(), spilled.size());
            parts = spilled;
        } else {
            QuarryLog.info("[quarry debug] {} stack(s) delivered at {} in {} but its block"
                    + " entity has no inventory ({})",
                    offered, by, home.m_46472_().m_135782_(), home.m_7702_(by));
        }
        for (ItemStack part : parts) {
            // Spawned at the centre of the block's top face with 0.1 sideways and 0.4 upward
            // speed, using the default pickup delay.
            ItemEntity ei = new ItemEntity(home, by.m_123341_() + 0.5, by.m_123342_() + 1.0,
                    by.m_123343_() + 0.5, part);
            ei.m_20334_(facing.m_122429_() * 0.1, 0.4, facing.m_122431_() * 0.1);
            ei.m_32060_();
            home.m_7967_(ei);
        }
        // The spin and sound happen even when every stack went into the inventory.
        if (home.m_7702_(by) instanceof QuarryBlockEntity qbe) qbe.spinFor = 13;
        home.m_5594_(null, by, ACSoundRegistry.QUARRY_CRUSH.get(), SoundSource.BLOCKS, 1.0F,
                0.9F + home.f_46441_.m_188501_() * 0.2F);
    }

    /** Whether a player in the home level is within view distance of the quarry. */
    static boolean nearPlayer(MinecraftServer server, ResourceKey<Level> homeDim, BlockPos q) {
        ServerLevel home = server.m_129880_(homeDim);
        if (home == null) return false; // level not loaded
        // Same horizontal view-distance test as QuarryDigSite.preloadBelow, except that a player
        // exactly on the radius counts.
        double radius = server.m_6846_().m_184213_() * 16;
        for (ServerPlayer p : home.m_6907_()) {
            double dx = p.m_20185_() - q.m_123341_() - 0.5;
            double dz = p.m_20189_() - q.m_123343_() - 0.5;
            if (dx * dx + dz * dz <= radius * radius) return true;
        }
        return false;
    }

    /** Delivers one batch of parked drops at every loaded quarry position with a player nearby. */
    static void deliverParked(MinecraftServer server) {
        QuarryJobs all = QuarryJobs.of(server);
        Iterator<Map.Entry<QuarryKey, List<ItemStack>>> it = all.parked.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            QuarryKey q = entry.getKey();
            ServerLevel home = server.m_129880_(q.dimension());
            // Skipped entries keep their drops for a later call.
            if (home == null || !home.m_46805_(q.pos()) || !nearPlayer(server, q.dimension(), q.pos()))
                continue;
            List<ItemStack> parts = entry.getValue();
            List<ItemStack> batch = new ArrayList<>();
            // Merged stacks can exceed the max size and are split across slots: 200 cobblestone
            // with a max of 64 becomes 64, 64, 64 and 8, using four of the sixteen slots.
            while (!parts.isEmpty() && batch.size() < STACKS_PER_DELIVERY) {
                // split off at most one full-size stack at a time
                ItemStack s = parts.get(0);
                batch.add(s.m_41620_(Math.min(s.m_41613_(), s.m_41741_())));
                if (s.m_41619_()) parts.remove(0);
            }
            popOut(home, q.pos(), batch);
            // Removing through the iterator keeps the loop valid; an entry with stacks left waits
            // for the next call.
            if (parts.isEmpty()) it.remove();
            all.m_77762_();
        }
    }

    /** Adds a drop to the job, merging it into an equal stack while the count fits. */
    static void addDrop(QuarryJob j, ItemStack stack) {
        // Empty stacks are ignored; a new entry is stored as a copy, so later changes to the
        // caller's stack do not reach the job.
        if (stack.m_41619_()) return;
        for (ItemStack kept : j.drops) {
            // Merges only with the same item and tags while the sum stays below Integer.MAX_VALUE,
            // otherwise starts a new entry; kept counts can therefore exceed the item's max stack
            // size.
            if (ItemStack.m_150942_(kept, stack)
                    && kept.m_41613_() < Integer.MAX_VALUE - stack.m_41613_()) {
                kept.m_41769_(stack.m_41613_());
                return;
            }
        }
        j.drops.add(stack.m_41777_());
    }

    /** Delivers one batch of the job's drops at its quarry when a player is nearby. */
    static void deliverDrops(MinecraftServer server, QuarryJob j) {
        // Each early return keeps the drops for a later call.
        if (j.drops.isEmpty()) return;
        ServerLevel home = server.m_129880_(j.home);
        if (home == null || !home.m_46805_(j.quarry)) return;
        // no quarry block at the position: keep the drops
        if (!QuarryBlocks.isQuarry(home.m_8055_(j.quarry))) return;
        // deliver only with a player nearby
        if (!nearPlayer(server, j.home, j.quarry)) return;
        List<ItemStack> batch = new ArrayList<>();
        // Same splitting as deliverParked: at most sixteen stacks, each no larger than its max
        // size, and a stack is removed once emptied.
        while (!j.drops.isEmpty() && batch.size() < STACKS_PER_DELIVERY) {
            ItemStack s = j.drops.get(0);
            int give = Math.min(s.m_41613_(), s.m_41741_());
            batch.add(s.m_41620_(give));
            if (s.m_41619_()) j.drops.remove(0);
        }
        // Set before popOut because the list has already been shortened.
        QuarryJobs.of(server).m_77762_();
        popOut(home, j.quarry, batch);
    }
}
