/*
 * Declares the mod's settings with a ForgeConfigSpec builder and mirrors each value into a public
 * static field for direct reads elsewhere. Field initializers and static blocks run in source
 * order, so the push and pop calls between them place the later values into the deathMessages,
 * respawnHealth, ui and debug sections, while the first four values stay at the top level. SPEC is
 * built once every value is defined. onLoad, reached through the mod event bus, copies the current
 * values into the static fields; until it runs, those fields hold Java defaults such as false, 0
 * and null.
 */
package com.dradelia.deathpenalty;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * ModConfigEvent is posted on the mod event bus, so onLoad is only called if this class is
 * registered on that bus.
 */
@Mod.EventBusSubscriber(modid = DeathPenaltyMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class Config
{
    /**
     * Every define call below appends to the section most recently pushed on this builder. Moving
     * a field above or below a static block therefore moves its key into another section.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.BooleanValue ENABLE_MOD = BUILDER
            .comment("Whether to enable the death penalty mechanism", "是否启用死亡惩罚机制")
            .define("enableMod", true);
            
    private static final ForgeConfigSpec.IntValue DEATH_PENALTY_DURATION = BUILDER
            .comment("Death penalty countdown duration in seconds", "死亡惩罚倒计时持续时间（秒）")
            .defineInRange("deathPenaltyDuration", 10, 1, 300);
    
    private static final ForgeConfigSpec.BooleanValue SHOW_DEATH_CAUSE = BUILDER
            .comment("Whether to show death cause in the UI", "是否在 UI 中显示死亡原因")
            .define("showDeathCause", true);
    
    private static final ForgeConfigSpec.BooleanValue ALLOW_RESPAWN_IN_VOID = BUILDER
            .comment("Whether to apply death penalty when dying in void", "掉入虚空死亡时是否应用死亡惩罚")
            .define("allowRespawnInVoid", false);
    
    static {
        // 死亡惩罚消息相关的配置
        BUILDER.comment("Custom Death Message Settings", "自定义死亡信息设置").push("deathMessages");
    }
        
    /**
     * The validator accepts any String element, so an entry without '=', such as "fall", passes
     * the spec unchanged. The default list holds one entry for each of the twelve types named in
     * the comment.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DAMAGE_TYPE_NAMES = BUILDER
            .comment("Display names for damage types. Used as replacement for %cause% placeholder.", 
                    "Format: 'damageType=DisplayName'", 
                    "Example: \"fall=&bFalling\"",
                    "Available types: fall, lava, fire, drowning, mob, player, explosion, magic, wither, starve, cactus, outOfWorld",
                    "伤害类型的显示名称。用作 %cause% 占位符的替换文本。",
                    "格式: '伤害类型=显示名称'",
                    "示例: \"fall=&b高处坠落\"",
                    "可用类型: fall(摔落), lava(岩浆), fire(火焰), drowning(溺水), mob(怪物), player(玩家), explosion(爆炸), magic(魔法), wither(凋零), starve(饥饿), cactus(仙人掌), outOfWorld(虚空)")
            .defineList("damageTypeNames", Arrays.asList(
                    "fall=Fall Damage",
                    "lava=Lava",
                    "fire=Fire",
                    "drowning=Drowning",
                    "mob=Monster Attack",
                    "player=Player Attack",
                    "explosion=Explosion",
                    "magic=Magic",
                    "wither=Wither Effect",
                    "starve=Starvation",
                    "cactus=Cactus",
                    "outOfWorld=The Void"
            ), (Object entry) -> entry instanceof String);
            
    /**
     * The default is the single template "Cause of death: %cause%". As with damageTypeNames, the
     * validator only checks that each element is a String, so placeholders are not checked here.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DEATH_MESSAGE_TEMPLATES = BUILDER
            .comment("List of death message templates. One will be chosen randomly.", 
                    "Placeholders:", 
                    "  %cause% - The display name of the damage type (from damageTypeNames)",
                    "  %player% - The killer's name (if applicable)",
                    "Examples:", 
                    "  \"You died due to %cause%\"", 
                    "  \"Hesitation is defeat\"",
                    "  \"%cause% was too much for you\"",
                    "死亡信息模板列表。系统将随机选择一条显示。",
                    "占位符:", 
                    "  %cause% - 伤害类型的显示名称 (来自 damageTypeNames 设置)",
                    "  %player% - 凶手的名字 (如果适用)",
                    "示例:", 
                    "  \"你死于 %cause%\"", 
                    "  \"犹豫就会败北\"",
                    "  \"%cause% 对你来说太强大了\"")
            .defineList(
                    "deathMessageTemplates",
                    Collections.singletonList("Cause of death: %cause%"),
                    (Object entry) -> entry instanceof String);
    
    static {
        // This pop closes deathMessages before respawnHealth is opened; each push needs a matching
        // pop so the sections stay siblings instead of nesting.
        BUILDER.pop();
        // 复活生命值与饱食度相关的配置
        BUILDER.comment("Respawn Health Settings", "复活生命值设置").push("respawnHealth");
    }
    
    private static final ForgeConfigSpec.BooleanValue ENABLE_RESPAWN_HEALTH = BUILDER
            .comment("Whether to enable custom respawn health. If false, player respawns with full health.", 
                    "是否启用自定义复活生命值。如果为 false，玩家将满血复活。")
            .define("enableRespawnHealth", false);

    /**
     * The value is kept as a String because it may be a number such as "10" or a percentage such
     * as "50%". The spec applies no format check, so any reader of respawnHealth must parse it.
     */
    private static final ForgeConfigSpec.ConfigValue<String> RESPAWN_HEALTH = BUILDER
            .comment("Health value when respawning. Can be a fixed number (e.g. 10) or percentage (e.g. 50%)", 
                    "复活时的生命值。可以是固定数值（如 10）或百分比（如 50%）")
            .define("respawnHealth", "10");
    
    private static final ForgeConfigSpec.BooleanValue ENABLE_RESPAWN_HUNGER = BUILDER
            .comment("Whether to enable custom respawn hunger/saturation. If false, player respawns with full hunger.", 
                    "是否启用自定义复活饱食度。如果为 false，玩家将满饱食度复活。")
            .define("enableRespawnHunger", false);
    
    /**
     * The range is 0 to 20 and the default is 20, so by default hunger stays full even when
     * enableRespawnHunger is true.
     */
    private static final ForgeConfigSpec.IntValue RESPAWN_HUNGER_LEVEL = BUILDER
            .comment("Hunger level when respawning (0-20).", "复活时的饱食度（0-20）。")
            .defineInRange("respawnHungerLevel", 20, 0, 20);
    
    /**
     * Saturation defaults to 5.0 and is bounded to 0.0 through 20.0.
     */
    private static final ForgeConfigSpec.DoubleValue RESPAWN_SATURATION_LEVEL = BUILDER
            .comment("Saturation level when respawning (0.0-20.0).", "复活时的饱和度（0.0-20.0）。")
            .defineInRange("respawnSaturationLevel", 5.0, 0.0, 20.0);
    
    static {
        BUILDER.pop();
        // UI 显示相关设置
        BUILDER.comment("UI Display Settings", "UI 显示设置").push("ui");
    }
    
    /**
     * The scale factor is bounded to 0.5 through 2.0 and defaults to 1.0.
     */
    private static final ForgeConfigSpec.DoubleValue UI_SCALE = BUILDER
            .comment("UI scale factor", "UI 缩放比例")
            .defineInRange("uiScale", 1.0, 0.5, 2.0);
    
    /**
     * Colors are plain strings such as "#FFFFFF", and nothing in the spec checks the hex format.
     */
    private static final ForgeConfigSpec.ConfigValue<String> TEXT_COLOR = BUILDER
            .comment("Text color in hexadecimal format", "文本颜色（十六进制格式）")
            .define("textColor", "#FFFFFF");
    
    private static final ForgeConfigSpec.ConfigValue<String> TITLE_COLOR = BUILDER
            .comment("Title text color in hexadecimal format", "标题文本颜色（十六进制格式）")
            .define("titleColor", "#FF0000");
    
    /**
     * The default label ends with a trailing space, "Time remaining: ".
     */
    private static final ForgeConfigSpec.ConfigValue<String> TIME_REMAINING_LABEL = BUILDER
            .comment("Text label for remaining time. Supports format specifier for decimal value (e.g. 'Time remaining: ')", 
                    "剩余时间文本标签。支持显示秒数的格式（例如 'Time remaining: '）")
            .define("timeRemainingLabel", "Time remaining: ");
    
    static {
        BUILDER.pop();
        // 调试相关选项
        BUILDER.comment("Debug and Development Settings", "调试与开发设置").push("debug");
    }
    
    private static final ForgeConfigSpec.BooleanValue DEBUG_MODE = BUILDER
            .comment("Enable debug logging", "启用调试日志")
            .define("debugMode", false);
    
    private static final ForgeConfigSpec.BooleanValue SHOW_DEBUG_INFO = BUILDER
            .comment("Show debug information in UI", "在 UI 中显示调试信息")
            .define("showDebugInfo", false);
    
    static {
        // The final pop closes the debug section, so all four pushes are closed before SPEC is
        // built.
        BUILDER.pop();
    }

    /**
     * SPEC is declared after the last static block so it is initialized only after every value
     * above has been defined on the builder.
     */
    static final ForgeConfigSpec SPEC = BUILDER.build();

    /**
     * These public mirrors are written only by onLoad, so reading them before the config event
     * arrives yields false, 0 or null.
     */
    public static boolean enableMod;
    public static int deathPenaltyDuration;
    public static boolean showDeathCause;
    public static boolean allowRespawnInVoid;

    public static List<? extends String> damageTypeNames;
    public static List<? extends String> deathMessageTemplates;
    
    public static boolean enableRespawnHealth;
    public static String respawnHealth;
    
    public static boolean enableRespawnHunger;
    public static int respawnHungerLevel;
    public static double respawnSaturationLevel;
    
    public static double uiScale;
    public static String textColor;
    public static String titleColor;
    public static String timeRemainingLabel;
    
    public static boolean debugMode;
    public static boolean showDebugInfo;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event)
    {
        // Subscribing to the ModConfigEvent base type lets both loading and reloading events reach
        // this method. Each call re-reads all seventeen values without checking which config the
        // event carries.
        enableMod = ENABLE_MOD.get();
        deathPenaltyDuration = DEATH_PENALTY_DURATION.get();
        showDeathCause = SHOW_DEATH_CAUSE.get();
        allowRespawnInVoid = ALLOW_RESPAWN_IN_VOID.get();
        damageTypeNames = DAMAGE_TYPE_NAMES.get();
        deathMessageTemplates = DEATH_MESSAGE_TEMPLATES.get();
        enableRespawnHealth = ENABLE_RESPAWN_HEALTH.get();
        respawnHealth = RESPAWN_HEALTH.get();
        enableRespawnHunger = ENABLE_RESPAWN_HUNGER.get();
        respawnHungerLevel = RESPAWN_HUNGER_LEVEL.get();
        respawnSaturationLevel = RESPAWN_SATURATION_LEVEL.get();
        uiScale = UI_SCALE.get();
        textColor = TEXT_COLOR.get();
        titleColor = TITLE_COLOR.get();
        timeRemainingLabel = TIME_REMAINING_LABEL.get();
        // debugMode gates optional logging, such as the stored-position message in
        // CameraController.storeCameraPosition.
        debugMode = DEBUG_MODE.get();
        showDebugInfo = SHOW_DEBUG_INFO.get();
    }

}
