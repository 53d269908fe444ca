// Stand-in for Minecraft's Font: measures text with an AWT font of the same size as it is drawn.
package net.minecraft.client.gui;

import java.awt.Canvas;
import java.awt.FontMetrics;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;
    final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics = new Canvas().getFontMetrics(awtFont);

    public int width(String text) {
        return metrics.stringWidth(text);
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
