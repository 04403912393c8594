// Stand-in for the Minecraft server API.
package org.bukkit.configuration.file;

import java.util.Map;

/**
 * A read-only view of the parsed YAML map, unlike Bukkit's, with no set, save or defaults.
 */
public class FileConfiguration {
    private final Map<?, ?> root;

    FileConfiguration(Map<?, ?> root) {
        this.root = root;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    /** Dotted paths walk nested sections. */
    private Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(part) : null;
        }
        return value;
    }
}
