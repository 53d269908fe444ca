// Stand-in for NeoForge's ConfigurationScreen: lists each config entry by its translated name with its value.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;
    private final List<String> lines = new ArrayList<>();

    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.translatable(container.getModId() + ".configuration.title"));
        this.container = container;
        this.parent = parent;
    }

    /**
     * Rebuilds the read-only text lines each time the screen is initialised; NeoForge's screen
     * lists editable options instead.
     */
    @Override
    protected void init() {
        lines.clear();
        for (ModConfig config : container.getConfigs()) {
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                String name = value.getTranslationKey() == null ? value.getName() : Component.translatable(value.getTranslationKey()).getString();
                lines.add(name + ": " + value.get());
            }
        }
    }

    /** The listed entries, "name: value". */
    public List<String> lines() {
        return lines;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, title, 8, 8, 0xFFFFFFFF, false);
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(font, Component.literal(lines.get(i)), 8, 24 + 12 * i, 0xFFE0E0E0, false);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
