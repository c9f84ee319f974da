/*
 * Stand-in for Forge's InputEvent: keys, mouse buttons and scrolling.
 */
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    public static class MouseScrollingEvent extends InputEvent {
    }

    /**
     * Key code only; Forge's also carries action, modifiers.
     */
    public static class Key extends InputEvent {
        private final int key;

        public Key(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }

    public static class MouseButton extends InputEvent {
        public static class Pre extends MouseButton {
        }
    }
}
