// Stand-in for Minecraft's Item: stack size, use actions, registry holder and a mining tag for tools.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    /** The item form of each block, filled by BlockItem. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Holder.Reference<Item> holder = new Holder.Reference<>(this);
    private final int maxStackSize;
    private final TagKey<Block> mineable;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.mineable = properties.mineable;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return holder;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public String getDescriptionId() {
        return BuiltInRegistries.ITEM.getKey(this).toLanguageKey("item");
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        // Only the tag given to Properties.tool decides here, while Minecraft decides from the
        // item's tool data component.
        return mineable != null && state.is(mineable);
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    public static class Properties {
        private int maxStackSize = 64;
        private TagKey<Block> mineable;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** A tool that mines the blocks of this tag with drops. */
        public Properties tool(TagKey<Block> mineable) {
            this.mineable = mineable;
            return stacksTo(1);
        }
    }
}
