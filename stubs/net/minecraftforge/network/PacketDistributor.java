/*
 * Stand-in for Forge's PacketDistributor: whether a packet reaches this host's client.
 */
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only PLAYER and ALL of Forge's distributors.
 */
public class PacketDistributor<T> {
    /**
     * Matches by the players' m_20148_ values, where Forge sends down that player's connection.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(
            (player, client) -> client != null && client.m_20148_().equals(player.m_20148_()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((none, client) -> true);

    private final BiPredicate<T, LocalPlayer> reachesClient;

    private PacketDistributor(BiPredicate<T, LocalPlayer> reachesClient) {
        this.reachesClient = reachesClient;
    }

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(() -> reachesClient.test(target.get(), Minecraft.m_91087_().f_91074_));
    }

    public PacketTarget noArg() {
        return with(() -> null);
    }

    public static class PacketTarget {
        private final BooleanSupplier reachesClient;

        PacketTarget(BooleanSupplier reachesClient) {
            this.reachesClient = reachesClient;
        }

        public boolean reachesClient() {
            return reachesClient.getAsBoolean();
        }
    }
}
