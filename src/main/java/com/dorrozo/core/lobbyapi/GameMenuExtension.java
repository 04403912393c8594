package com.dorrozo.core.lobbyapi;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

/** A minigame plug-in's own menu, hooked into the hub menu. */
public interface GameMenuExtension {

    boolean ownsHolder(InventoryHolder holder);

    void handleClick(InventoryClickEvent event, InventoryHolder holder);

    boolean supports(String gameId);

    void open(Player player, String gameId, String title);
}
