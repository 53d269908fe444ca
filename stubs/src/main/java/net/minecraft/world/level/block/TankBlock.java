// Stand-in for a vanilla-like fluid tank: a block entity with one fluid slot of 16 buckets.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TankBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class TankBlock extends Block implements EntityBlock {
    public TankBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TankBlockEntity(pos, state);
    }
}
