package dev.wellavel.data;

import dev.wellavel.WellaVel;
import dev.wellavel.logic.QuotaMath;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

public final class QGData {
	/**
	 * Also sent to clients with the same codec, so both sides see the same defaults. The false
	 * flag means a client is not required to have it.
	 */
	public static final DataMapType<Item, DefaultLimit> DEFAULT_LIMITS = DataMapType.builder(
					WellaVel.id("default_limits"), Registries.ITEM, DefaultLimit.CODEC)
			.synced(DefaultLimit.CODEC, false)
			.build();

	// Resources exempt from limiting, by item tag.
	public static final TagKey<Item> NEVER_LIMIT = TagKey.create(Registries.ITEM, WellaVel.id("never_limit"));

	// Used for fluids when no data map entry says otherwise: mB, one bucket.
	public static final long DEFAULT_FLUID_LIMIT = 1000;

	private QGData() {
	}

	public static void onRegister(RegisterDataMapTypesEvent event) {
		event.register(DEFAULT_LIMITS);
	}

	public static boolean isNeverLimited(Item item) {
		return item.builtInRegistryHolder().is(NEVER_LIMIT);
	}

	/**
	 * The fluid flag only picks the fallback. A data map entry on the item wins for both items and
	 * fluids.
	 */
	public static long defaultLimit(Item item, boolean fluid) {
		DefaultLimit entry = item.builtInRegistryHolder().getData(DEFAULT_LIMITS);
		// Data map values are clamped into 0..MAX_LIMIT, so -5 reads as 0 and 5,000,000,000 as
		// 1,000,000,000.
		if (entry != null) return QuotaMath.clampLimit(entry.limit());
		// Without a data map entry, item rules fall back to the max stack size.
		return fluid ? DEFAULT_FLUID_LIMIT : new ItemStack(item).getMaxStackSize();
	}
}
