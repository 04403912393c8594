/*
 * Loads one YAML message file per language code from the plug-in's resources and looks messages up
 * by language code and key. A lookup falls back to the default language and then to the key
 * itself. load must run before codeFor or get, because both read the map and default code it
 * fills.
 */
package com.dorrozo.core;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Messages of each language, read from lang/<code>.yml in the plug-in jar. */
public class Lang {

    private final JavaPlugin plugin;
    private final String[] codes;
    private final Map<String, FileConfiguration> messages = new HashMap<>();
    private String defaultCode;

    public Lang(JavaPlugin plugin, String[] codes) {
        this.plugin = plugin;
        this.codes = codes;
    }

    public void load(String defaultCode) {
        this.defaultCode = defaultCode;
        for (String code : codes) {
            messages.put(code, YamlConfiguration.loadConfiguration(new InputStreamReader(
                    plugin.getResource("lang/" + code + ".yml"), StandardCharsets.UTF_8)));
        }
    }

    /** A client locale such as fr_ca gives its language when loaded, else the default. */
    public String codeFor(String locale) {
        // For "fr_ca" the split gives "fr"; a locale with no underscore is used whole.
        String code = locale.split("_")[0];
        return messages.containsKey(code) ? code : defaultCode;
    }

    public String get(String code, String key, Object... args) {
        FileConfiguration fallback = messages.get(defaultCode);
        // A code without a loaded file reads the default file, and a key missing from both gives
        // the key text itself.
        String message = messages.getOrDefault(code, fallback).getString(key, fallback.getString(key, key));
        for (int i = 0; i < args.length; i++) {
            // Placeholders are replaced by position, so "Hi {0}" with the argument "Alice" becomes
            // "Hi Alice".
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }
}
