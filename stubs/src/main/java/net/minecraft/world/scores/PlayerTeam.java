// Stand-in for Minecraft's PlayerTeam: a named team of player names.
package net.minecraft.world.scores;

public final class PlayerTeam {
    private final String name;

    PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
