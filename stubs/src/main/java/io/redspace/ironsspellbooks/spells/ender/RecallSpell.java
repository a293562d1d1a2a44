// Stand-in for Iron's Spellbooks' RecallSpell: sends the caster to its respawn point.
package io.redspace.ironsspellbooks.spells.ender;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class RecallSpell extends AbstractSpell {
    private static final ResourceLocation ID = new ResourceLocation("irons_spellbooks", "recall");

    public RecallSpell() {
        baseManaCost = 150;
        cooldownTicks = 20 * 150;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return ID;
    }

    @Override
    public SchoolType getSchoolType() {
        return SchoolRegistry.ENDER;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData data) {
        if (entity instanceof ServerPlayer player && level instanceof ServerLevel serverLevel) {
            findSpawnPosition(serverLevel, player).ifPresent(pos -> player.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_));
        }
    }

    /** The player's set respawn position in this level, if it has one. */
    public static Optional<Vec3> findSpawnPosition(ServerLevel level, ServerPlayer player) {
        // Ignores the level argument, the respawn dimension and whether the bed or anchor still
        // stands, unlike the real spell, which checks these.
        return player.m_8961_() == null ? Optional.empty() : Optional.of(Vec3.m_82512_(player.m_8961_()));
    }
}
