package dev.wellavel.rules;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.wellavel.logic.QuotaMath;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.resources.Identifier;

/**
 * One monitored filter. Immutable.
 *
 * @param slot       slot binding, unique within a gate
 * @param kind       0 item, 1 tag, 2 fluid, 3 exact item
 * @param key        item id, fluid id, item id for exact rules, or tag id
 * @param icon       icon item id
 * @param limit      quota count
 * @param components DataComponent filter used by exact rules
 */
public record QuotaRule(int slot, int kind, Identifier key, Identifier icon, long limit,
        DataComponentPatch components) {
    /**
     * An absent limit reads as 64 and absent components as EMPTY. Stored limits are clamped later
     * by withLimit in QuotaSettings.
     */
    public static final Codec<QuotaRule> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("slot").forGetter(QuotaRule::slot),
            Codec.INT.fieldOf("kind").forGetter(QuotaRule::kind),
            Identifier.CODEC.fieldOf("key").forGetter(QuotaRule::key),
            Identifier.CODEC.fieldOf("icon").forGetter(QuotaRule::icon),
            Codec.LONG.optionalFieldOf("limit", 64L)
                    .forGetter(QuotaRule::limit),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY)
                    .forGetter(QuotaRule::components)).apply(i, QuotaRule::new));

    /**
     * Guarantees components is never null, so exact matching and labels can use it directly.
     */
    public QuotaRule {
        components = components == null ? DataComponentPatch.EMPTY : components;
    }

    public boolean isFluid() {
        return kind == QuotaMath.KIND_FLUID;
    }

    public boolean isTag() {
        return kind == QuotaMath.KIND_ITEM_TAG;
    }

    public boolean isExact() {
        return kind == QuotaMath.KIND_ITEM_EXACT;
    }

    /**
     * Always clamps, so every rule built through QuotaSettings carries a limit within QuotaMath's
     * range.
     */
    public QuotaRule withLimit(long newLimit) {
        return new QuotaRule(slot, kind, key, icon, QuotaMath.clampLimit(newLimit), components);
    }

    /**
     * Does not range-check the slot. QuotaSettings drops any slot outside 0..8.
     */
    public QuotaRule withSlot(int newSlot) {
        return new QuotaRule(newSlot, kind, key, icon, limit, components);
    }
}
