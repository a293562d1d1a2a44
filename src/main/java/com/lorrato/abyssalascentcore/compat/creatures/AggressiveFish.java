/*
 * Once every 20 server ticks, decides for each online player which nearby water predators turn on
 * them. A player who isn't piloting a submarine has any mosasaurus within 64 blocks that targets
 * them cleared, and may still be stalked by sarcosuchus around their own box while in water. The
 * pilot of a submarine that is in the water gets nearby mosasaurus and sarcosuchus set on them,
 * and other listed fish within 24 blocks are sent swimming to the vessel. The only state kept is
 * the static tick counter.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Makes deep-water predators go after players. A piloted submarine draws the listed fish to it and sets
 * nearby mosasaurus on its pilot; a {@link SarcosuchusStalker} stalks players in the water; a player who
 * isn't piloting a submarine is dropped by any mosasaurus targeting them.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class AggressiveFish {

    /**
     * These are the registry ids checked by is(). Mosasaurus and sarcosuchus are listed too, but
     * the submarine pull below excludes whatever MosasaurusHunter.is or SarcosuchusStalker.is
     * accept.
     */
    private static final Set<ResourceLocation> FISH = Set.of(
            new ResourceLocation("aquamirae", "anglerfish"),
            new ResourceLocation("aquatica", "manglerfish"),
            new ResourceLocation("aquamirae", "eel"),
            new ResourceLocation("aquamirae", "maw"),
            new ResourceLocation("aquamirae", "spinefish"),
            new ResourceLocation("deeperdarker", "angler_fish"),
            new ResourceLocation("cataclysm", "lionfish"),
            new ResourceLocation("cataclysm", "deepling_angler"),
            new ResourceLocation("deepblue", "greatwhite"),
            new ResourceLocation("deepblue", "mako"),
            new ResourceLocation("deepblue", "hammerhead"),
            new ResourceLocation("alexsmobs", "hammerhead_shark"),
            new ResourceLocation("alexsmobs", "frilled_shark"),
            new ResourceLocation("alexsmobs", "giant_squid"),
            new ResourceLocation("infinite_abyss", "spiked_horror"),
            new ResourceLocation("fossil", "mosasaurus"),
            new ResourceLocation("fossil", "sarcosuchus")
    );

    private static final ResourceLocation MOSASAURUS =
            new ResourceLocation("fossil", "mosasaurus");

    // Radius within which a mosasaurus drops a player who isn't piloting a submarine.
    private static final double PLAYER_SAFE_FROM = 64;

    // How close to the submarine a mosasaurus takes its pilot as target.
    private static final double HUNTS_FROM = 10.0;

    private static final ResourceLocation SUBMARINE =
            new ResourceLocation("alexscaves", "submarine");

    // How far the other fish notice the submarine, how often (in ticks) this runs, and how fast they swim to it.
    private static final double INTEREST = 24.0;
    private static final int EVERY = 20;
    private static final double SPEED = 1.0;

    /**
     * A single counter serves the whole class and is bumped once per server tick end; it is not
     * kept per level or per player.
     */
    private static int ticks;

    private AggressiveFish() {}

    public static boolean is(Entity entity) {
        // Matches on the registry key of the entity's type, so any mob of a listed type counts,
        // tamed or not.
        return FISH.contains(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    // Sets untamed sarcosuchus in the water near the player on them; they reach further when the player is lit.
    private static void stalkedBy(ServerPlayer player, AABB around) {
        if (player.m_7500_() || player.m_5833_()) return;

        // The search box is the given box grown by 10 blocks on every side for a lit player and by
        // 3 otherwise. In the submarine case the given box is the vessel's box, not the player's.
        double range = SarcosuchusStalker.lit(player) ? 10.0 : 3.0;

        for (Mob fish : player.m_284548_().m_6443_(Mob.class, around.m_82400_(range),
                f -> f.m_6084_() && SarcosuchusStalker.is(f) && f.m_20069_() && f.m_5448_() == null
                        && !SarcosuchusStalker.scared(f)
                        && !(f instanceof TamableAnimal t && t.m_21824_()))) {
            // Only sarcosuchus with no current target are taken, so one already chasing something
            // else is never switched over.
            fish.m_6710_(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // With EVERY = 20, the body runs when ticks reaches 20, 40, 60 and so on.
        if (++ticks % EVERY != 0) return;

        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            Entity vessel = player.m_20202_();
            // Driving means the player rides an alexscaves submarine and is the entity its
            // m_146895_ returns. A rider who isn't that entity counts as not driving.
            boolean driving = vessel != null && vessel.m_146895_() == player
                    && SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(vessel.m_6095_()));

            // Non-pilots take this branch and then skip all submarine logic through continue.
            if (!driving || vessel == null) {
                // Outside a submarine, no mosasaurus keeps this player as its target.
                for (Mob brute : player.m_284548_().m_6443_(Mob.class,
                        player.m_20191_().m_82400_(PLAYER_SAFE_FROM),
                        b -> b.m_5448_() == player
                                && MOSASAURUS.equals(ForgeRegistries.ENTITY_TYPES.getKey(b.m_6095_()))
                )) {
                    brute.m_6710_(null);
                }

                // For a non-pilot, stalking is checked only while the player is in the water,
                // using their own box.
                if (player.m_20069_()) stalkedBy(player, player.m_20191_());
                continue;
            }

            // Only a submarine in the water with a survival-mode pilot draws anything.
            if (!vessel.m_20069_() || player.m_7500_() || player.m_5833_()) continue;

            ServerLevel level = player.m_284548_();

            // Only untargeted mosasaurus within 10 blocks of the submarine's box are set on the
            // pilot, so one already hunting another pilot keeps its target.
            for (Mob brute : level.m_6443_(Mob.class, vessel.m_20191_().m_82400_(HUNTS_FROM),
                    b -> b.m_6084_() && MOSASAURUS.equals(ForgeRegistries.ENTITY_TYPES.getKey(b.m_6095_()))
                            && b.m_20069_() && !MosasaurusHunter.fleeing(b)
                            && !(b instanceof TamableAnimal t && t.m_21824_())
                            && b.m_5448_() == null
            )) {
                brute.m_6710_(player);
            }

            stalkedBy(player, vessel.m_20191_());

            for (Mob fish : level.m_6443_(Mob.class, vessel.m_20191_().m_82400_(INTEREST),
                    f -> f.m_6084_() && is(f) && f.m_20069_() && f.m_5448_() == null
                            // Mosasaurus and sarcosuchus are handled above.
                            && !MosasaurusHunter.is(f) && !SarcosuchusStalker.is(f))) {
                // A move toward the vessel is issued only when the fish's navigation m_26571_
                // returns true; otherwise its current movement is left as it is.
                if (fish.m_21573_().m_26571_()) {
                    fish.m_21573_().m_5624_(vessel, SPEED);
                }
            }
        }
    }
}
