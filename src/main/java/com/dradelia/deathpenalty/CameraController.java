/*
 * Freezes the local player while DeathPenaltyUI reports an active death penalty. At the START of
 * each client tick, onClientTick copies that state into inDeathPenalty and records the player's
 * position and rotation once when the penalty begins. For as long as the penalty lasts, it then
 * passes zeros to m_20334_ and the f_19854_/f_19855_/f_19856_ values to m_6034_ on every tick. The
 * two public setters write the same static state from outside, but the next tick replaces
 * inDeathPenalty with the UI's value again.
 */
package com.dradelia.deathpenalty;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CameraController {
    private static final Minecraft mc = Minecraft.m_91087_();
    
    // 存储原始相机位置和旋转
    private static double originalCameraX = 0;
    private static double originalCameraY = 0;
    private static double originalCameraZ = 0;
    private static float originalCameraYaw = 0f;
    private static float originalCameraPitch = 0f;
    
    // 死亡惩罚状态标志
    private static boolean inDeathPenalty = false;
    
    // 标志是否已存储相机位置
    private static boolean cameraPositionStored = false;
    
    // 鼠标滚动事件，目前不做处理
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
    }
    
    // 键盘输入事件，目前不拦截任何按键
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (inDeathPenalty && mc.f_91074_ != null) {
            int keyCode = event.getKey();
            
            // 检查是否为移动相关按键
            if (isMovementKey(keyCode)) {
                // 不取消事件，让它通过
            }
        }
    }
    
    // 鼠标按键事件，目前不拦截
    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseButton.Pre event) {
        if (inDeathPenalty) {
            // 不取消事件，让它通过
        }
    }
    
    // 相机角度事件，目前不做处理
    @SubscribeEvent
    public static void onCameraSetup(ViewportEvent.ComputeCameraAngles event) {
    }
    
    // 检查更新死亡惩罚状态
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both the START and END phases, so the phase check limits this
        // work to one run per tick.
        if (event.phase != TickEvent.Phase.START || mc.f_91074_ == null) return;
        
        inDeathPenalty = isPlayerInDeathPenalty();
        
        // 如果状态从惩罚转为非惩罚，重置标志
        if (!inDeathPenalty && cameraPositionStored) {
            cameraPositionStored = false;
        }
        
        // 如果进入死亡惩罚状态，记录当前相机位置
        if (inDeathPenalty && !cameraPositionStored) {
            storeCameraPosition();
        }
        
        // 如果在死亡惩罚中，禁用所有可能的移动向量
        if (inDeathPenalty) {
            LocalPlayer player = mc.f_91074_;
            
            // 停止任何现有的移动
            player.m_20334_(0, 0, 0);
            
            // 确保玩家位置不变
            player.m_6034_(player.f_19854_, player.f_19855_, player.f_19856_);
        }
    }
    
    // 记录当前相机位置
    private static void storeCameraPosition() {
        // An early return leaves cameraPositionStored false, so the tick handler tries again on
        // the next tick.
        if (mc.f_91074_ == null || mc.f_91063_ == null) return;
        
        originalCameraX = mc.f_91074_.m_20185_();  // 玩家X坐标
        originalCameraY = mc.f_91074_.m_20186_();  // 玩家Y坐标
        originalCameraZ = mc.f_91074_.m_20189_();  // 玩家Z坐标
        originalCameraYaw = mc.f_91074_.m_146908_();    // 玩家水平旋转
        originalCameraPitch = mc.f_91074_.m_146909_();  // 玩家垂直旋转
        
        cameraPositionStored = true;
        
        if (Config.debugMode) {
            DeathPenaltyMod.getLogger().info("Stored camera position: ({}, {}, {})", 
                originalCameraX, originalCameraY, originalCameraZ);
        }
    }
    
    // 检查玩家是否在死亡惩罚状态
    private static boolean isPlayerInDeathPenalty() {
        // 使用DeathPenaltyUI中的状态
        if (mc.f_91074_ == null || mc.m_91403_() == null) return false;
        
        // This returns false while f_91074_ or m_91403_() is null, so the freeze never applies
        // without both, whatever DeathPenaltyUI reports.
        return DeathPenaltyUI.isInDeathPenalty();
    }
    
    // 检查是否为移动相关按键
    private static boolean isMovementKey(int keyCode) {
        // 常见的移动键码
        // W=87, A=65, S=83, D=68
        // 空格=32, 左Shift=340, 左Ctrl=341
        
        // 主要的移动键
        if (keyCode == 87 || keyCode == 65 || keyCode == 83 || keyCode == 68) {
            return true;
        }
        
        // 跳跃和潜行
        if (keyCode == 32 || keyCode == 340) {
            return true;
        }
        
        // 左Ctrl键
        if (keyCode == 341) {
            return true;
        }
        
        // Any code outside the seven listed returns false. For example, 340 matches the second
        // test, while 69 falls through all three.
        return false;
    }
    
    /**
     * 设置死亡惩罚期间的相机位置
     */
    public static void setCameraPosition(double x, double y, double z) {
        // Setting the flag stops the tick handler from overwriting these coordinates with the
        // player's own, but only while the penalty lasts, because the first tick outside it clears
        // the flag. Yaw and pitch keep their earlier values.
        originalCameraX = x;
        originalCameraY = y;
        originalCameraZ = z;
        cameraPositionStored = true;
    }
    
    /**
     * 设置是否处于死亡惩罚状态
     */
    public static void setInDeathPenalty(boolean inPenalty) {
        // The value holds only until the next START tick with a player present, when onClientTick
        // reassigns it from DeathPenaltyUI.
        inDeathPenalty = inPenalty;
        if (!inPenalty) {
            cameraPositionStored = false;
        }
    }
}
