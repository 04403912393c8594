// Stand-in for the Minecraft server API.
package org.bukkit.inventory;

/**
 * Holds slots in a plain array, unlike Bukkit, where Inventory is an interface.
 */
public class Inventory {
    private final InventoryHolder holder;
    public final String title;
    public final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }
}
