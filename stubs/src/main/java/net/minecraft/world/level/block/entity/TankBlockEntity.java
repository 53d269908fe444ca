// Stand-in for a fluid tank block entity: one slot of 16,000 mB.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.StacksResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

public class TankBlockEntity extends BlockEntity {
    public static final BlockEntityType<TankBlockEntity> TYPE = new BlockEntityType<>(TankBlockEntity::new, net.minecraft.world.level.block.Blocks.TANK);

    public final StacksResourceHandler<FluidResource> fluids = new StacksResourceHandler<>(1, FluidResource.EMPTY,
            (slot, resource) -> 16_000, this::setChanged);

    public TankBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }
}
