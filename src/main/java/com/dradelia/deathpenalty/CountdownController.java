/*
 * Runs a per-player death-penalty countdown on the server tick and ends it by reviving the player
 * in place instead of using the vanilla respawn. startCountdown stores a CountdownState in a
 * concurrent map keyed by player UUID, hides the player and sends a start packet. onServerTick
 * then advances each entry once per tick and pushes the remaining seconds to DeathStateManager and
 * the client. It drops an entry when the player is offline, when the death state has ended
 * elsewhere, or when time runs out. On expiry, handleCountdownComplete moves the player to a
 * respawn point, resets health, hunger and other status, and clears the death state.
 */
package com.dradelia.deathpenalty;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * 倒计时控制器 - 处理死亡惩罚的倒计时逻辑
 */
public class CountdownController {
    private static final Logger LOGGER = DeathPenaltyMod.getLogger();

    private final DeathStateManager deathStateManager;
    /**
     * Holds at most one entry per player. A ConcurrentHashMap lets stopCountdown and
     * forceEndCountdown remove entries while onServerTick walks the map with removeIf, without a
     * ConcurrentModificationException.
     */
    private final Map<UUID, CountdownState> activeCountdowns = new ConcurrentHashMap<>();

    // 游戏刻率常量 - Minecraft标准：每秒20个游戏刻
    private static final int TICKS_PER_SECOND = 20;

    /**
     * Mutable bookkeeping for one countdown. tickCounter drives the remaining time, and
     * lastSentTime limits how often client updates are sent.
     */
    private static class CountdownState {
        private final UUID playerId;
        private final long startTime;
        /**
         * Counts END-phase server ticks since the countdown began; onServerTick divides it by
         * TICKS_PER_SECOND to get elapsed seconds.
         */
        private int tickCounter;
        private int lastSentTime;
        private boolean wasInvisible; // 记录死亡前的隐身状态

        public CountdownState(UUID playerId) {
            this.playerId = playerId;
            this.startTime = System.currentTimeMillis();
            this.tickCounter = 0;
            // Math.max keeps every remaining time at 0 or more, so -1 never matches one and the
            // first tick always sends an update.
            this.lastSentTime = -1;
            // Only a starting value: makePlayerInvisibleDuringDeathPenalty overwrites it right
            // after construction with the player's current state.
            this.wasInvisible = false;
        }

        // Getters
        public UUID getPlayerId() { return playerId; }
        public long getStartTime() { return startTime; }
        public int getTickCounter() { return tickCounter; }
        public void incrementTick() { tickCounter++; }
        public int getLastSentTime() { return lastSentTime; }
        public void setLastSentTime(int time) { this.lastSentTime = time; }
        public boolean getWasInvisible() { return wasInvisible; }
        public void setWasInvisible(boolean wasInvisible) { this.wasInvisible = wasInvisible; }
    }

