// Stand-in for Mojang's serialization library (com.mojang.serialization): a codec for some fields inside a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

/** Reads and writes some fields of a JSON object, leaving other fields alone. */
public abstract class MapCodec<A> {
    public abstract A decode(JsonObject object);

    public abstract void encode(A value, JsonObject into);

    /** A codec for a whole JSON object holding these fields. */
    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            encode(value, object);
            return object;
        }, json -> {
            if (!(json instanceof JsonObject object)) {
                throw new IllegalArgumentException("expected an object, got " + describe(json));
            }
            return decode(object);
        });
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** Writes nothing and decodes to value.get(). */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                return value.get();
            }

            @Override
            public void encode(A ignored, JsonObject into) {
            }
        };
    }

    /** Short text of some JSON for error messages. */
    static String describe(JsonElement json) {
        String text = json == null ? "null" : json.toString();
        return text.length() > 60 ? text.substring(0, 57) + "..." : text;
    }
}
