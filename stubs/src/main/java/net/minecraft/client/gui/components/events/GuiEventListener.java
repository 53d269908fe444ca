// Stand-in for Minecraft's GuiEventListener: something that takes keys and typed characters.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.KeyEvent;

public interface GuiEventListener {
    default boolean keyPressed(KeyEvent event) {
        return false;
    }

    default boolean charTyped(char character) {
        return false;
    }

    default void setFocused(boolean focused) {
    }
}
