// Stand-in for Minecraft's Rect2i: an integer rectangle.
package net.minecraft.client.renderer;

/**
 * Immutable here, while Minecraft's Rect2i has setters.
 */
public record Rect2i(int x, int y, int width, int height) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
