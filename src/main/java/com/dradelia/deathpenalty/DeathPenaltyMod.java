/*
 * Mod entry point that wires the death-penalty components together and exposes them through static
 * getters. The constructor hooks the setup listeners to the mod bus, registers this instance on
 * the Forge bus for onServerStarting, and registers the COMMON config. commonSetup builds the
 * components in dependency order, but only when Config.enableMod is true, so every getter except
 * getLogger returns null when the mod is disabled. clientSetup registers the client classes under
 * the same check.
 */
package com.dradelia.deathpenalty;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * 主模组类 - 功能挂机系统
 *
 * 当玩家死亡后，需要等待一定的时间（挂机时间）才能自动重生。
 */
@Mod(DeathPenaltyMod.MODID)
public class DeathPenaltyMod {
    public static final String MODID = "death_penalty";
    /**
     * Created when the class initializes. The other classes take their loggers from getLogger, so
     * they all share this one.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    // 全局组件实例
    private static DeathStateManager deathStateManager;
    private static CountdownController countdownController;
    private static NetworkHandler networkHandler;
    private static RespawnHandler respawnHandler;

    public DeathPenaltyMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();

        // 注册模组生命周期事件
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);

        // 注册事件总线
        MinecraftForge.EVENT_BUS.register(this);

        // 注册配置
        context.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        LOGGER.info("Death Penalty Mod initialized");
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("Death Penalty Mod common setup");

        // 检查模组是否启用
        if (!Config.enableMod) {
            LOGGER.info("Death Penalty Mod is disabled in config");
            return;
        }

        // 初始化核心组件
        deathStateManager = new DeathStateManager();
        // DeathStateManager has to exist first, because CountdownController, DeathEventHandler and
        // RespawnHandler all receive it. CountdownController registers itself on the Forge bus in
        // its constructor.
        countdownController = new CountdownController(deathStateManager);
        // Storing the instance makes getNetworkHandler() non-null, which CountdownController
        // checks before sending packets. NetworkHandler.register() is a separate static call.
        networkHandler = new NetworkHandler();
        NetworkHandler.register();

        // 注册事件处理器
        MinecraftForge.EVENT_BUS.register(new DeathEventHandler(deathStateManager, countdownController));

        // 注册重生处理器
        respawnHandler = new RespawnHandler(deathStateManager);
        // The RespawnHandler reference is kept for getRespawnHandler, while the DeathEventHandler
        // instance registered above is not stored anywhere.
        MinecraftForge.EVENT_BUS.register(respawnHandler);

        LOGGER.info("Death Penalty Mod setup completed. Duration: {} seconds", Config.deathPenaltyDuration);
    }

    private void clientSetup(final FMLClientSetupEvent event) {
        LOGGER.info("Death Penalty Mod client setup");

        if (!Config.enableMod) {
            return;
        }

        // 注册客户端事件处理器
        MinecraftForge.EVENT_BUS.register(CameraController.class);
        // Both registrations pass Class objects, so only the static @SubscribeEvent methods on
        // those classes are subscribed and no instances are created.
        MinecraftForge.EVENT_BUS.register(DeathPenaltyUI.class);
    }

    /**
     * Only logs. It receives the event because the constructor registered this instance on the
     * Forge bus.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        if (Config.enableMod) {
            LOGGER.info("Death Penalty Mod server starting - death penalty duration: {} seconds",
                Config.deathPenaltyDuration);
        }
    }

    // Getter methods for other components
    public static DeathStateManager getDeathStateManager() {
        // Null until commonSetup has run with the mod enabled; the same holds for the getters
        // below, except getLogger.
        return deathStateManager;
    }

    public static CountdownController getCountdownController() {
        return countdownController;
    }

    public static NetworkHandler getNetworkHandler() {
        return networkHandler;
    }

    public static RespawnHandler getRespawnHandler() {
        return respawnHandler;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
