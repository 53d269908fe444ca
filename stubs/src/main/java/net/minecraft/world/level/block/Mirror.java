// Stand-in for Minecraft's Mirror: flips across the north-south or the east-west axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that mirrors this facing: a half turn for facings across the mirror, none otherwise. */
    public Rotation getRotation(Direction direction) {
        boolean across = switch (this) {
            case LEFT_RIGHT -> direction == Direction.NORTH || direction == Direction.SOUTH;
            case FRONT_BACK -> direction == Direction.EAST || direction == Direction.WEST;
            default -> false;
        };
        return across ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
