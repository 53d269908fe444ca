// Stand-in for Minecraft's FlowingFluid: a still source fluid and its flowing form.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.fluids.FluidType;

public class FlowingFluid extends Fluid {
    private final FlowingFluid source;
    private FlowingFluid flowing;

    /** A still source fluid; its flowing form is made with it. */
    public FlowingFluid(FluidType type) {
        super(type);
        this.source = this;
        this.flowing = new FlowingFluid(type, this);
    }

    private FlowingFluid(FluidType type, FlowingFluid source) {
        super(type);
        this.source = source;
        this.flowing = this;
    }

    public FlowingFluid getSource() {
        return source;
    }

    public FlowingFluid getFlowing() {
        return flowing;
    }

    @Override
    public Item getBucket() {
        return source == this ? super.getBucket() : source.getBucket();
    }
}
