// Stand-in for NeoForge's FluidUtil: the fluid a filled bucket holds.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public final class FluidUtil {
    private FluidUtil() {
    }

    public static FluidStack getFirstStackContained(ItemStack stack) {
        return stack.getItem() instanceof BucketItem bucket ? new FluidStack(bucket.getContent(), 1000) : FluidStack.EMPTY;
    }
}
