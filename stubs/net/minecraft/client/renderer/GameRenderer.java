/*
 * Stand-in for Minecraft's GameRenderer: there is no renderer here, only its presence.
 */
package net.minecraft.client.renderer;

public class GameRenderer {
}
