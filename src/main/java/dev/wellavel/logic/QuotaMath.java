package dev.wellavel.logic;

import java.util.Locale;
import java.util.function.Predicate;

// Pure rules of the mod, free of Minecraft types.
public final class QuotaMath {
	// Rule kinds.
	public static final int KIND_ITEM = 0;
	public static final int KIND_ITEM_TAG = 1;
	public static final int KIND_FLUID = 2;
	public static final int KIND_ITEM_EXACT = 3;
	public static final int KIND_COUNT = 4;

	// What the redstone signal does to a rule.
	public static final int REDSTONE_KILL = 0;
	public static final int REDSTONE_INVERTED = 1;
	public static final int REDSTONE_IGNORE = 2;
	public static final int REDSTONE_PULSE = 3;
	public static final int REDSTONE_COUNT = 4;

	// Upper bound for a rule's rate.
	public static final int MAX_RATE = 1_000_000;

	public static final int FLUID_RATE_SCALE = 1000;
	private static final long TICKS_PER_SECOND = 20;

	public static final int RES_ITEM = 0;
	public static final int RES_FLUID = 1;

	public static final int MODE_KEEP_MAX = 0;
	public static final int MODE_PASS_ONLY = 1;
	public static final int MODE_OVERFLOW = 2;
	public static final int MODE_COUNT = 3;

	// Capping the limit well below a `long` keeps intermediate computations
	// (fill ratio, clamp, display) away from overflow.
	public static final long MAX_LIMIT = 1_000_000_000L;

	public static final int MAX_RULES = 9;

	// Longest allowed cache lifetime, in ticks.
	public static final int MAX_CACHE_TICKS = 20 * 60;

	// One press steps the limit by this, or 64x that with shift: one item for
	// items, one bucket for fluids.
	public static final long ITEM_STEP = 1;
	public static final long FLUID_STEP = 1000;

	public static final long SHIFT_MULTIPLIER = 64;

	private QuotaMath() {
	}

	/**
	 * Result always lies in 0..1,000,000,000.
	 */
	public static long clampLimit(long limit) {
		return Math.max(0, Math.min(MAX_LIMIT, limit));
	}

	/**
	 * At least one rule, at most MAX_RULES (9).
	 */
	public static int clampMaxRules(int rules) {
		return Math.max(1, Math.min(MAX_RULES, rules));
	}

	public static int clampCacheTicks(int ticks) {
		return Math.max(0, Math.min(MAX_CACHE_TICKS, ticks));
	}

	/**
	 * An unknown mode becomes KILL rather than the nearest valid mode.
	 */
	public static int clampRedstoneMode(int mode) {
		return mode >= 0 && mode < REDSTONE_COUNT ? mode : REDSTONE_KILL;
	}

	/**
	 * Takes a long so oversized input clamps before the int cast. For example, 5,000,000,000
	 * becomes 1,000,000.
	 */
	public static int clampRate(long rate) {
		return (int) Math.max(0, Math.min(MAX_RATE, rate));
	}

	public static int clampMode(int mode) {
		return mode >= 0 && mode < MODE_COUNT ? mode : MODE_KEEP_MAX;
	}

	public static boolean isValidKind(int kind) {
		return kind >= 0 && kind < KIND_COUNT;
	}

	// Wrapping cycle through [0, count).
	public static int cycle(int value, int count, int direction) {
		// Returning 0 here avoids floorMod throwing on a zero divisor. For example, cycle(0, 4,
		// -1) = 3.
		if (count <= 0) return 0;
		return Math.floorMod(value + direction, count);
	}

	// The gap between the counted quantity and the limit, never negative.
	public static long room(long limit, long counted) {
		// room(64, 70) = 0. room(64, -5) = 64, because a negative count reads as 0.
		return Math.max(0, clampLimit(limit) - Math.max(0, counted));
	}

	// How much of an insertion fits under the limit.
	public static int allowed(int amount, long limit, long counted) {
		if (amount <= 0) return 0;
		// The result never exceeds amount, so the int cast cannot overflow.
		return (int) Math.min(amount, room(limit, counted));
	}

	// How much may go into a target. Pass-only lets everything through when
	// the match state equals the whitelist flag; the other modes let matching
	// resources through up to the smallest remaining room.
	public static int targetBudget(int mode, boolean hasMatch, boolean passing, int amount, long minRoom) {
		if (amount <= 0) return 0;
		return switch (clampMode(mode)) {
			// With passing true only matching resources go through, with false only non-matching
			// ones, in full.
			case MODE_PASS_ONLY -> hasMatch == passing ? amount : 0;
			default -> hasMatch ? (int) Math.min(amount, Math.max(0, minRoom)) : 0;
		};
	}

	// In overflow mode, the part of a request that did not go into the target.
	public static int overflowAmount(int mode, boolean vacuumEnabled, int total, int intoTarget) {
		if (mode != MODE_OVERFLOW || !vacuumEnabled) return 0;
		// For example, total 10 with 4 into the target gives 6.
		return Math.max(0, total - Math.max(0, intoTarget));
	}

