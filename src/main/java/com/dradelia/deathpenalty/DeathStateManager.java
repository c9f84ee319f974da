/*
 * Keeps one server-side record per player UUID describing a death: where and when it happened, a
 * formatted cause text, the remaining penalty seconds and two flags. createDeathState builds the
 * record and replaces any older one. The update, end and completing methods change a record in
 * place, and only removeDeathState, onPlayerDisconnect and clearAllDeathStates drop records. Cause
 * text combines a randomly picked configured template with a damage-name lookup. Configured names
 * reach that lookup only through updateConfigCache, which runs inside the two-argument
 * shouldApplyDeathPenalty, so that overload must have run before createDeathState for those names
 * to be used.
 */
package com.dradelia.deathpenalty;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.slf4j.Logger;

/**
 * 死亡状态管理器
 * 用于管理玩家的死亡状态和惩罚状态
 */
public class DeathStateManager {
    
    private static final Logger LOGGER = DeathPenaltyMod.getLogger();
    
    /**
     * Keyed by player UUID, with at most one DeathState per player.
     */
    private final Map<UUID, DeathState> playerDeathStates = new ConcurrentHashMap<>();
    /**
     * Maps source id to display name, filled from Config.damageTypeNames with & already turned
     * into §.
     */
    private final Map<String, String> damageTypeCache = new ConcurrentHashMap<>();
    
    /**
     * 死亡状态类，存储玩家死亡的详细信息
     */
    public static class DeathState {
        private final UUID playerId;
        private final BlockPos deathPosition;
        /**
         * Wall-clock milliseconds taken when the object is constructed.
         */
        private final long deathTime;
        private final String deathCause;
        /**
         * Seconds left. It starts at Config.deathPenaltyDuration and changes only through
         * setRemainingTime.
         */
        private int remainingTime;
        private boolean isInDeathPenalty;
        private boolean isCompletingPenalty; // 标记玩家是否正在完成死亡惩罚
        
        public DeathState(UUID playerId, BlockPos deathPosition, String deathCause, int initialPenaltyTime) {
            this.playerId = playerId;
            this.deathPosition = deathPosition;
            this.deathTime = System.currentTimeMillis();
            this.deathCause = deathCause;
            this.remainingTime = initialPenaltyTime;
            // A fresh state starts inside the penalty and not yet completing.
            this.isInDeathPenalty = true;
            this.isCompletingPenalty = false;
        }
        
        public UUID getPlayerId() {
            return playerId;
        }
        
        public BlockPos getDeathPosition() {
            return deathPosition;
        }
        
        public long getDeathTime() {
            return deathTime;
        }
        
        public String getDeathCause() {
            return deathCause;
        }
        
        public int getRemainingTime() {
            return remainingTime;
        }
        
        public boolean isInDeathPenalty() {
            return isInDeathPenalty;
        }
        
        public boolean isCompletingPenalty() {
            return isCompletingPenalty;
        }
        
        public void setRemainingTime(int remainingTime) {
            this.remainingTime = remainingTime;
        }
        
        public void setInDeathPenalty(boolean inDeathPenalty) {
            this.isInDeathPenalty = inDeathPenalty;
        }
        
        public void setCompletingPenalty(boolean completingPenalty) {
            this.isCompletingPenalty = completingPenalty;
        }
    }
    
    /**
     * 创建玩家死亡状态
     * @param player 服务器玩家
     * @param damageSource 伤害来源
     * @return 死亡状态对象
     */
    public DeathState createDeathState(ServerPlayer player, DamageSource damageSource) {
        UUID playerId = player.m_20148_();
        BlockPos deathPosition = player.m_20183_();
        
        // 获取死亡原因
        String deathCause = getDeathCauseString(damageSource);
        
        // 如果已有死亡状态，先移除
        removeDeathState(playerId);
        
        // 创建新的死亡状态
        DeathState deathState = new DeathState(
                playerId, 
                deathPosition, 
                deathCause, 
                Config.deathPenaltyDuration
        );
        
        // After the removal above, this put stores the new state, so a second death discards the
        // first record along with its counter and flags.
        playerDeathStates.put(playerId, deathState);
        
        if (Config.debugMode) {
            LOGGER.info("Created death state for player {} at position {} with cause: {}", 
                    player.m_7755_().getString(), deathPosition, deathCause);
        }
        
        return deathState;
    }
    
    /**
     * 获取玩家死亡状态
     * @param playerId 玩家ID
     * @return 死亡状态，如果不存在则返回null
     */
    public DeathState getDeathState(UUID playerId) {
        return playerDeathStates.get(playerId);
    }
    
