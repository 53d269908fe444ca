// Stand-in for Minecraft's vanilla fluids: empty, water and lava with their flowing forms.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(new FluidType("empty")));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(new FluidType("water")));
    /**
     * Flowing water here is built by the source's constructor from the same class, while Minecraft
     * uses separate source and flowing subclasses.
     */
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", WATER.getFlowing());
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(new FluidType("lava")));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", LAVA.getFlowing());

    private Fluids() {
    }

    private static <F extends Fluid> F register(String name, F fluid) {
        return BuiltInRegistries.FLUID.register(Identifier.withDefaultNamespace(name), fluid);
    }
}
