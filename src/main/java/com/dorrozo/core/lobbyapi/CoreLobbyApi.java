package com.dorrozo.core.lobbyapi;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** The lobby's service for other plug-ins, found through the server's services manager. */
public interface CoreLobbyApi {

    /** Extensions get clicks in registration order; the owner's disable drops them. */
    void register(Plugin owner, GameMenuExtension extension);

    void unregister(GameMenuExtension extension);

    void requestMinigame(Player player, String velocityServerName);

    void openMainMenu(Player player);
}
