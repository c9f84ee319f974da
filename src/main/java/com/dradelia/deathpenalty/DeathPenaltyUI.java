/*
 * Draws a full-screen client overlay while the player is in a death penalty, and keeps most
 * screens from opening in the meantime. Packet handlers write the static state through
 * updateDeathPenaltyState, updateCountdownTime and setInDeathPenalty. The three event listeners
 * read that same state on every screen opening and every GUI frame. When the flag is on,
 * onRenderGuiOverlayPre suppresses minecraft-namespace overlays, onRenderGui scales the pose and
 * calls renderDeathPenaltyOverlay, and onScreenOpen cancels every screen except chat, pause and
 * options. Appearance comes from the shared Config fields, so a changed value shows on the next
 * frame.
 */
package com.dradelia.deathpenalty;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.text.DecimalFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 死亡惩罚UI类
 * 提供死亡惩罚屏幕渲染和交互
 */
public class DeathPenaltyUI {
    
    // 获取Minecraft实例
    private static final Minecraft mc = Minecraft.m_91087_();
    
    // 时间格式化
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");
    
    // 死亡惩罚状态
    private static boolean inDeathPenalty = false;
    /**
     * Whole seconds. DECIMAL_FORMAT shows them with one decimal place, so 15 is drawn as 15.0s.
     */
    private static int remainingTime = 0;
    /**
     * An empty cause means no cause line is drawn. setInDeathPenalty(false) resets it to empty.
     */
    private static String deathCause = "";
    /**
     * The death coordinates are drawn only when both debugMode and showDebugInfo are on.
     */
    private static double deathX = 0;
    private static double deathY = 0;
    private static double deathZ = 0;
    
