/*
 * Stand-in for Minecraft's MinecraftServer: its levels, the first being the overworld, and its
 * player list.
 */
package net.minecraft.server;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final List<ServerLevel> levels;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(ServerLevel... levels) {
        this.levels = List.of(levels);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        // Keys match by identity only; equal-named keys built apart find no level.
        return levels.stream().filter(level -> level.dimension == dimension).findFirst().orElse(null);
    }

    public ServerLevel m_129783_() {
        return levels.get(0);
    }
}
