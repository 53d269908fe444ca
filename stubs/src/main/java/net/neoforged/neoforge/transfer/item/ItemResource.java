// Stand-in for NeoForge's ItemResource: an item with its components, compared by value.
package net.neoforged.neoforge.transfer.item;

import java.util.Objects;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(Items.AIR, DataComponentPatch.EMPTY);

    private final Item item;
    private final DataComponentPatch components;

    private ItemResource(Item item, DataComponentPatch components) {
        this.item = item;
        this.components = components;
    }

    public static ItemResource of(Item item, DataComponentPatch components) {
        return item == Items.AIR ? EMPTY : new ItemResource(item, components);
    }

    public static ItemResource of(Item item) {
        return of(item, DataComponentPatch.EMPTY);
    }

    public static ItemResource of(ItemStack stack) {
        return of(stack.getItem(), stack.getComponentsPatch());
    }

    public Item getItem() {
        return item;
    }

    public DataComponentPatch getComponentsPatch() {
        return components;
    }

    public int getMaxStackSize() {
        // Ignores a max stack size set in the components, which NeoForge's ItemResource honours.
        return item.getDefaultMaxStackSize();
    }

    public ItemStack toStack(int count) {
        ItemStack stack = new ItemStack(item, count);
        stack.applyComponents(components);
        return stack;
    }

    @Override
    public boolean isEmpty() {
        return item == Items.AIR;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource r && item == r.item && components.equals(r.components);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, components);
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
