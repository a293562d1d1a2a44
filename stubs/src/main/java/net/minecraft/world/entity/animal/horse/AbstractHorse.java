// Stand-in for Minecraft's AbstractHorse: a tamable, rideable animal with an inventory.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HasCustomInventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements HasCustomInventoryScreen {
    protected SimpleContainer f_30520_;
    private boolean tamed;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
        m_30625_();
    }

    protected int m_7506_() { return 2; }

    protected void m_30625_() {
        SimpleContainer old = f_30520_;
        f_30520_ = new SimpleContainer(m_7506_());
        if (old != null) {
            int n = Math.min(old.m_6643_(), f_30520_.m_6643_());
            for (int i = 0; i < n; i++) f_30520_.m_6836_(i, old.m_8020_(i).m_41777_());
        }
    }

    public boolean m_30614_() { return tamed; }
    public void m_30651_(boolean tamed) { this.tamed = tamed; }

    /**
     * Any living first passenger steers here; Minecraft requires a saddle and a player rider.
     */
    @Override
    public LivingEntity m_6688_() { return m_146895_() instanceof LivingEntity rider ? rider : null; }

    /**
     * Empty here; Minecraft opens the horse inventory when tamed.
     */
    @Override
    public void m_213583_(Player player) { }

    @Override
    protected void m_5907_() {
        if (f_30520_ == null) return;
        for (int i = 0; i < f_30520_.m_6643_(); i++) {
            // No vanishing-curse check here, unlike Minecraft.
            if (!f_30520_.m_8020_(i).m_41619_()) m_19983_(f_30520_.m_8016_(i));
        }
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Tame", tamed);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        tamed = tag.m_128471_("Tame");
    }
}
