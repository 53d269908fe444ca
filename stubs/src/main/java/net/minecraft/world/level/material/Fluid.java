// Stand-in for Minecraft's Fluid: its type, its bucket and its registry holder.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidType;

public class Fluid {
    private final Holder.Reference<Fluid> holder = new Holder.Reference<>(this);
    private final FluidType type;

    /**
     * The FluidType is fixed at construction here, while Minecraft's Fluid takes no constructor
     * arguments.
     */
    public Fluid(FluidType type) {
        this.type = type;
    }

    public Holder.Reference<Fluid> builtInRegistryHolder() {
        return holder;
    }

    public FluidType getFluidType() {
        return type;
    }

    public Item getBucket() {
        return BucketItem.BY_FLUID.getOrDefault(this, Items.AIR);
    }
}
