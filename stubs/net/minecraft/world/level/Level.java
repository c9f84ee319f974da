/*
 * Stand-in for Minecraft's Level: only the dimension it is.
 */
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;

public class Level {
    /** (host) */
    public final ResourceKey<Level> dimension;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }
}
