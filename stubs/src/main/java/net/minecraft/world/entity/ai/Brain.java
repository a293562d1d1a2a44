// Stand-in for Minecraft's Brain: the behaviour system of brain-driven mobs; its running behaviours.
package net.minecraft.world.entity.ai;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;

public class Brain<E extends LivingEntity> {
    private final List<Object> running = new ArrayList<>();

    public List<Object> m_147340_() { return running; }
}
