package dev.wellavel.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

// The per-resource default cap that a fresh rule starts from, read from a data
// map. Accepts either an object with a "limit" field or a bare number.
public record DefaultLimit(long limit) {
	private static final Codec<DefaultLimit> OBJECT_CODEC = RecordCodecBuilder.create(
			i -> i.group(Codec.LONG.fieldOf("limit").forGetter(DefaultLimit::limit)).apply(i, DefaultLimit::new));

	/**
	 * The object form is tried first, and a bare number such as 64 also reads as DefaultLimit(64).
	 * Encoding writes the object form.
	 */
	public static final Codec<DefaultLimit> CODEC = Codec.withAlternative(
			OBJECT_CODEC, Codec.LONG.xmap(DefaultLimit::new, DefaultLimit::limit));
}
