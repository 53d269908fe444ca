// Stand-in for Minecraft's chest block entity: 27 item slots of up to 64 (less for items that stack less).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.StacksResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

public class ChestBlockEntity extends BlockEntity {
    public static final BlockEntityType<ChestBlockEntity> TYPE = new BlockEntityType<>(ChestBlockEntity::new, net.minecraft.world.level.block.Blocks.CHEST);

    public final StacksResourceHandler<ItemResource> items = new StacksResourceHandler<>(27, ItemResource.EMPTY,
            (slot, resource) -> Math.min(64, resource.getMaxStackSize()), this::setChanged);

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }
}
