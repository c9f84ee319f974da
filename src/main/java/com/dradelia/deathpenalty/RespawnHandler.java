/*
 * Server-side handler that clears the death-penalty state kept by DeathStateManager when a player
 * respawns or is cloned, and restores health and hunger from Config when those options are
 * enabled. The respawn and clone handlers queue a per-player countdown in a shared map. The
 * end-of-tick handler counts each entry down and applies the settings when it reaches zero.
 * Dimension changes call m_20331_(true) again for players still in the penalty. forceRespawnPlayer
 * skips the queue and applies the settings at once.
 */
package com.dradelia.deathpenalty;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

// 服务端重生处理器 - 处理重生事件和状态重置
public class RespawnHandler {
    
    private static final Logger LOGGER = DeathPenaltyMod.getLogger();
    private final DeathStateManager deathStateManager;
    
    // 待处理的重置健康请求
    private final Map<UUID, Integer> pendingHealthResets = new ConcurrentHashMap<>();
    
    public RespawnHandler(DeathStateManager deathStateManager) {
        this.deathStateManager = deathStateManager;
        MinecraftForge.EVENT_BUS.register(this);
    }
    
    // 每个服务器tick处理待办事项
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server tick events fire in both START and END phases, so checking END makes the
        // countdown advance once per tick.
        if (event.phase != TickEvent.Phase.END || pendingHealthResets.isEmpty()) {
            return;
        }
        