    public CountdownController(DeathStateManager deathStateManager) {
        this.deathStateManager = deathStateManager;
        // Self-registers on the Forge bus, so onServerTick starts receiving ticks as soon as the
        // controller is constructed.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * 开始玩家的死亡惩罚倒计时
     */
    public void startCountdown(ServerPlayer player, DeathStateManager.DeathState deathState) {
        UUID playerId = player.m_20148_();

        // 如果已经有倒计时，先停止
        CountdownState running = activeCountdowns.get(playerId);
        // The old entry is read before stopCountdown removes it, because its wasInvisible value is
        // needed below. The new entry starts tickCounter at zero, so a restart runs the full
        // configured duration again.
        stopCountdown(playerId);

        CountdownState countdownState = new CountdownState(playerId);
        activeCountdowns.put(playerId, countdownState);

        // 让玩家在死亡惩罚期间隐身但保持登录
        makePlayerInvisibleDuringDeathPenalty(player, countdownState);
        if (running != null) {
            // The player is already invisible from the running penalty; keep what was recorded
            // before it.
            countdownState.setWasInvisible(running.getWasInvisible());
        }

        // 向客户端发送死亡惩罚开始信息
        sendDeathPenaltyStart(player, deathState);

        if (Config.debugMode) {
            LOGGER.info("Started countdown for player {} - Duration: {} seconds",
                player.m_7755_().getString(), deathState.getRemainingTime());
        }
    }

    /**
     * 停止玩家的倒计时
     */
    public void stopCountdown(UUID playerId) {
        CountdownState removed = activeCountdowns.remove(playerId);
        if (removed != null && Config.debugMode) {
            LOGGER.info("Stopped countdown for player {}", playerId);
        }
    }

    /**
     * 处理服务器刻事件
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // 只在服务器刻结束时处理
        if (event.phase != TickEvent.Phase.END) return;

        // Skips the removeIf pass entirely when no player has a countdown.
        if (activeCountdowns.isEmpty()) return;

        MinecraftServer server = event.getServer();

        // 处理所有活跃的倒计时
        activeCountdowns.entrySet().removeIf(entry -> {
            // Returning true from this lambda removes the entry from the map. Every branch that
            // finishes a countdown returns true; only a countdown that is still running returns
            // false.
            UUID playerId = entry.getKey();
            CountdownState countdownState = entry.getValue();

            // Null means the UUID is not among the online players. Visibility is not restored in
            // that branch, because there is no player object to change.
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player == null) {
                // 玩家已离线，清理状态
                deathStateManager.removeDeathState(playerId);
                return true; // 移除这个条目
            }

            DeathStateManager.DeathState deathState = deathStateManager.getDeathState(playerId);
            // Covers states ended elsewhere, such as a forced end or cleanup on respawn. Only
            // visibility is restored and the client told; completion handling is skipped.
            if (deathState == null || !deathState.isInDeathPenalty()) {
                // 死亡状态已清除或惩罚结束
                restorePlayerVisibility(player, countdownState);
                sendDeathPenaltyEnd(player);
                return true; // 移除这个条目
            }

            // 更新计数器
            countdownState.incrementTick();
            // Integer division, so the value changes only every 20 ticks: a tickCounter of 45
            // gives 2 elapsed seconds.
            int elapsedSeconds = countdownState.getTickCounter() / TICKS_PER_SECOND;
            // Read from Config on every tick, not from the DeathState, so changing the configured
            // duration affects countdowns already running. Example: duration 30 and tickCounter 45
            // give 28 remaining; at tickCounter 600 the remaining time reaches 0.
            int totalDuration = Config.deathPenaltyDuration;
            int remainingTime = Math.max(0, totalDuration - elapsedSeconds);

            // 更新死亡状态
            boolean penaltyEnded = deathStateManager.updateRemainingTime(playerId, remainingTime);

            // 每秒发送一次更新给客户端
            if (remainingTime != countdownState.getLastSentTime()) {
                sendCountdownUpdate(player, remainingTime);
                countdownState.setLastSentTime(remainingTime);
            }

            // Ends when either DeathStateManager reports the penalty finished or the computed time
            // reaches zero. A configured duration of 0 or less completes on the first tick.
            if (penaltyEnded || remainingTime <= 0) {
                // 死亡惩罚时间到了
                restorePlayerVisibility(player, countdownState);
                handleCountdownComplete(player, deathState);
                return true; // 移除这个条目
            }

            return false; // 继续倒计时
        });
    }

    /**
     * 让玩家在死亡惩罚期间隐身但保持登录
     */
    private void makePlayerInvisibleDuringDeathPenalty(ServerPlayer player, CountdownState countdownState) {
        // 记录原始隐身状态
        countdownState.setWasInvisible(player.m_20145_());

        // 设置玩家为隐身状态
        player.m_6842_(true);

        // 禁用碰撞，让其他实体可以穿过玩家
        player.f_19794_ = true; // noPhysics = true，禁用碰撞

        if (Config.debugMode) {
            LOGGER.info("Made player {} invisible and removed collision during death penalty",
                       player.m_7755_().getString());
        }
    }

    /**
     * 恢复玩家的可见性和碰撞
     */
    private void restorePlayerVisibility(ServerPlayer player, CountdownState countdownState) {
        // 如果原来不是隐身的，恢复可见性
        if (!countdownState.getWasInvisible()) {
            // Un-hides only a player who was visible before the penalty. handleCountdownComplete
            // later forces visibility anyway when it succeeds.
            player.m_6842_(false);
        }

        // 恢复碰撞
        player.f_19794_ = false;

        if (Config.debugMode) {
            LOGGER.info("Restored visibility and collision for player {}", player.m_7755_().getString());
        }
    }

    /**
     * 处理倒计时完成 - 实现跳过死亡界面的直接重生
     */
    private void handleCountdownComplete(ServerPlayer player, DeathStateManager.DeathState deathState) {
        try {
            // setCompletingPenalty is called before any change to the player, so DeathStateManager
            // already knows about this revive when the teleport and the status resets below
            // happen.
            UUID playerId = player.m_20148_();

            // 设置完成惩罚状态，防止走死亡重生流程
            deathStateManager.setCompletingPenalty(playerId);

            // 发送死亡惩罚结束信息给客户端
            sendDeathPenaltyEnd(player);

            // 取消无敌状态
            player.m_20331_(false);

            // 获取重生位置
            BlockPos respawnPos = player.m_8961_();
            float respawnAngle = player.m_8962_();
            boolean forced = player.m_8964_();

            // 确定重生维度
            ServerLevel respawnLevel = player.f_8924_.m_129880_(player.m_8963_());
            // If the stored respawn dimension cannot be resolved, the level returned by m_129783_
            // is used instead.
            if (respawnLevel == null) {
                respawnLevel = player.f_8924_.m_129783_(); // 默认主世界
            }

            // 计算精确的重生位置
            Vec3 targetPos = null;
            // A null respawn position skips the search. The search returns an Optional, which
            // becomes null when no usable spot is found, so both cases fall through to the world
            // spawn below.
            if (respawnPos != null) {
                // 尝试找到有效的重生位置
                targetPos = Player.m_36130_(respawnLevel, respawnPos, respawnAngle, forced, true).orElse(null);
            }

            // 如果没有有效的重生位置，使用世界重生点
            if (targetPos == null) {
                // The level is reset as well, so a failed search in any dimension lands at the
                // spawn of the m_129783_ level. Adding 0.5 to x and z centres the player on the
                // block: spawn block (10, 64, -3) gives (10.5, 64, -2.5).
                respawnLevel = player.f_8924_.m_129783_();
                BlockPos worldSpawn = respawnLevel.m_220360_();
                targetPos = new Vec3(worldSpawn.m_123341_() + 0.5, worldSpawn.m_123342_(), worldSpawn.m_123343_() + 0.5);
            }

            // 传送玩家到重生位置
            player.m_8999_(respawnLevel, targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, respawnAngle, 0.0F);

            // 手动应用重生健康（无论是否启用都要执行）
            applyRespawnHealthManually(player);

            // 手动应用重生饥饿（无论是否启用都要执行）
            applyRespawnHungerManually(player);

            // 如果禁用重生饥饿，确保饥饿值充足
            if (!Config.enableRespawnHunger) {
                // applyRespawnHungerManually leaves hunger untouched when the feature is off, so
                // these two lines supply fixed values instead. When the feature is on, this block
                // is skipped and the configured values stand.
                player.m_36324_().m_38705_(20); // 满饥饿值
                player.m_36324_().m_38717_(5.0F); // 标准饱和度
            }

            // 清除所有药水效果
            player.m_21219_();

            // 重置其他状态
            player.m_20301_(player.m_6062_()); // 重置空气值
            player.m_7311_(0); // 重置着火时间
            // Unconditional, unlike restorePlayerVisibility, so a player who was invisible before
            // dying also ends up visible after a successful revive.
            player.m_6842_(false); // 确保不是隐身状态
            player.f_19794_ = false; // 恢复碰撞

            // The death state is removed only after every step above has succeeded; an exception
            // jumps straight to the catch block.
            LOGGER.info("Player {} revived directly (skipped death screen)", player.m_7755_().getString());

            // 清理死亡状态
            deathStateManager.removeDeathState(playerId);

        } catch (Exception e) {
            // Only the exception message is logged. The player is not moved, healed or fed here;
            // only the flags and the death state are reset.
            LOGGER.error("Error completing death penalty for player {}: {}",
                        player.m_7755_().getString(), e.getMessage());
            // 如果出现错误，至少要清理状态
            player.m_20331_(false);
            player.m_6842_(false); // 确保不是隐身状态
            player.f_19794_ = false; // 恢复碰撞
            deathStateManager.removeDeathState(player.m_20148_());
        }
    }

    /**
     * 手动应用重生时的生命值（用于跳过死亡界面的情况）
     */
    private void applyRespawnHealthManually(ServerPlayer player) {
        // 如果完全禁用重生健康控制，直接设置为满血
        if (!Config.enableRespawnHealth) {
            // Sets the health value even when control is off, so the 0.1 health set at death does
            // not carry over.
            player.m_21153_(player.m_21233_());
            return;
        }

        String healthConfig = Config.respawnHealth;
        float maxHealth = player.m_21233_();
        float respawnHealth = maxHealth; // 默认满血

        try {
            // Percentage mode: "50%" with a maximum of 20 gives 10, and "2%" gives 0.4, which is
            // raised to 1. There is no upper clamp, so "150%" gives 30.
            if (healthConfig.endsWith("%")) {
                // 百分比模式
                String percentageStr = healthConfig.substring(0, healthConfig.length() - 1);
                float healthPercentage = Float.parseFloat(percentageStr) / 100.0f;
                respawnHealth = Math.max(1.0f, maxHealth * healthPercentage);
            } else {
                // 固定值模式
                float fixedHealth = Float.parseFloat(healthConfig);
                // Fixed mode clamps the value between 1 and the maximum: "6" gives 6, "40" with a
                // maximum of 20 gives 20, and "0" gives 1.
                respawnHealth = Math.max(1.0f, Math.min(fixedHealth, maxHealth));
            }
        } catch (NumberFormatException e) {
            // 配置错误时使用满血
            respawnHealth = maxHealth;
        }

        player.m_21153_(respawnHealth);
    }

    /**
     * 手动应用重生时的饥饿值
     */
    private void applyRespawnHungerManually(ServerPlayer player) {
        if (!Config.enableRespawnHunger) {
            return; // 不改变饥饿值
        }

        // 设置饥饿值
        player.m_36324_().m_38705_(Config.respawnHungerLevel);
        // 设置饱和度
        player.m_36324_().m_38717_((float) Config.respawnSaturationLevel);
    }

    /**
     * 向客户端发送死亡惩罚开始信息
     */
    private void sendDeathPenaltyStart(ServerPlayer player, DeathStateManager.DeathState deathState) {
        // getNetworkHandler() stays null when commonSetup returned early because the mod is
        // disabled. The packet itself goes through the static NetworkHandler.sendToPlayer, so the
        // instance serves only as this check, as in the two send methods below.
        if (DeathPenaltyMod.getNetworkHandler() != null) {
            NetworkHandler.DeathPenaltyStartPacket packet = new NetworkHandler.DeathPenaltyStartPacket(
                deathState.getRemainingTime(),
                deathState.getDeathPosition(),
                deathState.getDeathCause()
            );

            NetworkHandler.sendToPlayer(packet, player);
        }
    }

    /**
     * 向客户端发送倒计时更新
     */
    private void sendCountdownUpdate(ServerPlayer player, int remainingTime) {
        if (DeathPenaltyMod.getNetworkHandler() != null) {
            NetworkHandler.DeathPenaltyUpdatePacket packet = new NetworkHandler.DeathPenaltyUpdatePacket(remainingTime);
            NetworkHandler.sendToPlayer(packet, player);
        }
    }

    /**
     * 向客户端发送死亡惩罚结束信息
     */
    private void sendDeathPenaltyEnd(ServerPlayer player) {
        if (DeathPenaltyMod.getNetworkHandler() != null) {
            NetworkHandler.DeathPenaltyEndPacket packet = new NetworkHandler.DeathPenaltyEndPacket();
            NetworkHandler.sendToPlayer(packet, player);
        }
    }

    /**
     * 获取当前活跃的倒计时数量
     */
    public int getActiveCountdownCount() {
        // Also counts entries whose death state has already ended; those entries are dropped on
        // the next tick.
        return activeCountdowns.size();
    }

    /**
     * 强制结束玩家的死亡惩罚
     */
    public void forceEndCountdown(UUID playerId) {
        // 在停止倒计时前取出状态，以便之后恢复可见性
        CountdownState countdownState = activeCountdowns.get(playerId);
        stopCountdown(playerId);
        // Ends the penalty in DeathStateManager even when no countdown entry existed.
        deathStateManager.endDeathPenalty(playerId);

        // 如果玩家在线，恢复正常状态
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server or an offline player, only the state changes above take effect.
        if (server != null) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                player.m_20331_(false); // 取消无敌状态

                // 恢复可见性和碰撞
                if (countdownState != null) {
                    // Runs only when a countdown entry existed, because wasInvisible comes from
                    // it. Otherwise visibility and collision are left as they are, though the end
                    // packet below is still sent.
                    restorePlayerVisibility(player, countdownState);
                }

                sendDeathPenaltyEnd(player);
            }
        }

        LOGGER.info("Force ended death penalty for player {}", playerId);
    }
}
