// Stand-in for Minecraft's BucketItem: an item that holds one bucket (1000 mB) of a fluid.
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    /** The filled bucket of each fluid. */
    public static final java.util.Map<Fluid, Item> BY_FLUID = new java.util.HashMap<>();

    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
        BY_FLUID.put(content, this);
    }

    public Fluid getContent() {
        return content;
    }
}
