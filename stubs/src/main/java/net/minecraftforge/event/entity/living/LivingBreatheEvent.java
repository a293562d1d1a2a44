// Stand-in for Forge's LivingBreatheEvent: posted each tick to decide whether a living entity breathes and how its air changes.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingBreatheEvent extends LivingEvent {
    private boolean canBreathe;
    private boolean canRefillAir;
    private int consumeAirAmount;
    private int refillAirAmount;

    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount) {
        super(entity);
        this.canBreathe = canBreathe;
        this.canRefillAir = canBreathe;
        this.consumeAirAmount = Math.max(consumeAirAmount, 0);
        this.refillAirAmount = Math.max(refillAirAmount, 0);
    }

    public boolean canBreathe() { return canBreathe; }

    public void setCanBreathe(boolean canBreathe) { this.canBreathe = canBreathe; }

    public boolean canRefillAir() { return canRefillAir; }

    public void setCanRefillAir(boolean canRefillAir) { this.canRefillAir = canRefillAir; }

    public int getConsumeAirAmount() { return consumeAirAmount; }

    public void setConsumeAirAmount(int amount) { this.consumeAirAmount = Math.max(amount, 0); }

    public int getRefillAirAmount() { return refillAirAmount; }

    public void setRefillAirAmount(int amount) { this.refillAirAmount = Math.max(amount, 0); }
}
