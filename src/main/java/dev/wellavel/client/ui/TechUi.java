package dev.wellavel.client.ui;

import dev.wellavel.logic.QuotaMath;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * The "void terminal" style: deep black surfaces, neon cyan edges, sharp
 * corner brackets. All drawing goes through {@link GuiGraphicsExtractor}.
 */
public final class TechUi {

    // Palette.
    public static final int OLED_BLACK  = 0xFF000000;
    public static final int PANEL_BG    = 0xFF0A0A0E;
    public static final int TITLE_BG    = 0xFF101016;
    public static final int CARD_BG     = 0xFF12121A;
    public static final int PANEL_EDGE  = 0xFF1C1C26;
    public static final int SLOT_EDGE   = 0xFF2E2E3C;
    public static final int SLOT_BG     = 0xFF08080B;
    public static final int NEON_CYAN   = 0xFF00FFFF;
    public static final int CYAN_DIM    = 0xFF0B7A7A;
    /**
     * Shift binds tighter than OR, so this is 0x2200FFFF: cyan at alpha 0x22, faint enough to read
     * as a glow.
     */
    public static final int CYAN_GLOW   = 0x22 << 24 | 0x00FFFF;
    public static final int NEON_ORANGE = 0xFFFF9F1C;
    public static final int NEON_RED    = 0xFFFF3B3B;
    public static final int NEON_GREEN  = 0xFF39FF88;
    public static final int TEXT_LIGHT  = 0xFFC8C8D2;
    public static final int TEXT_MUTED  = 0xFF7A7A88;
    /** Translucent black overlay for ghost slots. */
    public static final int GHOST_TINT  = 0x88000000;
    /** Overlaid on cards that are disabled by {@code max_rules}. */
    public static final int DISABLED_TINT = 0xB0000000;

    private TechUi() {}

    /** 1px frame as four edge fills. */
    public static void frame(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int color) {
        // Ranges are half-open, so x1/y1 are exclusive. The side edges skip the top and bottom
        // rows so no pixel is filled twice; with a translucent color such as CYAN_GLOW an overlap
        // would show darker corners.
        g.fill(x0, y0, x1, y0 + 1, color);
        g.fill(x0, y1 - 1, x1, y1, color);
        g.fill(x0, y0 + 1, x0 + 1, y1 - 1, color);
        g.fill(x1 - 1, y0 + 1, x1, y1 - 1, color);
    }

