/*
 * Stand-in for Forge's ViewportEvent.
 */
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * No camera angles here, unlike Forge's.
 */
public class ViewportEvent extends Event {
    public static class ComputeCameraAngles extends ViewportEvent {
    }
}
