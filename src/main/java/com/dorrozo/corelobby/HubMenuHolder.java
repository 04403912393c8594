package com.dorrozo.corelobby;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Marker holder identifying the hub's own main menu inventory. */
class HubMenuHolder implements InventoryHolder {
    /**
     * Only the holder's type is tested in the click handling, so no inventory is returned.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}