	// Whether a rule of this kind may ever touch a resource of this kind.
	public static boolean kindAccepts(int kind, int resourceKind) {
		return switch (kind) {
			case KIND_ITEM, KIND_ITEM_TAG, KIND_ITEM_EXACT -> resourceKind == RES_ITEM;
			case KIND_FLUID -> resourceKind == RES_FLUID;
			default -> false;
		};
	}

	// Whether a resource matches a rule: by key for item, fluid and exact
	// rules, by the tag predicate for tag rules.
	public static <K> boolean matches(int ruleKind, K ruleKey, int resKind, K resKey, Predicate<K> inRuleTag) {
		if (resKey == null || !kindAccepts(ruleKind, resKind)) return false;
		return switch (ruleKind) {
			case KIND_ITEM, KIND_FLUID, KIND_ITEM_EXACT -> resKey.equals(ruleKey);
			case KIND_ITEM_TAG -> inRuleTag != null && inRuleTag.test(resKey);
			default -> false;
		};
	}

	// Redstone in, rule verdict out. KILL blocks while powered, INVERTED while
	// unpowered; the other modes never block.
	public static boolean isBlocked(int mode, boolean powered) {
		return switch (mode) {
			case REDSTONE_KILL -> powered;
			case REDSTONE_INVERTED -> !powered;
			default -> false;
		};
	}

	// Whether the mode looks at the signal level at all.
	public static boolean readsRedstone(int mode) {
		return mode == REDSTONE_KILL || mode == REDSTONE_INVERTED;
	}

	// Token bucket kept in 20ths, so the division by 20 never loses the
	// remainder. Holds at most one second of budget, and at most one second
	// is refilled per call.
	public static long rateTokens(long tokens20, long lastTick, long nowTick, long perSecond, boolean fresh) {
		// A rate of zero or less means unlimited. rateAllowed then grants the whole amount.
		if (perSecond <= 0) return Long.MAX_VALUE;
		long capacity = perSecond * TICKS_PER_SECOND;
		if (fresh) return capacity;
		// A tick count running backwards adds nothing. A gap of more than 20 ticks refills only
		// one second's worth.
		long elapsed = Math.max(0, Math.min(TICKS_PER_SECOND, nowTick - lastTick));
		// At 5 per second, capacity is 100. Starting from 40, three ticks later the bucket holds
		// 40 + 15 = 55.
		return Math.min(capacity, Math.max(0, tokens20) + elapsed * perSecond);
	}

	// Whole units the budget may spend this tick, clipped to what is asked.
	public static int rateAllowed(int amount, long tokens20) {
		if (amount <= 0) return 0;
		// 55 twentieths give 2 whole units. The remainder of 15 stays in the bucket.
		return (int) Math.min(amount, tokens20 / TICKS_PER_SECOND);
	}

	// Linear 0..15 over fill level. Any content at all reads as at least 1.
	public static int comparatorSignal(long counted, long limit) {
		// A zero limit reads as full.
		if (limit <= 0) return 15;
		if (counted <= 0) return 0;
		if (counted >= limit) return 15;
		// With limit 64, a count of 1 gives 1 and a count of 63 gives 1 + 13 = 14. Only a full
		// count reaches 15.
		return 1 + (int) Math.min(13, counted * 14 / limit);
	}

	public static long step(boolean fluid, boolean bulk) {
		long base = fluid ? FLUID_STEP : ITEM_STEP;
		return bulk ? base * SHIFT_MULTIPLIER : base;
	}

	// A button press. Clamped, not wrapped: "up" past 10^9 staying there is
	// the least surprising answer.
	public static long stepLimit(long current, int direction, boolean fluid, boolean bulk) {
		// Only the sign of direction counts, so 5 steps once. A shifted fluid step is 64,000 mB.
		long delta = step(fluid, bulk) * Integer.signum(direction);
		return clampLimit(current + delta);
	}

	// Compact form with k, M and G suffixes.
	public static String formatCompact(long n) {
		n = Math.max(0, n);
		if (n < 10_000) return Long.toString(n);
		// 12,345 becomes "12.3k", and 10,000 becomes "10k" once ".0" is trimmed.
		if (n < 100_000) return trim(String.format(Locale.ROOT, "%.1f", n / 1e3)) + "k";
		// Truncates, so 123,456 becomes "123k".
		if (n < 1_000_000) return (n / 1_000) + "k";
		if (n < 100_000_000) return trim(String.format(Locale.ROOT, "%.1f", n / 1e6)) + "M";
		if (n < 1_000_000_000) return (n / 1_000_000) + "M";
		// 1,500,000,000 becomes "1.5G".
		return trim(String.format(Locale.ROOT, "%.1f", n / 1e9)) + "G";
	}

	public static String formatFull(long n) {
		// Locale.ROOT keeps the grouping fixed, so 1234567 becomes "1,234,567" whatever the
		// player's locale.
		return String.format(Locale.ROOT, "%,d", n);
	}

	private static String trim(String decimal) {
		return decimal.endsWith(".0") ? decimal.substring(0, decimal.length() - 2) : decimal;
	}
}
