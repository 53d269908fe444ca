// Stand-in for Minecraft's Component: a literal or translatable text with siblings and a style.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The text with translation keys resolved through the loaded language files. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
