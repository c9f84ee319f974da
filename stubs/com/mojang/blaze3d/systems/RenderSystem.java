/*
 * Stand-in for Minecraft's RenderSystem: there is no renderer here, so each call does nothing.
 */
package com.mojang.blaze3d.systems;

public class RenderSystem {
    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }
}
