// Stand-in for Minecraft's MapColor: only the colour the mod names.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_BLACK = new MapColor();

    private MapColor() {
    }
}