    /**
     * The signature container: dark panel with a soft glow, a title strip
     * underlined in dim cyan, and sharp cyan corner brackets.
     */
    public static void panel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // The glow sits one pixel outside the panel on every side, so callers need a 1px margin
        // around x, y, w, h.
        frame(g, x - 1, y - 1, x + w + 1, y + h + 1, CYAN_GLOW); // soft outer glow
        g.fill(x, y, x + w, y + h, PANEL_BG);
        frame(g, x, y, x + w, y + h, PANEL_EDGE);
        // Title strip.
        g.fill(x + 1, y + 1, x + w - 1, y + 15, TITLE_BG);
        // The strip covers rows y+1 to y+14 and this underline is row y+15, so panel content
        // should start at y+16 or below.
        g.fill(x + 1, y + 15, x + w - 1, y + 16, CYAN_DIM);
        // Bracket arm length in pixels.
        int c = 6;
        corner(g, x, y, c, 1, 1);
        corner(g, x + w, y, c, -1, 1);
        corner(g, x, y + h, c, 1, -1);
        corner(g, x + w, y + h, c, -1, -1);
    }

    /** L-bracket at one corner; {@code dx/dy} point into the panel. */
    public static void corner(GuiGraphicsExtractor g, int x, int y, int len, int dx, int dy) {
        // x+w and y+h are exclusive edges, so arms pointing back (dx or dy negative) end at x or y
        // and their one-pixel line sits at x-1 or y-1, inside the panel. Example: x=110, len=6,
        // dx=-1 puts the horizontal arm over columns 104-109 and the vertical arm in column 109.
        int hx0 = dx > 0 ? x : x - len, hx1 = dx > 0 ? x + len : x;
        int vy0 = dy > 0 ? y : y - len, vy1 = dy > 0 ? y + len : y;
        int hy = dy > 0 ? y : y - 1;
        int vx = dx > 0 ? x : x - 1;
        g.fill(hx0, hy, hx1, hy + 1, TechUi.NEON_CYAN);
        g.fill(vx, vy0, vx + 1, vy1, TechUi.NEON_CYAN);
    }

    /** A recessed item slot: dark well framed in the given edge color. */
    public static void slotWell(GuiGraphicsExtractor g, int x, int y, int edge, int size) {
        // Order matters: fill, then shade, then the frame last so it overdraws the shade's ends.
        g.fill(x, y, x + size, y + size, SLOT_BG);
        // Top/left inner shade so the well reads as recessed.
        g.fill(x + 1, y + 1, x + size - 1, y + 2, OLED_BLACK);
        g.fill(x + 1, y + 1, x + 2, y + size - 1, OLED_BLACK);
        frame(g, x, y, x + size, y + size, edge);
    }

    /** A flat mode/action button: dark, accent edge when lit. */
    public static void button(GuiGraphicsExtractor g, int sx, int sy,
                               boolean lit, int accent) {
        // An 18x18 box one pixel around the 16x16 area at sx, sy, the size of an item icon.
        g.fill(sx - 1, sy - 1, sx + 17, sy + 17, lit ? 0xFF16161F : SLOT_BG);
        frame(g, sx - 1, sy - 1, sx + 17, sy + 17, lit ? accent : SLOT_EDGE);
    }

    // === Text =================================================================

    /** Left-aligned text without shadow. */
    public static void text(GuiGraphicsExtractor g, Font font, Component text,
                             int x, int y, int color) {
        g.text(font, text, x, y, color, false);
    }

    /**
     * Horizontally centered text: half the text width is subtracted from the centre.
     */
    public static void centered(GuiGraphicsExtractor g, Font font, Component text,
                                 int centerX, int y, int color) {
        // Integer division: with an odd width the text lands half a pixel left of true centre.
        g.text(font, text, centerX - font.width(text) / 2, y, color, false);
    }

    /**
     * Like {@link #centered} but scales the string DOWN (never up) so it fits
     * {@code maxWidth}.
     */
    public static void centeredFit(GuiGraphicsExtractor g, Font font, Component text,
                                    int centerX, int y, int color, int maxWidth) {
        int width = font.width(text);
        if (width <= maxWidth) {
            centered(g, font, text, centerX, y, color);
            return;
        }
        // Scaling by maxWidth/width makes the drawn width exactly maxWidth, so the left edge is
        // centerX - maxWidth/2. Example: width 120, maxWidth 60 gives scale 0.5 and a y shift of
        // 2, keeping the smaller glyphs centred on an 8px line. A maxWidth of 0 gives scale 0 and
        // nothing visible.
        float scale = maxWidth / (float) width;
        // Push and pop must pair, or the translate and scale leak into everything drawn
        // afterwards.
        g.pose().pushMatrix();
        g.pose().translate(centerX - maxWidth / 2f, y + (1 - scale) * 4f);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    /** Left-aligned text scaled DOWN (never up) so it fits {@code maxWidth}. */
    public static void leftFit(GuiGraphicsExtractor g, Font font, Component text,
                               int x, int y, int color, int maxWidth) {
        int width = font.width(text);
        if (width <= maxWidth) {
            text(g, font, text, x, y, color);
            return;
        }
        // Same scaling as centeredFit, anchored at x instead of the centre.
        float scale = maxWidth / (float) width;
        g.pose().pushMatrix();
        g.pose().translate(x, y + (1 - scale) * 4f);
        g.pose().scale(scale, scale);
        g.text(font, text, 0, 0, color, false);
        g.pose().popMatrix();
    }

    // === Animation ============================================================

    /** Linear blend between two ARGB colors, {@code t} in [0, 1]. */
    public static int lerpColor(int from, int to, double t) {
        // >>> keeps the alpha channel unsigned. Casting truncates, so 0xFF000000 to 0xFF00FFFF at
        // t=0.5 gives 0xFF007F7F. Nothing is clamped or masked: a t outside [0, 1] can push a
        // channel past 0-255 into its neighbour.
        int a = (int) ((from >>> 24 & 0xFF) + ((to >>> 24 & 0xFF) - (from >>> 24 & 0xFF)) * t);
        int r = (int) ((from >>> 16 & 0xFF) + ((to >>> 16 & 0xFF) - (from >>> 16 & 0xFF)) * t);
        int gr = (int) ((from >>> 8 & 0xFF) + ((to >>> 8 & 0xFF) - (from >>> 8 & 0xFF)) * t);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return a << 24 | r << 16 | gr << 8 | b;
    }

    /**
     * A slow wave in [0, 1] derived from the wall clock, or a steady 1.0
     * when {@code animate} is false.
     */
    public static double pulse(boolean animate, double periodMs) {
        // sin takes radians, so one full cycle lasts 2*pi*periodMs ms; periodMs 500 repeats about
        // every 3.1 s.
        return animate ? 0.5 + 0.5 * Math.sin(System.currentTimeMillis() / periodMs) : 1.0;
    }

    // === Icons ================================================================
    // Small hand-built glyphs drawn from primitives.

    /** A padlock, open or closed. */
    public static void lockIcon(GuiGraphicsExtractor g, int cx, int cy, int color, boolean open) {
        g.fill(cx - 4, cy - 1, cx + 4, cy + 5, color);   // body
        g.fill(cx - 1, cy + 1, cx + 1, cy + 3, OLED_BLACK); // keyhole
        // The open shackle is raised 2px and its right leg stops at cy-4, leaving a gap above the
        // body.
        int top = open ? cy - 7 : cy - 5;
        g.fill(cx - 3, top, cx - 2, cy - 1, color);      // shackle, left leg
        g.fill(cx - 3, top, cx + 3, top + 1, color);
        if (open) {
            g.fill(cx + 2, top, cx + 3, cy - 4, color);   // shackle swung open
        } else {
            g.fill(cx + 2, top, cx + 3, cy - 1, color);   // shackle, right leg
        }
    }

    /** A small filter funnel. */
    public static void funnelIcon(GuiGraphicsExtractor g, int cx, int cy, int color) {
        g.fill(cx - 5, cy - 4, cx + 5, cy - 2, color);
        g.fill(cx - 3, cy - 2, cx + 3, cy, color);
        g.fill(cx - 1, cy, cx + 1, cy + 5, color);
    }

    /** A block under a separate cap line drawn in {@code capColor}. */
    public static void capIcon(GuiGraphicsExtractor g, int cx, int cy, int color, int capColor) {
        g.fill(cx - 5, cy - 5, cx + 5, cy - 4, capColor); // cap
        g.fill(cx - 3, cy - 2, cx + 3, cy + 5, color);   // body
    }

    /** A vertical bar with an arrow branching off to the right. */
    public static void splitIcon(GuiGraphicsExtractor g, int cx, int cy, int color, int arrow) {
        g.fill(cx - 4, cy - 5, cx - 2, cy + 5, color);   // feed pipe
        g.fill(cx - 2, cy - 1, cx + 3, cy + 1, arrow);   // arrow shaft
        // Each column of the head is 2px shorter than the one before: heights 6, 4, 2.
        for (int i = 0; i < 3; i++) {
            g.fill(cx + 3 + i, cy - 3 + i, cx + 4 + i, cy + 3 - i, arrow); // arrow head
        }
    }

    /** A check mark. */
    public static void checkIcon(GuiGraphicsExtractor g, int cx, int cy, int color) {
        // Each step is 2px tall so neighbouring pixels touch and the stroke has no gaps.
        for (int i = 0; i < 3; i++) g.fill(cx - 4 + i, cy + i, cx - 3 + i, cy + 2 + i, color);
        for (int i = 0; i < 6; i++) g.fill(cx - 1 + i, cy + 2 - i, cx + i, cy + 4 - i, color);
    }

    /** A diagonal cross. */
    public static void crossIcon(GuiGraphicsExtractor g, int cx, int cy, int color) {
        // Segments are 2px wide for the same reason; the two strokes cross in the middle rows.
        for (int i = 0; i < 8; i++) {
            g.fill(cx - 4 + i, cy - 4 + i, cx - 2 + i, cy - 3 + i, color);
            g.fill(cx + 2 - i, cy - 4 + i, cx + 4 - i, cy - 3 + i, color);
        }
    }

    /** A box with a marker on its right face. */
    public static void sideIcon(GuiGraphicsExtractor g, int cx, int cy, int color, int faceColor) {
        frame(g, cx - 5, cy - 4, cx + 4, cy + 5, color);   // the box
        g.fill(cx + 4, cy - 3, cx + 6, cy + 4, faceColor); // the face marker
    }

    /** An arrow pointing into a wall. */
    public static void outputIcon(GuiGraphicsExtractor g, int cx, int cy, int color, int wall) {
        g.fill(cx - 5, cy - 1, cx + 1, cy + 1, color);
        for (int i = 0; i < 3; i++) g.fill(cx + 1 + i, cy - 3 + i, cx + 2 + i, cy + 3 - i, color);
        g.fill(cx + 5, cy - 5, cx + 6, cy + 6, wall);
    }

    /** An equals sign. */
    public static void exactIcon(GuiGraphicsExtractor g, int cx, int cy, int color) {
        g.fill(cx - 3, cy - 2, cx + 4, cy - 1, color);
        g.fill(cx - 3, cy + 1, cx + 4, cy + 2, color);
    }

    /** Redstone mode glyph: a red block with a mode mark, or a square wave for mode 3. */
    public static void redstoneIcon(GuiGraphicsExtractor g, int cx, int cy, int mode, boolean signal) {
        // Only mode 2 greys out the block. Values other than 0, 1 and 3 fall through to the minus
        // mark.
        int lit = mode == QuotaMath.REDSTONE_IGNORE ? TEXT_MUTED : NEON_RED;
        if (mode == QuotaMath.REDSTONE_PULSE) { // a square wave
            // Without a signal the wave is drawn in a darker red.
            int wire = signal ? NEON_RED : 0xFFB02020;
            g.fill(cx - 6, cy + 2, cx - 3, cy + 3, wire);
            g.fill(cx - 3, cy - 3, cx - 2, cy + 3, wire);
            g.fill(cx - 3, cy - 3, cx + 2, cy - 2, wire);
            g.fill(cx + 1, cy - 3, cx + 2, cy + 3, wire);
            g.fill(cx + 1, cy + 2, cx + 6, cy + 3, wire);
            return;
        }
        g.fill(cx - 6, cy - 2, cx - 2, cy + 2, lit);     // the red block
        switch (mode) {
            case QuotaMath.REDSTONE_KILL: // cross
                for (int i = 0; i < 5; i++) {
                    g.fill(cx + i, cy - 2 + i, cx + i + 1, cy - 1 + i, TEXT_LIGHT);
                    g.fill(cx + 4 - i, cy - 2 + i, cx + 5 - i, cy - 1 + i, TEXT_LIGHT);
                }
                break;
            case QuotaMath.REDSTONE_INVERTED: // check
                g.fill(cx, cy, cx + 1, cy + 2, NEON_GREEN);
                g.fill(cx + 1, cy + 1, cx + 2, cy + 3, NEON_GREEN);
                g.fill(cx + 2, cy - 1, cx + 3, cy + 2, NEON_GREEN);
                g.fill(cx + 3, cy - 2, cx + 4, cy, NEON_GREEN);
                g.fill(cx + 4, cy - 3, cx + 5, cy - 1, NEON_GREEN);
                break;
            default: // minus
                g.fill(cx, cy - 1, cx + 5, cy + 1, TEXT_MUTED);
                break;
        }
    }

    /** A drop. */
    public static void dropIcon(GuiGraphicsExtractor g, int cx, int cy, int color) {
        g.fill(cx, cy - 4, cx + 1, cy - 2, color);
        g.fill(cx - 1, cy - 2, cx + 2, cy, color);
        g.fill(cx - 2, cy, cx + 3, cy + 3, color);
        g.fill(cx - 1, cy + 3, cx + 2, cy + 4, color);
    }

    /** A small frame holding a filled square. */
    public static void itemIcon(GuiGraphicsExtractor g, int cx, int cy, int color) {
        frame(g, cx - 3, cy - 3, cx + 4, cy + 4, color);
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, color);
    }

    /** A hash sign. */
    public static void tagIcon(GuiGraphicsExtractor g, int cx, int cy, int color) {
        g.fill(cx - 2, cy - 4, cx - 1, cy + 5, color);
        g.fill(cx + 1, cy - 4, cx + 2, cy + 5, color);
        g.fill(cx - 4, cy - 2, cx + 4, cy - 1, color);
        g.fill(cx - 4, cy + 1, cx + 4, cy + 2, color);
    }
}
