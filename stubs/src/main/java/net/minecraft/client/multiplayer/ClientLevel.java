// Stand-in for Minecraft's ClientLevel: the client's copy of a level, with its entities and sky effects.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level implements qouteall.imm_ptl.core.ducks.IEClientWorld {
    // Immersive Portals adds this to the client level: the global portals synced to it.
    private java.util.List<qouteall.imm_ptl.core.portal.Portal> globalPortals;
    @Override public java.util.List<qouteall.imm_ptl.core.portal.Portal> getGlobalPortals() { return globalPortals; }
    @Override public void setGlobalPortals(java.util.List<qouteall.imm_ptl.core.portal.Portal> portals) { this.globalPortals = portals; }
    private final ClientPacketListener connection;
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private DimensionSpecialEffects effects = new DimensionSpecialEffects(192.0F, true, DimensionSpecialEffects.SkyType.NORMAL, false, false) {
        @Override
        public Vec3 m_5927_(Vec3 fogColor, float brightness) {
            return fogColor.m_82542_(brightness * 0.94F + 0.06F, brightness * 0.94F + 0.06F, brightness * 0.91F + 0.09F);
        }

        @Override
        public boolean m_5781_(int x, int z) { return false; }
    };

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension, RegistryAccess registryAccess,
                       DimensionType dimensionType, int minBuildHeight, int height) {
        super(dimension, true, registryAccess, dimensionType, minBuildHeight, height);
        this.connection = connection;
        // Forge: a client level, once made, posts LevelEvent.Load.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.LevelEvent.Load(this));
    }

    /** The client tick's clock: the game time and the time of day move on one tick. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    public ClientPacketListener connection() { return connection; }

    @Override
    public ClientChunkCache m_7726_() { return chunkSource; }

    public DimensionSpecialEffects m_104583_() { return effects; }
    public void setEffects(DimensionSpecialEffects effects) { this.effects = effects; }

    public Iterable<Entity> m_104735_() { return List.copyOf(entities); }

    public int m_104813_() { return entities.size(); }

    @Override
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return connection.m_105141_(); }

    /** A sound at a place, handed to the game's sound manager as the client plays a local sound (no delay for far ones is kept). */
    @Override
    public void m_7785_(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                        float volume, float pitch, boolean delayed) {
        net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
                sound.m_11660_(), source, volume, pitch, net.minecraft.util.RandomSource.m_216335_(f_46441_.m_188505_()), false, 0,
                net.minecraft.client.resources.sounds.SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }
}
