/*
 * Hypoxia's own damage type, read from the mod's data when the server's data loads: a diver kept
 * under the abyssal sea's water past 600 ticks without fresh air is hurt by it.
 */
package com.lorrato.abyssalascentcore.pack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

class HypoxiaDamageTest {

    @Test
    void aDiverOutOfFreshAirIsHurtByHypoxia() {
        TestServer host = TestServer.get();
        List<String> hurtBy = new CopyOnWriteArrayList<>();
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingHurtEvent.class, event -> {
            if (event.getEntity() == host.player) hurtBy.add(event.getSource().m_19385_());
        });
        host.inOpenSea();
        host.disorient();
        host.ticks(400);
        assertEquals("abyssal_ascent.cerebral_hypoxia", hurtBy.get(0));
        assertTrue(host.player.m_21223_() < host.player.m_21233_());
    }
}
