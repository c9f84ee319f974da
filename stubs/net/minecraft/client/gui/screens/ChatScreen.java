/*
 * Stand-in for Minecraft's ChatScreen.
 */
package net.minecraft.client.gui.screens;

public class ChatScreen extends Screen {
}
