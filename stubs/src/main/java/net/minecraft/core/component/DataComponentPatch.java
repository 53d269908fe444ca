// Stand-in for Minecraft's DataComponentPatch: the components an item stack sets beyond its item's defaults.
package net.minecraft.core.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    /** A JSON object from component id to the value in that component's codec. */
    public static final Codec<DataComponentPatch> CODEC = Codec.of(DataComponentPatch::toJson, DataComponentPatch::fromJson);

    private final Map<DataComponentType<?>, Object> values;

    DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = values;
    }

    public static DataComponentPatch of(Map<DataComponentType<?>, Object> values) {
        return values.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(values));
    }

    public Map<DataComponentType<?>, Object> values() {
        return java.util.Collections.unmodifiableMap(values);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static <T> JsonElement encodeOne(DataComponentType<T> type, Object value) {
        return type.codec().encode((T) value);
    }

    private static JsonElement toJson(DataComponentPatch patch) {
        JsonObject json = new JsonObject();
        patch.values.forEach((type, value) -> {
            if (type.codec() != null) {
                json.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), encodeOne(type, value));
            }
        });
        return json;
    }

    private static DataComponentPatch fromJson(JsonElement json) {
        if (!json.isJsonObject()) {
            throw new IllegalArgumentException("expected an object of components, got " + json);
        }
        // Only set components are read and written; Minecraft's patch also records removed
        // components, written with a ! before the id, which this stub does not support.
        Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(entry.getKey()));
            if (type == null || type.codec() == null) {
                throw new IllegalArgumentException("unknown component " + entry.getKey());
            }
            values.put(type, type.codec().decode(entry.getValue()));
        }
        return values.isEmpty() ? EMPTY : new DataComponentPatch(values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataComponentPatch p && values.equals(p.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
