/*
 * Stand-in for Forge's IEventBus.
 */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /**
     * A class subscribes its static @SubscribeEvent methods, an instance its non-static ones; a
     * target registered before is passed over.
     */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls each listener of the event's type in the order they were added; true if cancelled. */
    boolean post(Event event);
}
