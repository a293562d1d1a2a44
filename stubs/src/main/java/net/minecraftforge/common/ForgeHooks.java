// Stand-in for Forge's ForgeHooks: the hooks game code calls to post Forge events.
package net.minecraftforge.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;

public class ForgeHooks {
    /** Posts LivingTickEvent; true when a listener canceled the entity's tick. */
    public static boolean onLivingTick(LivingEntity entity) {
        return MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(entity));
    }
}
