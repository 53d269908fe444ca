// Stand-in for Minecraft's built-in registries.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    /**
     * These registries are never frozen, so registering still works after loading, where
     * Minecraft's frozen registries throw.
     */
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, Identifier.withDefaultNamespace("air"), Item::builtInRegistryHolder);
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK, Identifier.withDefaultNamespace("air"), Block::builtInRegistryHolder);
    public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID, Identifier.withDefaultNamespace("empty"), Fluid::builtInRegistryHolder);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.BLOCK_ENTITY_TYPE, null, null);
    public static final Registry<MenuType<?>> MENU = new Registry<>(Registries.MENU, null, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE, null, null);

    /** In the order the loader fires their registry events. */
    public static final List<Registry<?>> ALL = List.of(DATA_COMPONENT_TYPE, FLUID, BLOCK, ITEM, BLOCK_ENTITY_TYPE, MENU);

    private BuiltInRegistries() {
    }
}
