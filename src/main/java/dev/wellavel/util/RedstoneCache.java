/*
 * Caches the neighbour redstone signal for one game tick, so repeated isPowered calls within a
 * tick query the level once. invalidate forces a fresh check, and the client side reports
 * unpowered.
 */
package dev.wellavel.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class RedstoneCache {
    private long checkedAtTick = Long.MIN_VALUE;
    private boolean powered;

    public boolean isPowered(Level level, BlockPos position) {
        if (level == null || level.isClientSide()) return false;
        long now = level.getGameTime();
        if (now != checkedAtTick) {
            checkedAtTick = now;
            powered = level.hasNeighborSignal(position);
        }
        return powered;
    }

    public void invalidate() {
        checkedAtTick = Long.MIN_VALUE;
    }
}
