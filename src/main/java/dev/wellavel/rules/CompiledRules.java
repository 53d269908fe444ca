package dev.wellavel.rules;

import dev.wellavel.logic.QuotaMath;

import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * Pre-parsed view of a {@link QuotaSettings}'s rules. Ids are resolved against
 * the item/fluid registries once at compile time, so matching a candidate
 * needs no further lookups.
 */
public final class CompiledRules {
    /**
     * One resolved rule. The kind decides which of item, tag, fluid or exact is set; the others
     * stay null.
     */
    public static final class Rule {
        public final int slot;
        public final int kind;
        public final Item item;          // item rules
        public final TagKey<Item> tag;   // tag rules
        public final Fluid fluid;        // fluid rules
        public final ItemResource exact; // exact rules (item + components)
        public final long limit;
        // Predicate cache for tag rules: allocated once per compiled rule.
        private final Predicate<Item> tagTest;

        Rule(int slot, int kind, Item item, TagKey<Item> tag, Fluid fluid, ItemResource exact, long limit) {
            this.slot = slot;
            this.kind = kind;
            this.item = item;
            this.tag = tag;
            this.fluid = fluid;
            this.exact = exact;
            this.limit = limit;
            // Built once here so tag matching allocates no lambda per candidate.
            this.tagTest = tag == null ? null : i -> i.builtInRegistryHolder().is(tag);
        }

        /** Item branch of {@link QuotaMath#matches} against a candidate. */
        public boolean matchesItem(ItemResource resource) {
            // Exact rules compare the whole resource, components included. Other item kinds
            // compare only the Item.
            if (kind == QuotaMath.KIND_ITEM_EXACT) {
                return QuotaMath.matches(kind, exact, QuotaMath.RES_ITEM, resource, null);
            }
            return QuotaMath.matches(kind, item, QuotaMath.RES_ITEM, resource.getItem(), tagTest);
        }

        /** Fluid branch of {@link QuotaMath#matches} against a fluid source. */
        public boolean matchesFluid(Fluid candidate) {
            // The candidate is reduced to its source fluid, the same form fluid() stores, so
            // flowing and still variants match one rule.
            return QuotaMath.matches(kind, fluid, QuotaMath.RES_FLUID, source(candidate), null);
        }

        public boolean isFluid() {
            return kind == QuotaMath.KIND_FLUID;
        }
    }

    /**
     * Shared instance returned whenever nothing compiles.
     */
    public static final CompiledRules EMPTY = new CompiledRules(new Rule[0]);

    private final Rule[] rules;

    /**
     * Rules keep the order of QuotaSettings.rules(), which is sorted by slot.
     */
    private CompiledRules(Rule[] rules) {
        this.rules = rules;
    }

    public int size() {
        return rules.length;
    }

    /**
     * The index is a position in this array, not a slot. Use bySlot for slot lookups.
     */
    public Rule get(int index) {
        return rules[index];
    }

    public boolean isEmpty() {
        return rules.length == 0;
    }

    /** The rule bound to a slot, or null. Scans the array; no allocation. */
    public Rule bySlot(int slot) {
        for (Rule r : rules) {
            if (r.slot == slot) {
                return r;
            }
        }
        return null;
    }

    /** First resolvable rule regardless of kind, or null. */
    public Rule first() {
        return rules.length == 0 ? null : rules[0];
    }

    /**
     * Indices of every item rule the candidate satisfies, written into {@code out}
     * in ascending slot order. No allocation.
     *
     * @return how many entries of {@code out} were filled
     */
    public int collectItemMatches(ItemResource resource, int[] out) {
        // out must hold at least size() entries. It receives array indices, not slots.
        int n = 0;
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].matchesItem(resource)) {
                out[n++] = i;
            }
        }
        return n;
    }

    /** Same, for a candidate fluid. */
    public int collectFluidMatches(Fluid fluid, int[] out) {
        int n = 0;
        for (int i = 0; i < rules.length; i++) {
            if (rules[i].matchesFluid(fluid)) {
                out[n++] = i;
            }
        }
        return n;
    }

    public static CompiledRules compile(QuotaSettings settings, int maxRules) {
        // Rules bound at or above the clamped maximum are skipped rather than rejected.
        int max = QuotaMath.clampMaxRules(maxRules);
        // Sized for every rule, then trimmed. Skipped and unresolved rules leave gaps that
        // arraycopy removes.
        Rule[] tmp = new Rule[settings.rules().size()];
        int n = 0;
        for (QuotaRule rule : settings.rules()) {
            if (rule.slot() >= max) {
                continue;
            }
            Rule compiled = compileOne(rule);
            if (compiled != null) {
                tmp[n++] = compiled;
            }
        }
        // With no rule kept, the shared EMPTY is returned instead of a new empty instance.
        if (n == 0) {
            return EMPTY;
        }
        Rule[] result = new Rule[n];
        System.arraycopy(tmp, 0, result, 0, n);
        return new CompiledRules(result);
    }

    // Kinds: 0 item, 1 tag, 2 fluid, 3 exact item; unknown kinds or unresolvable ids yield null.
    private static Rule compileOne(QuotaRule rule) {
        return switch (rule.kind()) {
            case QuotaMath.KIND_FLUID -> {
                Fluid fluid = fluid(rule.key());
                yield fluid == null ? null : new Rule(rule.slot(), rule.kind(), null, null, fluid, null, rule.limit());
            }
            // The tag id is not resolved here. A rule naming a tag that does not exist is still
            // kept.
            case QuotaMath.KIND_ITEM_TAG -> {
                TagKey<Item> tag = TagKey.create(Registries.ITEM, rule.key());
                yield new Rule(rule.slot(), rule.kind(), null, tag, null, null, rule.limit());
            }
            // Exact rules keep the plain item as well as the item-plus-components resource.
            case QuotaMath.KIND_ITEM_EXACT -> {
                Item item = item(rule.key());
                yield item == null ? null
                        : new Rule(rule.slot(), rule.kind(), item, null, null,
                                ItemResource.of(item, rule.components()), rule.limit());
            }
            case QuotaMath.KIND_ITEM -> {
                Item item = item(rule.key());
                yield item == null ? null : new Rule(rule.slot(), rule.kind(), item, null, null, null, rule.limit());
            }
            default -> null;
        };
    }

    public static Item item(Identifier id) {
        if (id == null) {
            return null;
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        // The item registry returns air for unknown ids, so air counts as unresolved.
        return item == null || item == Items.AIR ? null : item;
    }

    /** Resolves an id to its *source* fluid (flowing variants resolve to the still). */
    public static Fluid fluid(Identifier id) {
        if (id == null) {
            return null;
        }
        Fluid fluid = BuiltInRegistries.FLUID.getValue(id);
        // Unknown ids come back as the empty fluid, which is treated as unresolved.
        return fluid == null || fluid == Fluids.EMPTY ? null : source(fluid);
    }

    public static Fluid source(Fluid fluid) {
        return fluid instanceof FlowingFluid flowing ? flowing.getSource() : fluid;
    }
}
