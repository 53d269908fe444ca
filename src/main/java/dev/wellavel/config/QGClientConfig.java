/*
 * Defines two client-side boolean options with a NeoForge config builder, both defaulting to true,
 * and publishes the built SPEC. Each getter reads its value, but returns true instead when the
 * read throws IllegalStateException, as it does before the config is loaded.
 */
package dev.wellavel.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-only settings of the mod. */
public final class QGClientConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue GUI_ANIMATIONS;
    private static final ModConfigSpec.BooleanValue ITEM_TOOLTIPS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        GUI_ANIMATIONS = b.comment("Pulsing status light and fill bars in the Quota Gate GUI.")
                .translation("quota_gate.configuration.gui_animations")
                .define("gui_animations", true);
        ITEM_TOOLTIPS = b.comment("Show the stored mode and rules in the tooltip of a Quota Gate item that was broken with rules.")
                .translation("quota_gate.configuration.item_tooltips")
                .define("item_tooltips", true);
        // Built only after both values are defined, so the spec contains them.
        SPEC = b.build();
    }

    private QGClientConfig() {
    }

    /** Falls back to the default if the config is not loaded yet. */
    public static boolean guiAnimations() {
        try {
            return GUI_ANIMATIONS.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }

    /**
     * Same fallback as guiAnimations: true while the value cannot be read yet.
     */
    public static boolean itemTooltips() {
        try {
            return ITEM_TOOLTIPS.get();
        } catch (IllegalStateException notLoaded) {
            return true;
        }
    }
}
