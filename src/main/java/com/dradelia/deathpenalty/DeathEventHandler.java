/*
 * Forge event listeners that turn a qualifying player death into a timed penalty and block the
 * player's actions while it runs. onPlayerDeath asks DeathStateManager whether the penalty
 * applies, creates the death state, starts the CountdownController countdown and cancels the
 * death. The block, item, entity and attack handlers then cancel actions for any player that
 * DeathStateManager reports as in penalty. The login, logout and respawn handlers clear the death
 * state and the countdown entry. DeathPenaltyMod registers the instance on the Forge bus; its
 * constructor does not.
 */
package com.dradelia.deathpenalty;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

/**
 * 死亡事件处理器
 */
public class DeathEventHandler {
    private static final Logger LOGGER = DeathPenaltyMod.getLogger();

    private final DeathStateManager deathStateManager;
    private final CountdownController countdownController;

    public DeathEventHandler(DeathStateManager deathStateManager, CountdownController countdownController) {
        this.deathStateManager = deathStateManager;
        this.countdownController = countdownController;
    }

    /**
     * 处理玩家死亡事件
     */
    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // 检查是否应该应用死亡惩罚
        if (!deathStateManager.shouldApplyDeathPenalty(player, event.getSource())) {
            if (Config.debugMode) {
                LOGGER.info("Death penalty not applied for player {} due to death cause or player state",
                    player.m_7755_().getString());
            }
            return;
        }

        // The countdown starts before the event is canceled. If anything throws, the catch block
        // leaves the event uncanceled, so vanilla death handling goes ahead.
        try {
            // 创建死亡状态
            DeathStateManager.DeathState deathState = deathStateManager.createDeathState(player, event.getSource());

            // 开始倒计时
            countdownController.startCountdown(player, deathState);

            // 取消原版死亡处理（防止显示死亡界面和触发重生逻辑）
            event.setCanceled(true);

            // 手动设置玩家为濒死状态
            player.m_21153_(0.1f); // 设置极低生命值显示为濒死状态
            // This flag is cleared again by handleCountdownComplete, forceEndCountdown, and the
            // login and respawn handlers below.
            player.m_20331_(true); // 设置无敌状态

            // Logs the configured duration, which the countdown reads every tick, not the
            // DeathState's own remaining time.
            LOGGER.info("Death penalty initiated for player {} - Duration: {} seconds",
                player.m_7755_().getString(), Config.deathPenaltyDuration);

        } catch (Exception e) {
            LOGGER.error("Error handling player death for {}: {}",
                player.m_7755_().getString(), e.getMessage());
            // 如果出错，取消我们的取消事件
            event.setCanceled(false);
        }
    }

    /**
     * 处理方块破坏事件
     */
    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Each guard below looks up the player by UUID in DeathStateManager and cancels the event
        // while a penalty is active. Events from players that are not ServerPlayer pass through
        // untouched.
        if (event.getPlayer() instanceof ServerPlayer player) {
            if (deathStateManager.isPlayerInDeathPenalty(player.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * 处理方块放置事件
     */
    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (deathStateManager.isPlayerInDeathPenalty(player.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * 处理方块交互事件 - 左键
     */
    @SubscribeEvent
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (deathStateManager.isPlayerInDeathPenalty(player.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * 处理方块交互事件 - 右键
     */
    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (deathStateManager.isPlayerInDeathPenalty(player.m_20148_())) {
                event.setCanceled(true);
                event.setUseBlock(Event.Result.DENY);
                event.setUseItem(Event.Result.DENY);
            }
        }
    }

    /**
     * 处理物品使用事件 - 右键空气
     */
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (deathStateManager.isPlayerInDeathPenalty(player.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * 处理实体交互事件
     */
    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (deathStateManager.isPlayerInDeathPenalty(player.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * 处理攻击事件
     */
    @SubscribeEvent
    public void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (deathStateManager.isPlayerInDeathPenalty(player.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * 处理玩家登出事件
     */
    @SubscribeEvent
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Neither call changes the player's visibility or the flag set at death; onPlayerLoggedIn
        // clears that flag on the next login.
        if (event.getEntity() instanceof ServerPlayer player) {
            // 清理玩家的死亡状态数据
            deathStateManager.onPlayerDisconnect(player.m_20148_());

            // 停止倒计时
            countdownController.stopCountdown(player.m_20148_());

            if (Config.debugMode) {
                LOGGER.info("Cleaned up death state for disconnected player: {}",
                    player.m_7755_().getString());
            }
        }
    }

    /**
     * 处理玩家登录事件
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Repeats the logout cleanup in case any state remained, and clears the flag set at death,
        // which the logout path leaves on the player.
        if (event.getEntity() instanceof ServerPlayer player) {
            // 确保玩家登录时没有残留的死亡状态
            deathStateManager.removeDeathState(player.m_20148_());
            countdownController.stopCountdown(player.m_20148_());

            // 取消无敌状态
            player.m_20331_(false);

            if (Config.debugMode) {
                LOGGER.info("Player logged in: {} - ensured clean death state",
                    player.m_7755_().getString());
            }
        }
    }

    /**
     * 处理玩家重生事件 - 清理死亡惩罚期间重生的玩家状态
     */
    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Acts only on players still marked as in penalty. Removing the countdown entry here
            // also takes it out of the tick loop.
            if (deathStateManager.isPlayerInDeathPenalty(player.m_20148_())) {
                LOGGER.warn("Player {} respawned while in death penalty - cleaning up state",
                    player.m_7755_().getString());

                // 清理状态防止问题
                deathStateManager.removeDeathState(player.m_20148_());
                countdownController.stopCountdown(player.m_20148_());
                player.m_20331_(false);
            }
        }
    }
}
