package com.dorrozo.core;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public final class GuiItemBuilder {

    private GuiItemBuilder() {
    }

    /** The tag is what a click handler reads back to know which button was hit. */
    public static ItemStack build(Material material, String name, List<String> lore, NamespacedKey key, String tag) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, tag);
        item.setItemMeta(meta);
        return item;
    }
}
