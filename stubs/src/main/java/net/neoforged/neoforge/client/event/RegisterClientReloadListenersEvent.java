// Stand-in: posted at start for mods to add listeners that run on each client resource reload.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private static final List<ResourceManagerReloadListener> LISTENERS = new ArrayList<>();

    public void registerReloadListener(ResourceManagerReloadListener listener) {
        LISTENERS.add(listener);
    }

    public static List<ResourceManagerReloadListener> listeners() {
        return LISTENERS;
    }
}