    /**
     * 检查玩家是否处于死亡惩罚状态
     * @param playerId 玩家ID
     * @return 是否处于死亡惩罚状态
     */
    public boolean isPlayerInDeathPenalty(UUID playerId) {
        DeathState state = playerDeathStates.get(playerId);
        // A missing entry counts as not in penalty, and so does an entry kept after
        // endDeathPenalty.
        return state != null && state.isInDeathPenalty();
    }
    
    /**
     * 更新玩家剩余惩罚时间
     * @param playerId 玩家ID
     * @param remainingTime 剩余时间（秒）
     * @return 如果惩罚时间结束返回true，否则返回false
     */
    public boolean updateRemainingTime(UUID playerId, int remainingTime) {
        DeathState state = playerDeathStates.get(playerId);
        // Unknown players and already-ended states are ignored, so a late timer tick cannot
        // restart a penalty.
        if (state != null && state.isInDeathPenalty()) {
            state.setRemainingTime(remainingTime);
            
            // 如果惩罚时间结束，结束死亡惩罚状态
            if (remainingTime <= 0) {
                endDeathPenalty(playerId);
                return true;
            }
        }
        return false;
    }
    
    /**
     * 结束玩家的死亡惩罚状态
     * @param playerId 玩家ID
     */
    public void endDeathPenalty(UUID playerId) {
        DeathState state = playerDeathStates.get(playerId);
        if (state != null) {
            // Only the flag changes. The entry stays in the map with its cause and position until
            // removeDeathState.
            state.setInDeathPenalty(false);
            if (Config.debugMode) {
                LOGGER.info("Death penalty ended for player {}", playerId);
            }
        }
    }
    
    /**
     * 标记玩家为正在完成死亡惩罚状态
     * @param playerId 玩家ID
     */
    public void setCompletingPenalty(UUID playerId) {
        DeathState state = playerDeathStates.get(playerId);
        if (state != null) {
            // This manager only ever sets the mark to true. The mark disappears only when the
            // state is removed or replaced, and while it is set the two-argument
            // shouldApplyDeathPenalty returns false.
            state.setCompletingPenalty(true);
            if (Config.debugMode) {
                LOGGER.info("Marked player {} as completing death penalty", playerId);
            }
        }
    }
    
    /**
     * 检查玩家是否正在完成死亡惩罚
     * @param playerId 玩家ID
     * @return 是否正在完成死亡惩罚
     */
    public boolean isPlayerCompletingPenalty(UUID playerId) {
        DeathState state = playerDeathStates.get(playerId);
        return state != null && state.isCompletingPenalty();
    }
    
    /**
     * 移除玩家死亡状态
     * @param playerId 玩家ID
     */
    public void removeDeathState(UUID playerId) {
        // Logs only when an entry was actually removed and debug mode is on.
        DeathState removed = playerDeathStates.remove(playerId);
        if (removed != null && Config.debugMode) {
            LOGGER.info("Removed death state for player {}", playerId);
        }
    }
    
    /**
     * 获取所有玩家死亡状态
     * @return 死亡状态映射
     */
    public Map<UUID, DeathState> getAllDeathStates() {
        // Returns a snapshot map. Adding or removing entries in it does not touch the manager, but
        // its DeathState values are the same objects the manager holds.
        return new ConcurrentHashMap<>(playerDeathStates);
    }
    
    /**
     * 清除所有死亡状态
     */
    public void clearAllDeathStates() {
        // The size is read before clearing. It is logged only when non-zero, whether or not debug
        // mode is on.
        int count = playerDeathStates.size();
        playerDeathStates.clear();
        if (count > 0) {
            LOGGER.info("Cleared {} death states", count);
        }
    }
    
    /**
     * 处理玩家断开连接，移除其死亡状态
     * @param playerId 玩家ID
     */
    public void onPlayerDisconnect(UUID playerId) {
        removeDeathState(playerId);
    }
    
    /**
     * 更新配置缓存
     */
    private void updateConfigCache() {
        // 缓存为空时，从配置加载伤害类型名称
        if (damageTypeCache.isEmpty() && Config.damageTypeNames != null) {
            // Each entry is split at the first '=', so "fall=&cFell=down" gives key "fall" and
            // value "§cFell=down". Entries without '=' are skipped, and a repeated key keeps the
            // later value.
            for (String mapping : Config.damageTypeNames) {
                String[] parts = mapping.split("=", 2);
                if (parts.length == 2) {
                    // Loading happens only while the cache is empty, so later edits to
                    // damageTypeNames are not picked up once any entry is stored.
                    damageTypeCache.put(parts[0].trim(), parts[1].trim().replace("&", "§"));
                }
            }
        }
    }
    
