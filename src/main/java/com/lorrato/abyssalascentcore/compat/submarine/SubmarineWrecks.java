/*
 * Turns a submarine whose damage rises to the wreck threshold into a wreck, and pays out salvage
 * when a submarine is killed. onJoin records each server-side submarine with its damage. At the
 * end of each server level tick, that record is compared with the current damage to spot a fresh
 * crossing, and wrecked then ejects riders, empties the bay, plays a blast and shakes nearby
 * screens. onMount keeps riders out of a wreck afterwards. onLeave forgets the submarine and, only
 * for a kill, replaces its freshly dropped copper with a fixed drop plus parts and bay contents.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBay;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class SubmarineWrecks {

    // The Immersive Aircraft parts a destroyed submarine drops.
    private static final ResourceLocation[] PARTS = {
            new ResourceLocation("immersive_aircraft", "steel_boiler"),
            new ResourceLocation("immersive_aircraft", "propeller")
    };
    /**
     * The number of copper ingots in the fixed drop that replaces whatever copper the submarine
     * itself dropped when it was killed.
     */
    private static final int COPPER = 5;

    // Damage level from which a submarine counts as a wreck.
    private static final int WRECK = 4;

    private static final float BOOM_VOLUME = 0.7F;
    private static final float BOOM_PITCH = 0.3F;

    // How near the blast has to be to shake a player's screen, and the most it
    // can shake them.
    private static final double SHAKE_REACH = 32.0;
    private static final float SHAKE_DEGREES = 4.0F;
    private static final int SHAKE_TICKS = 25;

    // Every sub we have met, with the damage it carried last tick. A wreck shows
    // up as a crossing of the threshold.
    private static final Map<SubmarineEntity, Integer> DAMAGE =
            Collections.synchronizedMap(new WeakHashMap<>());

    private SubmarineWrecks() {
    }

    /**
     * Must be called once during setup; nothing is tracked until onJoin has seen a submarine.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(SubmarineWrecks::onJoin);
        MinecraftForge.EVENT_BUS.addListener(SubmarineWrecks::onLeave);
        MinecraftForge.EVENT_BUS.addListener(SubmarineWrecks::onMount);
        MinecraftForge.EVENT_BUS.addListener(SubmarineWrecks::onLevelTick);
    }

    private static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        // Remember the damage a sub arrives with, so only a later crossing
        // counts as it being wrecked.
        if (event.getEntity() instanceof SubmarineEntity sub) {
            // A sub that is already at or past WRECK when it joins is stored with that value, so
            // it is never wrecked a second time.
            DAMAGE.put(sub, sub.getDamageLevel());
        }
    }

    // A wreck lets nothing aboard.
    private static void onMount(EntityMountEvent event) {
        if (event.isMounting()
                && !event.getLevel().m_5776_()
                && event.getEntityBeingMounted() instanceof SubmarineEntity sub
                && sub.getDamageLevel() >= WRECK) {
            // This check runs only on the server; dismounting is never blocked, only a new mount
            // onto a sub at damage WRECK or higher.
            event.setCanceled(true);
        }
    }

    private static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || DAMAGE.isEmpty()) {
            return;
        }

        List<SubmarineEntity> wrecks = null;
        synchronized (DAMAGE) {
            Iterator<Map.Entry<SubmarineEntity, Integer>> it = DAMAGE.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<SubmarineEntity, Integer> entry = it.next();
                SubmarineEntity sub = entry.getKey();

                // A removed sub is pruned here whatever the reason it left, so the map keeps only live
                // entities.
                if (sub.m_213877_()) {
                    it.remove();
                    continue;
                }

                // Each level tick only handles the submarines in the level being
                // ticked.
                if (sub.m_9236_() != level) {
                    continue;
                }

                int was = entry.getValue();
                int now = sub.getDamageLevel();

                // Only an upward crossing counts: was 3 and now 4 wrecks the sub; on the next tick was
                // is 4, so nothing happens again.
                if (was < WRECK && now >= WRECK) {
                    if (wrecks == null) {
                        wrecks = new ArrayList<>(1);
                    }
                    wrecks.add(sub);
                }

                // Storing the new value also records falls, so a sub repaired from 4 back to 2 can be
                // wrecked again by a later crossing.
                if (was != now) {
                    entry.setValue(now);
                }
            }
        }

        // Handled after the loop, outside the iteration over DAMAGE.
        if (wrecks != null) {
            // wrecked spawns items and dismounts riders, so it runs only once the iterator over
            // DAMAGE is finished.
            for (SubmarineEntity sub : wrecks) {
                wrecked(level, sub);
            }
        }
    }

    private static void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof SubmarineEntity sub)) {
            return;
        }

        // Only a killed submarine drops its parts and bay.
        if (sub.m_146911_() != Entity.RemovalReason.KILLED) {
            DAMAGE.remove(sub);
            return;
        }

        DAMAGE.remove(sub);

        // Remove the copper ingots that were dropped this very tick near the
        // submarine; a fixed amount is dropped below instead.
        for (ItemEntity dropped : level.m_6443_(ItemEntity.class,
                sub.m_20191_().m_82400_(3.0),
                candidate -> candidate.f_19797_ == 0
                        && candidate.m_32055_().m_150930_(Items.f_151052_))) {
            dropped.m_146870_();
        }

        // Parts whose mod is missing are skipped.
        for (ResourceLocation id : PARTS) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // A key with no registered item can come back as null or as the fallback item; either
            // way that part is left out.
            if (item == null || item == Items.f_41852_) {
                continue;
            }

            sub.m_19983_(new ItemStack(item));
        }

        sub.m_19983_(new ItemStack(Items.f_151052_, COPPER));

        // What was stowed in the bay is dropped as well.
        SubmarineBay.dropAll(sub);
    }

    private static void wrecked(ServerLevel level, SubmarineEntity sub) {
        // Riders are ejected first, and with onMount this leaves the wreck empty.
        sub.m_20153_();

        // What it carried is dropped.
        SubmarineBay.dropAll(sub);

        level.m_6263_(null, sub.m_20185_(), sub.m_20186_(), sub.m_20189_(),
                SoundEvents.f_215771_, SoundSource.NEUTRAL, BOOM_VOLUME, BOOM_PITCH);
        shake(level, sub);
    }

    // Shakes the screens of players within reach, harder the closer they are.
    private static void shake(ServerLevel level, Entity sub) {
        List<ServerPlayer> near = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20270_(sub) <= SHAKE_REACH) {
                near.add(player);
            }
        }

        for (ServerPlayer player : near) {
            // Strength falls off linearly with distance: a player 8 blocks away gets 1 - 8/32 =
            // 0.75, so 3 degrees for SHAKE_TICKS ticks, while one at exactly 32 blocks gets 0.
            float closeness = (float) (1.0 - (player.m_20270_(sub) / SHAKE_REACH));
            AbyssalNetwork.sendScreenShake(player, SHAKE_DEGREES * closeness, SHAKE_TICKS);
        }
    }

}
