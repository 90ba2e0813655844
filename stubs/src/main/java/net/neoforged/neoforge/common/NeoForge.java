// Stand-in for NeoForge's NeoForge class: the game event bus, new with each server.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.EventBus;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /**
     * Not final in this stub, unlike NeoForge, so the bus can be swapped.
     */
    public static IEventBus EVENT_BUS = new EventBus();
}
