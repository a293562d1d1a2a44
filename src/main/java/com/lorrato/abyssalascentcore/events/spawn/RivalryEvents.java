/*
 * Calls Rivalries.addGoal for every Mob that joins a level, returning early when the entity isn't
 * a Mob or the level's f_46443_ flag is set.
 */
package com.lorrato.abyssalascentcore.events.spawn;

import com.lorrato.abyssalascentcore.compat.prehistoric.Rivalries;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Adds the species rivalry goal to mobs as they join a server level**/
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class RivalryEvents {

    private RivalryEvents() {}

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || event.getLevel().f_46443_) return;
        Rivalries.addGoal(mob);
    }
}
