// Stand-in for Minecraft's Scoreboard: only teams.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public final class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        return teams.computeIfAbsent(name, PlayerTeam::new);
    }

    /**
     * Nothing is returned here, while Minecraft also adds the name to the team's players and
     * returns a boolean.
     */
    public void addPlayerToTeam(String playerName, PlayerTeam team) {
        teamOfPlayer.put(playerName, team);
    }

    public PlayerTeam getPlayersTeam(String playerName) {
        return teamOfPlayer.get(playerName);
    }
}