    /**
     * 监听屏幕打开事件，在死亡惩罚状态下阻止特定屏幕
     */
    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        // The flag is checked on each opening event, so ending the penalty lifts the block on the
        // very next screen.
        if (inDeathPenalty) {
            Screen screen = event.getScreen();
            // 允许聊天界面和暂停菜单/选项界面
            if (screen instanceof ChatScreen ||
                screen instanceof PauseScreen ||
                screen instanceof OptionsScreen) {
                return; // 允许这些特定屏幕
            }
            // 阻止其他屏幕，包括物品栏
            event.setCanceled(true);
        }
    }
    
    /**
     * 监听RenderGuiOverlayPre事件，阻止惩罚状态下原版（minecraft命名空间）的UI渲染
     */
    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
        // Overlays registered under any other namespace are left alone, so only the vanilla HUD
        // parts vanish while the penalty screen is up.
        if (inDeathPenalty && event.getOverlay().id().m_135827_().equals("minecraft")) {
            event.setCanceled(true);
        }
    }
    
    /**
     * 监听GUI渲染事件
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Returning here also skips the pose push below, so nothing is left on the pose stack when
        // no penalty is active.
        if (!inDeathPenalty) {
            return;
        }
        
        // 获取GuiGraphics对象
        GuiGraphics guiGraphics = event.getGuiGraphics();
        PoseStack poseStack = guiGraphics.m_280168_();
        
        // 获取屏幕尺寸
        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();
        
        // 调整UI缩放
        float uiScale = (float) Config.uiScale;
        // The pose saved here is restored after drawing, so the scale affects only this overlay.
        // Without that restore, later GUI drawing in the same frame would stay scaled.
        poseStack.m_85836_();
        poseStack.m_85841_(uiScale, uiScale, 1.0f);
        
        // 调整屏幕坐标
        int scaledWidth = (int)(screenWidth / uiScale);
        // Dividing by the scale keeps the layout centred. With width 854 and uiScale 2.0 the
        // overlay works in 427 units, and centerX 213 lands at 426 on screen once the scale is
        // applied.
        int scaledHeight = (int)(screenHeight / uiScale);
        
        // 渲染死亡惩罚界面
        renderDeathPenaltyOverlay(guiGraphics, scaledWidth, scaledHeight);
        
        // 恢复变换
        poseStack.m_85849_();
    }
    
    /**
     * 渲染死亡惩罚界面
     * @param guiGraphics GUI图形对象
     * @param screenWidth 屏幕宽度
     * @param screenHeight 屏幕高度
     */
    private static void renderDeathPenaltyOverlay(GuiGraphics guiGraphics, int screenWidth, int screenHeight) {
        // 获取字体
        Font font = mc.f_91062_;
        
        // 计算屏幕中心
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        
        // 启用混合模式
        RenderSystem.enableBlend();
        // Blending lets the alpha of the background fill show through. It is turned off again at
        // the end of the method.
        RenderSystem.defaultBlendFunc();
        
        // 渲染半透明黑色背景
        guiGraphics.m_280509_(0, 0, screenWidth, screenHeight, 0x80000000);
        
        // 渲染标题
        Component title = Component.m_237115_("death_penalty.title");
        String titleText = title.getString();
        // Falls back to fixed English text only when the resolved title string is empty.
        if (titleText.isEmpty()) {
            // 如果本地化键不存在，使用默认文本
            titleText = "Death Penalty";
        }
        int titleWidth = font.m_92895_(titleText);
        // Each line is centred by subtracting half its measured width. For example, text 100 wide
        // with centerX 213 starts at x 163.
        int titleX = centerX - titleWidth / 2;
        // Vertical positions are fixed offsets from the centre, in scaled units: title 60 above,
        // time 20 above, cause 10 below and debug coordinates 80 below.
        int titleY = centerY - 60;
        int titleColor = parseColor(Config.titleColor);
        guiGraphics.m_280056_(font, titleText, titleX, titleY, titleColor, false);
        
        // 渲染剩余时间
        String timeText = Config.timeRemainingLabel + DECIMAL_FORMAT.format(remainingTime) + "s";
        // The configured label is prepended as it is, so any spacing must be part of the label.
        // The int time shows as, for example, 7.0.
        int timeWidth = font.m_92895_(timeText);
        int timeX = centerX - timeWidth / 2;
        int timeY = centerY - 20;
        int textColor = parseColor(Config.textColor);
        guiGraphics.m_280056_(font, timeText, timeX, timeY, textColor, false);
        
        // 渲染死亡原因
        if (Config.showDeathCause && !deathCause.isEmpty()) {
            // Reached only when showDeathCause is on and a cause was received. The cause uses the
            // same colour as the timer.
            int causeWidth = font.m_92895_(deathCause);
            int causeX = centerX - causeWidth / 2;
            int causeY = centerY + 10;
            guiGraphics.m_280056_(font, deathCause, causeX, causeY, textColor, false);
        }
        
        // 渲染调试信息
        if (Config.debugMode && Config.showDebugInfo) {
            // With the block coordinates sent by the start packet, each value shows .0 as its
            // decimal.
            String coordText = String.format("Death position: %.1f, %.1f, %.1f", deathX, deathY, deathZ);
            int coordWidth = font.m_92895_(coordText);
            int coordX = centerX - coordWidth / 2;
            int coordY = centerY + 80;
            // The debug line uses a fixed colour rather than either configured colour.
            guiGraphics.m_280056_(font, coordText, coordX, coordY, 0xFFFF00, false);
        }
        
        // 禁用混合模式
        RenderSystem.disableBlend();
    }
    
    /**
     * 解析颜色字符串
     * @param colorStr 颜色字符串
     * @return 颜色值
     */
    private static int parseColor(String colorStr) {
        // Accepts hex with or without a leading '#', so "#FF5555" becomes "FF5555" and then
        // 0xFF5555. Parsing as a long lets eight-digit values such as FFFF5555 through, and the
        // int cast keeps their low 32 bits, giving a negative int with every alpha bit set. Only
        // NumberFormatException falls back to the default.
        try {
            if (colorStr.startsWith("#")) {
                colorStr = colorStr.substring(1);
            }
            return (int) Long.parseLong(colorStr, 16);
        } catch (NumberFormatException e) {
            return 0xFFFFFF; // 默认白色
        }
    }
    
    /**
     * 更新死亡惩罚状态
     * @param time 剩余时间（秒）
     * @param cause 死亡原因
     * @param x 死亡位置X坐标
     * @param y 死亡位置Y坐标
     * @param z 死亡位置Z坐标
     */
    public static void updateDeathPenaltyState(int time, String cause, double x, double y, double z) {
        // Overwrites every field and turns the flag on, so a new start replaces the previous
        // death's data.
        remainingTime = time;
        deathCause = cause;
        deathX = x;
        deathY = y;
        deathZ = z;
        inDeathPenalty = true;
    }
    
    /**
     * 设置是否在死亡惩罚状态
     * @param inPenalty 是否在死亡惩罚状态
     */
    public static void setInDeathPenalty(boolean inPenalty) {
        // Turning the flag off also clears time, cause and position. Turning it on keeps whatever
        // updateDeathPenaltyState stored.
        inDeathPenalty = inPenalty;
        if (!inPenalty) {
            remainingTime = 0;
            deathCause = "";
            deathX = 0;
            deathY = 0;
            deathZ = 0;
        }
    }
    
    /**
     * 更新剩余时间
     * @param time 剩余时间（秒）
     */
    public static void updateCountdownTime(int time) {
        // Only the countdown changes and the flag is left alone, so a value arriving outside a
        // penalty is stored but not drawn.
        remainingTime = time;
    }
    
    /**
     * 获取是否在死亡惩罚状态
     * @return 是否在死亡惩罚状态
     */
    public static boolean isInDeathPenalty() {
        return inDeathPenalty;
    }
    
    /**
     * 获取剩余时间
     * @return 剩余时间（秒）
     */
    public static int getRemainingTime() {
        return remainingTime;
    }
}
