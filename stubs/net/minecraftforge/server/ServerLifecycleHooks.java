/*
 * Stand-in for Forge's ServerLifecycleHooks: the running server.
 */
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** (host) */
    public static void handleServerAboutToStart(MinecraftServer server) {
        // Only stores it; Forge also posts ServerAboutToStartEvent.
        currentServer = server;
    }
}
