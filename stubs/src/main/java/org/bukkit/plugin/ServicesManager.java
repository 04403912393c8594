// Stand-in for the Minecraft server API.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private record Registration(Object provider, Plugin plugin) {
    }

    private final Map<Class<?>, Registration> registrations = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Priority is ignored and a later provider replaces the earlier one, while Bukkit keeps
        // both and picks by priority.
        registrations.put(service, new Registration(provider, plugin));
    }

    public void unregisterAll(Plugin plugin) {
        registrations.values().removeIf(r -> r.plugin == plugin);
    }

    public <T> T load(Class<T> service) {
        Registration r = registrations.get(service);
        return r == null ? null : service.cast(r.provider);
    }
}
