/*
 * Stand-in for Minecraft's ClientPacketListener: only its presence while the client is connected.
 */
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
