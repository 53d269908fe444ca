// Stand-in for NeoForge's FluidType: the shared name of a fluid and its flowing form.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

public final class FluidType {
    private final String name;

    public FluidType(String name) {
        this.name = name;
    }

    public Component getDescription() {
        return Component.translatable("fluid_type.minecraft." + name);
    }
}
