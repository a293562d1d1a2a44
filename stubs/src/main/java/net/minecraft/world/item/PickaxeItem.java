// Stand-in for Minecraft's PickaxeItem: a tiered mining tool with attack damage and speed.
package net.minecraft.world.item;

public class PickaxeItem extends Item {
    private final Tier tier;
    private final float attackDamage;
    private final float attackSpeed;

    public PickaxeItem(Tier tier, int damage, float speed, Item.Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
        this.tier = tier;
        this.attackDamage = damage + tier.m_6631_();
        this.attackSpeed = speed;
    }

    public Tier m_43314_() { return tier; }
    public float getAttackSpeed() { return attackSpeed; }
}
