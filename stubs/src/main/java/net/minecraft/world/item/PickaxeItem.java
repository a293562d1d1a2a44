// Stand-in for Minecraft's PickaxeItem: a tiered mining tool with attack damage and speed.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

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

    /** mineBlock, as a digger tool's: a block that is not instantly broken wears the tool by one; worn out, it breaks. */
    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        if (!level.f_46443_ && state.m_60800_(level, pos) != 0.0F && stack.m_41763_()
                && !(miner instanceof Player player && player.m_150110_().f_35937_)) {
            stack.m_41721_(stack.m_41773_() + 1);
            if (stack.m_41773_() >= stack.m_41776_()) {
                stack.m_41774_(1);
                stack.m_41721_(0);
            }
        }
        return true;
    }
}
