/*
 * Holds a gate's configuration: mode, whitelist flag, overflow side, rules, redstone mode and
 * rate. The compact constructor cleans every input, so each instance is canonical. Values loaded
 * by CODEC, received over STREAM_CODEC or built by the with methods all pass through that
 * constructor. Callers can therefore rely on rules that are sorted by slot, unique per slot and in
 * range, and on clamped int settings.
 */
package dev.wellavel.rules;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.wellavel.logic.QuotaMath;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Immutable gate configuration, stored as the {@code settings} data component.
 *
 * <p>Changes build a new instance with the {@code with*} methods.
 */
public record QuotaSettings(int mode, boolean whitelist, int overflowSide, List<QuotaRule> rules, int redstoneMode,
        int rateLimit) {
    /**
     * These defaults match the optional-field defaults in CODEC, so an empty stored component
     * decodes to the same values.
     */
    public static final QuotaSettings DEFAULT = new QuotaSettings(QuotaMath.MODE_KEEP_MAX, true,
            Direction.UP.get3DDataValue(), List.of(), QuotaMath.REDSTONE_KILL, 0);

    public static final Codec<QuotaSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("mode", QuotaMath.MODE_KEEP_MAX).forGetter(QuotaSettings::mode),
            Codec.BOOL.optionalFieldOf("whitelist", true).forGetter(QuotaSettings::whitelist),
            Codec.INT.optionalFieldOf("overflow_side", Direction.UP.get3DDataValue())
                    .forGetter(QuotaSettings::overflowSide),
            QuotaRule.CODEC.listOf().optionalFieldOf("rules", List.of()).forGetter(QuotaSettings::rules),
            Codec.INT.optionalFieldOf("redstone", QuotaMath.REDSTONE_KILL).forGetter(QuotaSettings::redstoneMode),
            Codec.INT.optionalFieldOf("rate", 0).forGetter(QuotaSettings::rateLimit))
            .apply(i, QuotaSettings::new));

    /**
     * The network format is the persisted codec, encoded with registry access.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuotaSettings> STREAM_CODEC =
            ByteBufCodecs.fromCodecWithRegistries(CODEC);

    /** Canonicalizes on construction so codec loads, sync loads, and withers all agree. */
    public QuotaSettings {
        mode = QuotaMath.clampMode(mode);
        redstoneMode = QuotaMath.clampRedstoneMode(redstoneMode);
        rateLimit = QuotaMath.clampRate(rateLimit);
        // Direction data values run from 0 to 5. Anything else, such as 7 or -1, falls back to UP.
        overflowSide = overflowSide >= 0 && overflowSide < 6 ? overflowSide : Direction.UP.get3DDataValue();

        List<QuotaRule> clean = new ArrayList<>();
        // Records which bindings are already taken. When two rules share a slot, only the first
        // one in input order survives.
        boolean[] used = new boolean[QuotaMath.MAX_RULES];
        // A null list yields no rules.
        if (rules != null) {
            for (QuotaRule rule : rules) {
                // Skips null rules, slots outside 0 to MAX_RULES-1, duplicate slots, unknown
                // kinds, and rules that lack a key or an icon.
                if (rule == null || rule.slot() < 0 || rule.slot() >= QuotaMath.MAX_RULES
                        || used[rule.slot()] || !QuotaMath.isValidKind(rule.kind())
                        || rule.key() == null || rule.icon() == null) {
                    continue;
                }
                used[rule.slot()] = true;
                // withLimit rebuilds the rule with its limit passed through QuotaMath.clampLimit.
                clean.add(rule.withLimit(rule.limit()));
            }
        }
        // Sorting by slot makes firstRule the lowest binding and makes record equality independent
        // of input order. List.copyOf returns an unmodifiable list.
        clean.sort(Comparator.comparingInt(QuotaRule::slot));
        rules = List.copyOf(clean);
    }

    public QuotaRule rule(int slot) {
        for (QuotaRule r : rules) {
            if (r.slot() == slot) {
                return r;
            }
        }
        return null;
    }

    /** Lowest occupied binding, or null when no rules are bound. */
    public QuotaRule firstRule() {
        return rules.isEmpty() ? null : rules.get(0);
    }

    /**
     * Returns the first unbound slot below maxRules, or -1 when every slot is bound or maxRules is
     * 0 or less. Example: rules at slots 0 and 2 with maxRules 4 returns 1.
     */
    public int firstFreeSlot(int maxRules) {
        for (int s = 0; s < maxRules; s++) {
            if (rule(s) == null) {
                return s;
            }
        }
        return -1;
    }

    public QuotaSettings withMode(int newMode) {
        return new QuotaSettings(newMode, whitelist, overflowSide, rules, redstoneMode, rateLimit);
    }

    public QuotaSettings withWhitelist(boolean newWhitelist) {
        return new QuotaSettings(mode, newWhitelist, overflowSide, rules, redstoneMode, rateLimit);
    }

    public QuotaSettings withOverflowSide(int newSide) {
        return new QuotaSettings(mode, whitelist, newSide, rules, redstoneMode, rateLimit);
    }

    public QuotaSettings withRedstoneMode(int newMode) {
        return new QuotaSettings(mode, whitelist, overflowSide, rules, newMode, rateLimit);
    }

    /**
     * Clamps the long before it becomes the int field, and the constructor clamps it again.
     */
    public QuotaSettings withRateLimit(long newRate) {
        return new QuotaSettings(mode, whitelist, overflowSide, rules, redstoneMode, QuotaMath.clampRate(newRate));
    }

    /** Returns a copy with the rule bound to {@code slot} removed, then replaced by {@code rule} if non-null. */
    public QuotaSettings withRule(int slot, QuotaRule rule) {
        // Keeps every rule not bound to slot, then appends the replacement rebound to slot, and
        // the constructor re-sorts the list. Passing null only removes the binding.
        List<QuotaRule> next = new ArrayList<>(rules.size() + 1);
        for (QuotaRule r : rules) {
            if (r.slot() != slot) {
                next.add(r);
            }
        }
        if (rule != null) {
            next.add(rule.withSlot(slot));
        }
        return new QuotaSettings(mode, whitelist, overflowSide, next, redstoneMode, rateLimit);
    }

    /** Resolves the overflow side, never returning the gate's own facing (auto-fallback). */
    public Direction overflowDirection(Direction facing) {
        // If the stored side equals facing, the side moves to the next data value, wrapping from 5
        // back to 0. Example: an overflow side of UP (1) with facing UP gives NORTH (2). Only one
        // side can equal facing, so one step is enough, and the guard just bounds the loop.
        Direction side = Direction.from3DDataValue(overflowSide);
        int guard = 0;
        while (side == facing && guard++ < 6) {
            side = Direction.from3DDataValue((side.get3DDataValue() + 1) % 6);
        }
        return side;
    }
}
