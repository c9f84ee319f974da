/*
 * Stand-in for Minecraft's FoodData: food level and saturation.
 */
package net.minecraft.world.food;

/**
 * Nothing drains these levels here, since there is no exhaustion or tick, so they change only
 * through the setters.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void m_38705_(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void m_38717_(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    public int m_38702_() {
        return foodLevel;
    }

    public float m_38722_() {
        return saturationLevel;
    }
}
