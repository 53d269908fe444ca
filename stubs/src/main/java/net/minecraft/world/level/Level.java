// Stand-in for Minecraft's Level: blocks, block entities, game time, signals, neighbour updates, teams.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class Level implements LevelReader {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    @Override
    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets a block. The block entity stays when the block stays the same (it gets the new state);
     * otherwise the old one is removed and the new block's one is added and loaded.
     * Flag 1 notifies the neighbours of the change.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        BlockEntity be = blockEntities.get(pos);
        states.put(pos, state);
        if (be != null && old.getBlock() == state.getBlock()) {
            be.setBlockState(state);
        } else {
            if (be != null) {
                be.setRemoved();
                blockEntities.remove(pos);
            }
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                created.setLevel(this);
                blockEntities.put(pos, created);
                created.onLoad();
            }
        }
        if ((flags & 1) != 0) {
            updateNeighbourForOutputSignal(pos, state.getBlock());
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Tells each neighbour (NeoForge's onNeighborChange) that the content at pos changed. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            BlockState state = getBlockState(neighbor);
            state.getBlock().onNeighborChange(state, this, neighbor, pos);
        }
    }

    /** Signals are read on demand, so a signal change needs no pushing to the neighbours. */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    /** The signal that the block at pos sends out towards direction. */
    public int getSignal(BlockPos pos, Direction direction) {
        return getBlockState(pos).getSignal(this, pos, direction);
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (getSignal(pos.relative(direction), direction) > 0) {
                return true;
            }
        }
        return false;
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    /** NeoForge: capability lookups ask the block entity standing there now, so there is nothing to forget. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity be = getBlockEntity(pos);
        return be == null ? null : capability.getCapability(be, context);
    }
}
