// Stand-in for the Minecraft server API.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

public class Objective {
    public final String criteria;
    public final String displayName;
    public DisplaySlot slot;
    public final Map<String, Integer> scores = new HashMap<>();

    Objective(String criteria, String displayName) {
        this.criteria = criteria;
        this.displayName = displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        this.slot = slot;
    }

    public Score getScore(String entry) {
        // Returns a write-only Score, where Bukkit's Score also reads back with getScore.
        return new Score(score -> scores.put(entry, score));
    }
}
