// Stand-in for Minecraft's CreativeModeTab: what the loader listed in a tab.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public final class CreativeModeTab {
    private final List<ItemStack> items = new ArrayList<>();

    public List<ItemStack> getDisplayItems() {
        return items;
    }
}
