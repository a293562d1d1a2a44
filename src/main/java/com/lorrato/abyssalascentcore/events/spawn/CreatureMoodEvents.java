/*
 * Routes mob events to CavesMoods for every mob type that CavesMoods.profile returns a profile
 * for. Ticks, hurts, kills, player interactions and joining a level each call the matching
 * CavesMoods method with the mob and its profile. Each of these handlers first returns when the
 * level's f_46443_ flag is set or when there is no profile. Separately, every finalized spawn has
 * its registry id passed to FossilCondition and CavesCondition.
 */
package com.lorrato.abyssalascentcore.events.spawn;

import com.lorrato.abyssalascentcore.compat.alexscaves.moods.CavesMoods;
import com.lorrato.abyssalascentcore.compat.alexscaves.moods.MoodProfile;
import com.lorrato.abyssalascentcore.items.dinopedia.CavesCondition;
import com.lorrato.abyssalascentcore.items.dinopedia.FossilCondition;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drives the creature moods for the mobs CavesMoods has a profile for, server side only.
 *  Also rolls the fossil and cave conditions for creatures as they spawn.**/
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class CreatureMoodEvents {

    private CreatureMoodEvents() {}

    /** refreshes each covered mob every 40 ticks, staggered by entity id**/
    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;

        MoodProfile profile = CavesMoods.profile(mob.m_6095_());
        if (profile == null) return;
        // Goes on only when the sum of f_19797_ and m_19879_ is a multiple of 40, so each mob
        // refreshes once per 40 ticks and mobs with different m_19879_ values fire on different
        // ticks. For example, with m_19879_ at 3 the refresh runs when f_19797_ is 37, 77, 117 and
        // so on.
        if (((mob.f_19797_ + mob.m_19879_()) % 40) != 0) return;

        CavesMoods.refresh(mob, profile);
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        if (CavesMoods.profile(mob.m_6095_()) == null) return;
        // A damage source whose m_7639_ is null has no entity to pass on, so the hurt is ignored.
        if (event.getSource().m_7639_() == null) return;
        CavesMoods.hurt(mob, event.getSource().m_7639_());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // The profile looked up is the killer's, not the victim's, and only a Mob killer counts; a
        // player or a null m_7639_ ends the handler here.
        if (!(event.getSource().m_7639_() instanceof Mob killer)) return;
        if (killer.m_9236_().f_46443_) return;
        MoodProfile profile = CavesMoods.profile(killer.m_6095_());
        if (profile == null) return;
        CavesMoods.killed(killer, profile, event.getEntity());
    }

    /** passes the item a player interacts with to the creature's mood**/
    @SubscribeEvent
    public static void onFeed(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().f_46443_ || !(event.getTarget() instanceof Mob mob)) return;
        MoodProfile profile = CavesMoods.profile(mob.m_6095_());
        if (profile == null) return;
        // Whatever stack the event carries is passed on without checking the item, and the event
        // itself is left unchanged.
        CavesMoods.fed(mob, profile, event.getItemStack());
    }

    /** Hands a newly joined creature its mood goals
     *  Skipped client side and for creatures CavesMoods doesn't know**/
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || event.getLevel().f_46443_) return;
        MoodProfile profile = CavesMoods.profile(mob.m_6095_());
        if (profile != null) CavesMoods.addGoals(mob, profile);
    }


    /** Rolls the fossil and cave conditions for a creature as it spawns**/
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // There is no side check and no profile check here, so every finalized spawn is passed on
        // to both conditions.
        Mob mob = event.getEntity();
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        FossilCondition.randomise(id, mob);
        CavesCondition.give(id, mob);
    }
}
