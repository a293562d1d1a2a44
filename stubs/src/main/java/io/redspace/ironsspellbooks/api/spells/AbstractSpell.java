// Stand-in for Iron's Spellbooks' AbstractSpell: a spell with levels, mana cost, cooldown and a cast.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;

public abstract class AbstractSpell {
    protected int baseManaCost;
    protected int manaCostPerLevel;
    protected int minLevel = 1;
    protected int maxLevel = 1;
    protected int minRarity;
    protected int cooldownTicks;
    protected boolean enabled = true;
    protected boolean allowCrafting = true;

    public abstract ResourceLocation getSpellResource();

    public abstract SchoolType getSchoolType();

    public String getSpellId() {
        return getSpellResource().toString();
    }

    public String getComponentId() {
        return "spell." + getSpellResource().m_135827_() + "." + getSpellResource().m_135815_();
    }

    public int getMinLevel() { return minLevel; }
    public int getMaxLevel() { return maxLevel; }
    public int getMinRarity() { return minRarity; }
    public boolean isEnabled() { return enabled; }
    public boolean allowCrafting() { return allowCrafting; }
    public int getSpellCooldown() { return cooldownTicks; }

    public int getManaCost(int level) {
        return baseManaCost + manaCostPerLevel * (level - 1);
    }

    /** Fails when the spell is on cooldown or, for mana-spending sources, the mana is short. */
    public CastResult canBeCastedBy(int level, CastSource source, MagicData data, Player player) {
        if (data.getPlayerCooldowns().isOnCooldown(this)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_cooldown"));
        }
        if (source.consumesMana() && data.getMana() < getManaCost(level)) {
            return new CastResult(CastResult.Type.FAILURE, Component.m_237115_("ui.irons_spellbooks.cast_error_mana"));
        }
        return new CastResult(CastResult.Type.SUCCESS);
    }

    /**
     * A player's cast: checked, announced as a SpellPreCastEvent (a cancelled event stops it), then cast at once,
     * spending mana and starting the cooldown as the source asks. Only on the server.
     */
    public boolean attemptInitiateCast(ItemStack stack, int level, Level world, Player player, CastSource source,
                                       boolean triggerCooldown, String castingEquipmentSlot) {
        if (world.m_5776_()) return false;
        MagicData data = MagicData.getPlayerMagicData(player);
        if (data.isCasting() || !canBeCastedBy(level, source, data, player).isSuccess()) return false;
        SpellPreCastEvent event = new SpellPreCastEvent(player, getSpellId(), level, getSchoolType(), source);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        data.initiateCast(getSpellId(), level);
        try {
            onCast(world, level, player, source, data);
        } finally {
            data.resetCastingState();
        }
        if (source.consumesMana()) data.addMana(-getManaCost(level));
        if (triggerCooldown) data.getPlayerCooldowns().addCooldown(this, getSpellCooldown());
        return true;
    }

    /** The spell's effect; the base spell has none. */
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }
}
