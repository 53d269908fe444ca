// Stand-in for Minecraft's vanilla data components: only the custom name.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = DataComponentType.<Component>builder()
            .persistent(Codec.STRING.xmap(Component::literal, Component::getString)).build();

    private DataComponents() {
    }
}
