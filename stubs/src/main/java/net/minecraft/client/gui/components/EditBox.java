// Stand-in for Minecraft's EditBox: a one-line text field with a filter and a maximum length.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xFFE0E0E0;
    private boolean bordered = true;
    private Predicate<String> filter = text -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    /**
     * Minecraft's EditBox cuts a value that is already longer than the new maximum down to it;
     * this stub keeps the current value as it is.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    /** Takes the text if the filter accepts it, cut to the maximum length. */
    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        }
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean charTyped(char character) {
        if (!isVisible() || !isFocused() || value.length() >= maxLength || !filter.test(value + character)) {
            return false;
        }
        // Characters are only ever added at the end here, and backspace only ever removes the last
        // one, because there is no cursor; Minecraft's EditBox inserts at its cursor and replaces
        // any selection.
        value += character;
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (isVisible() && isFocused() && event.key() == KEY_BACKSPACE && !value.isEmpty()) {
            String shorter = value.substring(0, value.length() - 1);
            if (filter.test(shorter)) {
                value = shorter;
            }
            return true;
        }
        return false;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!isVisible()) {
            return;
        }
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + getWidth() + 1, getY() + getHeight() + 1, 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
        }
        graphics.text(font, Component.literal(value + (isFocused() ? "_" : "")), getX(), getY(), textColor, true);
    }
}
