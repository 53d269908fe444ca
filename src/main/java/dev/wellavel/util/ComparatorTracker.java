package dev.wellavel.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class ComparatorTracker {
    /**
     * Starts at -1 so the first update with any non-negative signal always notifies.
     */
    private int lastSignal = -1;

    public int lastSignal() {
        // Reports 0 before any signal has been sent.
        return Math.max(0, lastSignal);
    }

    /**
     * Notifies neighbouring comparators only when the signal differs from the last one sent.
     * Does nothing on the client.
     */
    public boolean update(Level level, BlockPos position, Block block, int signal) {
        if (level == null || level.isClientSide()) return false;
        if (signal == lastSignal) return false;
        lastSignal = signal;
        level.updateNeighbourForOutputSignal(position, block);
        return true;
    }
}
