// Stand-in for Mojang's serialization library (com.mojang.serialization): a codec turns values into JSON and back.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

/** Turns values of type A into JSON and back. Decoding malformed JSON throws IllegalArgumentException. */
public interface Codec<A> {
    /**
     * Unlike Mojang's Codec.INT, which narrows any JSON number with Number.intValue, this stub
     * rejects numbers with a fractional part and numbers outside the int range.
     */
    Codec<Integer> INT = of(JsonPrimitive::new, json -> {
        try {
            return integral(json).intValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("integer out of int range: " + MapCodec.describe(json));
        }
    });
    /**
     * The same difference holds here: Mojang's Codec.LONG narrows with Number.longValue, while
     * this stub rejects fractions and values outside the long range.
     */
    Codec<Long> LONG = of(JsonPrimitive::new, json -> {
        try {
            return integral(json).longValueExact();
        } catch (ArithmeticException e) {
            throw new IllegalArgumentException("integer out of long range: " + MapCodec.describe(json));
        }
    });
    Codec<Boolean> BOOL = of(JsonPrimitive::new, json -> {
        if (json instanceof JsonPrimitive p && p.isBoolean()) {
            return p.getAsBoolean();
        }
        throw new IllegalArgumentException("expected a boolean, got " + MapCodec.describe(json));
    });
    Codec<String> STRING = of(JsonPrimitive::new, json -> {
        if (json instanceof JsonPrimitive p && p.isString()) {
            return p.getAsString();
        }
        throw new IllegalArgumentException("expected a string, got " + MapCodec.describe(json));
    });

    JsonElement encode(A value);

    A decode(JsonElement json);

    /** A required field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                JsonElement json = object.get(name);
                if (json == null || json.isJsonNull()) {
                    throw new IllegalArgumentException("missing required field \"" + name + "\"");
                }
                return decodeField(self, name, json);
            }

            @Override
            public void encode(A value, JsonObject into) {
                into.add(name, self.encode(value));
            }
        };
    }

    /** An optional field: absent or null reads as defaultValue, and defaultValue is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject object) {
                JsonElement json = object.get(name);
                return json == null || json.isJsonNull() ? defaultValue : decodeField(self, name, json);
            }

            @Override
            public void encode(A value, JsonObject into) {
                if (!Objects.equals(value, defaultValue)) {
                    into.add(name, self.encode(value));
                }
            }
        };
    }

    /** A JSON array of values; decodes to an unmodifiable list. */
    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A value : list) {
                array.add(encode(value));
            }
            return array;
        }, json -> {
            if (!(json instanceof JsonArray array)) {
                throw new IllegalArgumentException("expected an array, got " + MapCodec.describe(json));
            }
            List<A> list = new ArrayList<>(array.size());
            for (int i = 0; i < array.size(); i++) {
                try {
                    list.add(decode(array.get(i)));
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("element " + i + ": " + e.getMessage(), e);
                }
            }
            return Collections.unmodifiableList(list);
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
    }

    /** Decodes with primary, falling back to alternative if primary throws; always encodes with primary. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return of(primary::encode, json -> {
            try {
                return primary.decode(json);
            } catch (RuntimeException first) {
                try {
                    return alternative.decode(json);
                } catch (RuntimeException second) {
                    first.addSuppressed(second);
                    throw first;
                }
            }
        });
    }

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json == null ? JsonNull.INSTANCE : json);
            }
        };
    }

    private static <A> A decodeField(Codec<A> codec, String name, JsonElement json) {
        try {
            return codec.decode(json);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("field \"" + name + "\": " + e.getMessage(), e);
        }
    }

    /** The value of a JSON number with no fractional part. */
    private static BigDecimal integral(JsonElement json) {
        if (json instanceof JsonPrimitive p && p.isNumber()) {
            try {
                BigDecimal value = p.getAsBigDecimal();
                if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0) {
                    return value;
                }
            } catch (NumberFormatException e) {
                // NaN, infinity or an unparsable number: fall through to the error below
            }
        }
        throw new IllegalArgumentException("expected an integer, got " + MapCodec.describe(json));
    }
}
