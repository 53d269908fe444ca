// Stand-in for Minecraft's ValueInput: reads a block entity's saved values from a JSON object.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Optional;

public final class ValueInput {
    private final JsonObject json;

    public ValueInput(JsonObject json) {
        this.json = json;
    }

    public int getIntOr(String key, int fallback) {
        return read(key, Codec.INT).orElse(fallback);
    }

    public long getLongOr(String key, long fallback) {
        return read(key, Codec.LONG).orElse(fallback);
    }

    public String getStringOr(String key, String fallback) {
        return read(key, Codec.STRING).orElse(fallback);
    }

    /** Empty when the key is absent or its value does not decode. */
    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement value = json.get(key);
        if (value == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(codec.decode(value));
        } catch (IllegalArgumentException malformed) {
            return Optional.empty();
        }
    }
}
