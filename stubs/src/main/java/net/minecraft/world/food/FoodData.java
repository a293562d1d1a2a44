// Stand-in for Minecraft's FoodData: a player's food level.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int m_38702_() { return foodLevel; }
    public void m_38705_(int level) { this.foodLevel = level; }
    public boolean m_38721_() { return foodLevel < 20; }
}
