/*
 * Stand-in for Minecraft's ServerLevel: a dimension with its world spawn.
 */
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final BlockPos sharedSpawnPos;

    public ServerLevel(ResourceKey<Level> dimension, BlockPos sharedSpawnPos) {
        super(dimension);
        this.sharedSpawnPos = sharedSpawnPos;
    }

    /**
     * Fixed at construction; no setter changes it here.
     */
    public BlockPos m_220360_() {
        return sharedSpawnPos;
    }
}
