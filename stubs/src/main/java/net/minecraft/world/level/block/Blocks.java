// Stand-in for Minecraft's vanilla blocks: air, stone, a chest, a tank and a redstone block.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    /**
     * Air gets plain properties here, unlike vanilla, where it is an AirBlock marked as air,
     * replaceable and without a loot table.
     */
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().requiresCorrectToolForDrops()));
    public static final ChestBlock CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()));
    public static final TankBlock TANK = register("tank", new TankBlock(BlockBehaviour.Properties.of()));
    public static final RedstoneBlock REDSTONE_BLOCK = register("redstone_block", new RedstoneBlock(BlockBehaviour.Properties.of()));

    private Blocks() {
    }

    private static <B extends Block> B register(String name, B block) {
        return BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
    }
}
