// Stand-in for Iron's Spellbooks' MagicData: an entity's mana, casting state, cast data and cooldowns.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.ICastData;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = new WeakHashMap<>();

    private float mana = 100.0F;
    private String castingSpellId = "";
    private int castingSpellLevel;
    private ICastData additionalCastData;
    private final PlayerCooldowns cooldowns = new PlayerCooldowns();

    public static synchronized MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> new MagicData());
    }

    public float getMana() { return mana; }
    public void setMana(float mana) { this.mana = Math.max(0.0F, mana); }
    public void addMana(float delta) { setMana(mana + delta); }

    public boolean isCasting() { return !castingSpellId.isEmpty(); }
    public String getCastingSpellId() { return castingSpellId; }
    public int getCastingSpellLevel() { return castingSpellLevel; }

    public void initiateCast(String spellId, int level) {
        castingSpellId = spellId;
        castingSpellLevel = level;
    }

    public void resetCastingState() {
        castingSpellId = "";
        castingSpellLevel = 0;
        resetAdditionalCastData();
    }

    public ICastData getAdditionalCastData() { return additionalCastData; }
    public void setAdditionalCastData(ICastData data) { additionalCastData = data; }

    public void resetAdditionalCastData() {
        if (additionalCastData != null) additionalCastData.reset();
        additionalCastData = null;
    }

    public PlayerCooldowns getPlayerCooldowns() { return cooldowns; }
}