        // 处理待办的健康重置（延迟执行以确保重生完成）
        for (UUID playerId : pendingHealthResets.keySet()) {
            // The map is a ConcurrentHashMap, so put and remove during this keySet loop do not
            // throw ConcurrentModificationException. The null check covers a key removed after the
            // iterator returned it.
            Integer ticks = pendingHealthResets.get(playerId);
            if (ticks == null) continue;
            
            // A queued value of 1 is applied on the second END tick. The first tick turns 1 into
            // 0, and the next tick finds 0 and applies the settings.
            if (ticks > 0) {
                pendingHealthResets.put(playerId, ticks - 1);
            } else {
                // The entry is removed before the player lookup. If the player is offline at that
                // moment, the reset is dropped rather than retried.
                pendingHealthResets.remove(playerId);
                
                MinecraftServer server = event.getServer();
                if (server != null) {
                    ServerPlayer player = server.m_6846_().m_11259_(playerId);
                    if (player != null) {
                        applyRespawnHealth(player);
                        applyRespawnHunger(player);
                    }
                }
            }
        }
    }
    
    // 处理玩家重生事件 - 清理状态并安排健康重置
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        
        UUID playerId = player.m_20148_();
        
        // If any step throws, only the message is logged. Steps after the failing one are skipped,
        // including the config sync.
        try {
            // 卸载重生前的死亡状态
            deathStateManager.removeDeathState(playerId);
            
            // 从死亡惩罚状态中移除玩家
            player.m_20331_(false);
            
            // 安排健康和饥饿重置（启用了应用1 tick后）
            if (Config.enableRespawnHealth || Config.enableRespawnHunger) {
                // If the clone handler already queued this player, this put simply resets the
                // countdown to 1, so the settings are still applied only once.
                pendingHealthResets.put(playerId, 1);
            }
            
            // 同步配置到客户端
            sendConfigSync(player);
            
            LOGGER.info("Player {} respawned - death penalty state cleaned up", 
                player.m_7755_().getString());
            
        } catch (Exception e) {
            LOGGER.error("Error handling player respawn for {}: {}", 
                player.m_7755_().getString(), e.getMessage());
        }
    }
    
    // 处理玩家克隆事件 - 重置死亡惩罚状态
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        
        UUID playerId = player.m_20148_();
        
        // 检查是否是死亡后克隆（重生）
        DeathStateManager.DeathState deathState = deathStateManager.getDeathState(playerId);
        // The clone is re-queued whether or not a penalty was active. The penalty branch only adds
        // endDeathPenalty, m_20331_(false) and a warning.
        if (deathState != null && deathState.isInDeathPenalty()) {
            // 玩家处于死亡惩罚状态时正在被克隆
            LOGGER.warn("Player {} cloned while in death penalty - ending penalty", 
                player.m_7755_().getString());
            
            // 重置其状态
            deathStateManager.endDeathPenalty(playerId);
            player.m_20331_(false);
            
            // 安排应用生存重置
            if (Config.enableRespawnHealth || Config.enableRespawnHunger) {
                pendingHealthResets.put(playerId, 1);
            }
        } else if (Config.enableRespawnHealth || Config.enableRespawnHunger) {
            // 为任何克隆玩家排队健康/饥饿重生
            pendingHealthResets.put(playerId, 1);
        }
    }
    
    // 处理玩家在维度间改变
    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        
        UUID playerId = player.m_20148_();
        DeathStateManager.DeathState deathState = deathStateManager.getDeathState(playerId);
        
        // Nothing happens for players with no state or no active penalty. m_20331_(true) is called
        // only when m_20147_() returns false.
        if (deathState != null && deathState.isInDeathPenalty()) {
            // 玩家在死亡惩罚期间改变维度
            LOGGER.debug("Player {} changed dimension while in death penalty", 
                player.m_7755_().getString());
            
            // 确保他们在新维度保持在死亡惩罚状态
            if (!player.m_20147_()) {
                player.m_20331_(true);
            }
        }
    }
    
    // 应用重生后的健康值设置
    private void applyRespawnHealth(ServerPlayer player) {
        if (!Config.enableRespawnHealth) {
            return;
        }
        
        // Config.respawnHealth is either a percentage of max health ending in "%" or a fixed
        // amount. A parse failure falls back to full health.
        String healthConfig = Config.respawnHealth;
        float maxHealth = player.m_21233_();
        float respawnHealth = maxHealth;
        
        try {
            if (healthConfig.endsWith("%")) {
                // 健康百分比处理
                String percentageStr = healthConfig.substring(0, healthConfig.length() - 1);
                float percentage = Float.parseFloat(percentageStr) / 100.0f;
                // The result has a floor of 1 but no upper cap. With max health 20, "50%" gives
                // 10, "0%" gives 1, and "150%" gives 30.
                respawnHealth = Math.max(1.0f, maxHealth * percentage);
            } else {
                // 固定数值处理
                float fixedHealth = Float.parseFloat(healthConfig);
                // A fixed value is clamped between 1 and max health. With max 20, "30" gives 20
                // and "0" gives 1.
                respawnHealth = Math.max(1.0f, Math.min(fixedHealth, maxHealth));
            }
        } catch (NumberFormatException e) {
            LOGGER.warn("Invalid respawn health config value: {}. Using default full health.", healthConfig);
            respawnHealth = maxHealth;
        }
        
        // 设置健康值
        player.m_21153_(respawnHealth);
        LOGGER.info("Set respawn health for player {}: {}/{}", 
            player.m_7755_().getString(), respawnHealth, maxHealth);
    }
    
    // Apply respawn hunger settings
    private void applyRespawnHunger(ServerPlayer player) {
        if (!Config.enableRespawnHunger) {
            return;
        }
        
        // Set hunger level
        player.m_36324_().m_38705_(Config.respawnHungerLevel);
        
        // Set saturation level
        player.m_36324_().m_38717_((float) Config.respawnSaturationLevel);
        
        LOGGER.info("Set respawn hunger for player {}: {} (saturation: {})", 
            player.m_7755_().getString(), Config.respawnHungerLevel, Config.respawnSaturationLevel);
    }
    
    // Apply respawn health settings
    private void setRespawnHealth(ServerPlayer player) {
        applyRespawnHealth(player);
    }
    
    /**
     * Send configuration sync packet to client
     */
    private void sendConfigSync(ServerPlayer player) {
        // When the mod has no network handler, the sync packet is skipped without error.
        if (DeathPenaltyMod.getNetworkHandler() != null) {
            NetworkHandler.ConfigSyncPacket packet = new NetworkHandler.ConfigSyncPacket();
            NetworkHandler.sendToPlayer(packet, player);
        }
    }
    
    // Force respawn player
    public void forceRespawnPlayer(UUID playerId) {
        // 清理死亡惩罚状态
        deathStateManager.endDeathPenalty(playerId);
        deathStateManager.removeDeathState(playerId);
        
        // 如果玩家在线，强制重生
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                // 取消无敌状态
                player.m_20331_(false);
                
                // 应用重生设置
                if (Config.enableRespawnHealth) {
                    applyRespawnHealth(player);
                }
                if (Config.enableRespawnHunger) {
                    applyRespawnHunger(player);
                }
                
                // 发送客户端状态清理包
                if (DeathPenaltyMod.getNetworkHandler() != null) {
                    NetworkHandler.DeathPenaltyEndPacket packet = 
                        new NetworkHandler.DeathPenaltyEndPacket();
                    NetworkHandler.sendToPlayer(packet, player);
                }
                
                LOGGER.info("Force respawned player {}", playerId);
            }
        }
    }
}
