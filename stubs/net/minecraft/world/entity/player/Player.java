/*
 * Stand-in for Minecraft's Player: food data, and the search for a respawn position.
 */
package net.minecraft.world.entity.player;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.phys.Vec3;

public class Player extends LivingEntity {
    private final FoodData foodData = new FoodData();

    public Player(UUID uuid, String name) {
        super(uuid, name);
    }

    public FoodData m_36324_() {
        return foodData;
    }

    // Every block is a valid respawn block here: its bottom centre.
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean alive) {
        return Optional.of(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5));
    }
}
