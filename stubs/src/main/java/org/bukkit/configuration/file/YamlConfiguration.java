// Stand-in for the Minecraft server API.
package org.bukkit.configuration.file;

import java.io.Reader;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<?, ?> root) {
        super(root);
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        // A YAML syntax error propagates here, where Bukkit logs it and returns an empty
        // configuration.
        Map<?, ?> root = new Yaml().load(reader);
        return new YamlConfiguration(root == null ? Map.of() : root);
    }
}
