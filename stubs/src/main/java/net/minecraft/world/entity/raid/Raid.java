// Stand-in for Minecraft's Raid: raiders per wave, wave leaders and the heroes of a village raid.
package net.minecraft.world.entity.raid;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.world.entity.Entity;

public class Raid {
    private final Map<Integer, Set<Raider>> groupRaiderMap = new HashMap<>();
    private final Map<Integer, Raider> groupToLeaderMap = new HashMap<>();
    private final Set<UUID> heroesOfTheVillage = new HashSet<>();

    public void m_37740_(Raider raider, boolean wanderedOff) {
        Set<Raider> group = groupRaiderMap.get(raider.m_37887_());
        if (group != null && group.remove(raider)) raider.m_37851_(null);
    }

    /** joinRaid: the raider joins the given wave's group (pos and fresh are the spawn details). */
    public void m_37713_(int wave, Raider raider, net.minecraft.core.BlockPos pos, boolean fresh) {
        if (groupRaiderMap.computeIfAbsent(wave, w -> new HashSet<>()).add(raider)) {
            raider.m_37851_(this);
            raider.m_37842_(wave);
        }
    }

    public void m_37710_(int wave, Raider raider) {
        groupToLeaderMap.put(wave, raider);
    }

    public void m_37758_(int wave) {
        groupToLeaderMap.remove(wave);
    }

    public void m_37726_(Entity entity) {
        heroesOfTheVillage.add(entity.m_20148_());
    }
}
