// Stand-in for Minecraft's GuiGraphicsExtractor: draws fills and text into an image, through a 2D pose stack.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Every text drawn into this frame, in order. */
    public final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public BufferedImage image() {
        return image;
    }

    public void save(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }

    /** Fills the rectangle [x0, x1) x [y0, y1), blending a translucent colour over what is there. */
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        Vector2f a = pose.transformPosition(new Vector2f(x0, y0));
        Vector2f b = pose.transformPosition(new Vector2f(x1, y1));
        int alpha = argb >>> 24;
        for (int y = Math.max(0, Math.round(Math.min(a.y, b.y))); y < Math.min(image.getHeight(), Math.round(Math.max(a.y, b.y))); y++) {
            for (int x = Math.max(0, Math.round(Math.min(a.x, b.x))); x < Math.min(image.getWidth(), Math.round(Math.max(a.x, b.x))); x++) {
                image.setRGB(x, y, blend(image.getRGB(x, y), argb, alpha));
            }
        }
    }

    /** Over an empty pixel the colour is kept with its alpha; over a drawn one it is mixed in by its alpha. */
    private static int blend(int under, int over, int alpha) {
        if (under >>> 24 == 0) {
            return over;
        }
        int out = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int u = under >> shift & 0xFF;
            int o = over >> shift & 0xFF;
            out |= (o * alpha + u * (255 - alpha)) / 255 << shift;
        }
        return out;
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        String s = text.getString();
        texts.add(s);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setTransform(new AffineTransform(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m20(), pose.m21()));
        g.setFont(font.awtFont);
        g.setColor(new Color(color, true));
        g.drawString(s, x, y + 8);
        g.dispose();
    }

    /** An item icon: a plain square in a colour of the item's id. */
    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            fill(x, y, x + 16, y + 16, 0xFF000000 | BuiltInRegistries.ITEM.getKey(stack.getItem()).hashCode() & 0xFFFFFF);
        }
    }
}
