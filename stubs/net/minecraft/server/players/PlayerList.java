/*
 * Stand-in for Minecraft's PlayerList: the players online.
 */
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

/**
 * The players live in a plain list, and a UUID lookup scans it, giving null when no player
 * matches.
 */
public class PlayerList {
    /** (host) */
    public final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public ServerPlayer m_11259_(UUID uuid) {
        return players.stream().filter(player -> player.m_20148_().equals(uuid)).findFirst().orElse(null);
    }
}