    /**
     * 获取伤害源的死亡原因字符串
     * @param damageSource 伤害来源
     * @return 死亡原因字符串
     */
    private String getDeathCauseString(DamageSource damageSource) {
        if (damageSource == null) {
            // A null source returns before any template is chosen, so configured templates do not
            // apply to it.
            return "Unknown cause";
        }
        
        String source = damageSource.m_19385_();
        String player = "";
        
        // With no entity behind the damage, %player% becomes an empty string.
        if (damageSource.m_7639_() != null) {
            player = damageSource.m_7639_().m_7755_().getString();
        }
        
        // 从缓存中获取伤害类型名称
        String damageTypeName = damageTypeCache.getOrDefault(source, getDefaultDamageName(source));
        
        // 随机选择死亡消息模板
        String template = "Cause: %cause%";
        // A null or empty template list keeps the built-in template above.
        if (Config.deathMessageTemplates != null && !Config.deathMessageTemplates.isEmpty()) {
            // Math.random() is below 1, so the index stays within 0 to size-1. With three
            // templates and a random value of 0.7, the index is 2.
            int index = (int) (Math.random() * Config.deathMessageTemplates.size());
            // The & to § swap runs on the template before the placeholders are filled, so an &
            // inside the player name is left unchanged.
            template = Config.deathMessageTemplates.get(index);
        }
        
        // 处理颜色代码并替换变量
        // Source ids that are neither cached nor in the default switch appear unchanged as the
        // cause.
        return template
                .replace("&", "§")
                .replace("%cause%", damageTypeName)
                .replace("%player%", player);
    }
    
    /**
     * 获取默认的伤害类型名称
     * @param source 伤害类型ID
     * @return 伤害类型名称
     */
    private String getDefaultDamageName(String source) {
        // Built-in names cover twelve source ids. They are used only when the cache has no entry
        // for the id.
        switch (source) {
            case "fall": return "Fall damage";
            case "lava": return "Lava";
            case "fire": return "Fire";
            case "drowning": return "Drowning";
            case "mob": return "Monster attack";
            case "player": return "Player attack";
            case "explosion": return "Explosion";
            case "magic": return "Magic";
            case "wither": return "Wither effect";
            case "starve": return "Starvation";
            case "cactus": return "Cactus";
            case "outOfWorld": return "Void";
            default: return source;
        }
    }
    
    /**
     * 检查是否需要应用死亡惩罚（考虑void伤害特殊处理）
     * @param damageSource 伤害来源
     * @return 是否需要应用死亡惩罚
     */
    public boolean shouldApplyDeathPenalty(DamageSource damageSource) {
        // Unlike the two-argument overload, this one neither loads the name cache nor checks the
        // completing mark.
        if (!Config.enableMod) {
            return false;
        }
        
        // 特殊处理void伤害
        if (damageSource != null && "outOfWorld".equals(damageSource.m_19385_())) {
            // Void deaths return the allowRespawnInVoid setting. Every other source, null
            // included, returns true while the mod is enabled.
            return Config.allowRespawnInVoid;
        }
        
        return true;
    }
    
    /**
     * 检查是否应该应用死亡惩罚
     * @param player 玩家
     * @param damageSource 伤害来源
     * @return 是否应用惩罚
     */
    public boolean shouldApplyDeathPenalty(ServerPlayer player, DamageSource damageSource) {
        // 如果模组未启用，不应用惩罚
        if (!Config.enableMod) {
            return false;
        }
        
        // 更新配置缓存
        updateConfigCache();
        
        // 如果玩家已经在完成死亡惩罚，不再应用
        if (isPlayerCompletingPenalty(player.m_20148_())) {
            // A player already marked as completing a penalty is not given another one.
            return false;
        }
        
        // 检查伤害来源
        if (damageSource != null) {
            // 如果是虚空伤害且不允许在虚空渡过死亡惩罚，不应用
            if ("outOfWorld".equals(damageSource.m_19385_())) {
                // Same void rule as the one-argument overload, checked only after the completing
                // mark.
                return Config.allowRespawnInVoid;
            }
        }
        
        // 默认情况下应用死亡惩罚
        return true;
    }
}
