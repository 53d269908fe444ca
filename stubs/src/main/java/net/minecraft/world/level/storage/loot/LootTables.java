// Stand-in for Minecraft's block loot tables: "minecraft:item" entries and the "minecraft:copy_components" function.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class LootTables {
    private LootTables() {
    }

    /** What breaking the block drops by its table data/<ns>/loot_table/blocks/<path>.json; nothing without a table. */
    public static List<ItemStack> dropsOf(BlockState state, BlockEntity be) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        List<ItemStack> drops = new ArrayList<>();
        try (InputStream in = LootTables.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return drops;
            }
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Pool rolls and conditions are ignored, so each entry of every pool adds exactly one
            // stack. Minecraft rolls each pool and tests its conditions, such as
            // survives_explosion.
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                for (JsonElement entry : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    drops.add(item(entry.getAsJsonObject(), be));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return drops;
    }

    private static ItemStack item(JsonObject entry, BlockEntity be) {
        // Here any entry type other than item, and any function other than copy_components,
        // throws, while Minecraft supports many more of both.
        if (!"minecraft:item".equals(entry.get("type").getAsString())) {
            throw new IllegalArgumentException("Unsupported loot entry " + entry.get("type"));
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString())));
        if (entry.has("functions")) {
            for (JsonElement function : entry.getAsJsonArray("functions")) {
                JsonObject f = function.getAsJsonObject();
                if (!"minecraft:copy_components".equals(f.get("function").getAsString())) {
                    throw new IllegalArgumentException("Unsupported loot function " + f.get("function"));
                }
                DataComponentMap components = be == null ? DataComponentMap.builder().build() : be.collectComponents();
                for (JsonElement include : f.getAsJsonArray("include")) {
                    copy(components, BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(include.getAsString())), stack);
                }
            }
        }
        return stack;
    }

    private static <T> void copy(DataComponentMap from, DataComponentType<T> type, ItemStack to) {
        T value = from.get(type);
        if (value != null) {
            to.set(type, value);
        }
    }
}
