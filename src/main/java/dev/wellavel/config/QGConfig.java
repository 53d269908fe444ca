/*
 * Declares the server-side limits as a NeoForge config spec: the number of active rule cards,
 * whether OVERFLOW may push excess sideways, and how long counted target content is cached. The
 * three getters read the live values and pass the two integers through QuotaMath clamps. They
 * return the DEFAULT_ constants when reading throws IllegalStateException, as it does before the
 * config is loaded. The same constants also serve as the spec's defaults, so the fallback matches
 * a fresh config.
 */
package dev.wellavel.config;

import dev.wellavel.logic.QuotaMath;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All server-side limits of the mod live here.
 */
public final class QGConfig {
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.IntValue MAX_RULES;
    private static final ModConfigSpec.BooleanValue ALLOW_OVERFLOW;
    private static final ModConfigSpec.IntValue COUNT_CACHE_TICKS;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The upper bound comes from QuotaMath.MAX_RULES, so the accepted range runs from 1 to
        // that limit.
        MAX_RULES = b.comment(
                        "How many rule cards of a Quota Gate are active (1 - 9).",
                        "Cards above this number are shown as disabled and ignored; their content is kept.")
                .translation("quota_gate.configuration.max_rules")
                .defineInRange("max_rules", QGConfig.DEFAULT_MAX_RULES, 1, QuotaMath.MAX_RULES);

        ALLOW_OVERFLOW = b.comment(
                        "Allow the OVERFLOW mode to push the excess into the block on the chosen side.",
                        "false = OVERFLOW behaves exactly like KEEP_MAX (nothing is sent sideways).")
                .translation("quota_gate.configuration.allow_overflow")
                .define("allow_overflow", QGConfig.DEFAULT_ALLOW_OVERFLOW);

        // 0 selects counting on every insertion; larger values go up to QuotaMath.MAX_CACHE_TICKS.
        COUNT_CACHE_TICKS = b.comment(
                        "0 = count the target's content on every insertion (exact, O(slots of the target)).",
                        ">0 = remember the counted amount for this many ticks (good for huge storages with thousands of slots).",
                        "Insertions through the gate itself are added to the cached value immediately; items that reach the",
                        "target in other ways are only seen after the cache expires. Changing the rules clears the cache.")
                .translation("quota_gate.configuration.count_cache_ticks")
                .defineInRange("count_cache_ticks", QGConfig.DEFAULT_COUNT_CACHE_TICKS, 0, QuotaMath.MAX_CACHE_TICKS);

        SPEC = b.build();
    }

    private QGConfig() {
    }

    // Fallback values, returned while the config is not loaded yet.
    public static final int DEFAULT_MAX_RULES = 9;
    public static final boolean DEFAULT_ALLOW_OVERFLOW = true;
    public static final int DEFAULT_COUNT_CACHE_TICKS = 0;

    /** Falls back to the default if the config is not loaded yet. */
    public static int maxRules() {
        try {
            // The spec already restricts the range, but the clamp is applied again to whatever
            // value is read.
            return QuotaMath.clampMaxRules(MAX_RULES.get());
        } catch (IllegalStateException notLoaded) {
            return DEFAULT_MAX_RULES;
        }
    }

    public static boolean allowOverflow() {
        try {
            return ALLOW_OVERFLOW.get();
        } catch (IllegalStateException notLoaded) {
            return DEFAULT_ALLOW_OVERFLOW;
        }
    }

    /**
     * Zero, which is also the fallback, means the target is counted on each insertion, as the
     * option's description states.
     */
    public static int countCacheTicks() {
        try {
            return QuotaMath.clampCacheTicks(COUNT_CACHE_TICKS.get());
        } catch (IllegalStateException notLoaded) {
            return DEFAULT_COUNT_CACHE_TICKS;
        }
    }
}
