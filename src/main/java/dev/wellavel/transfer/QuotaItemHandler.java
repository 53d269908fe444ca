package dev.wellavel.transfer;

import dev.wellavel.block.WellaVelBlockEntity;
import dev.wellavel.config.QGConfig;
import dev.wellavel.data.QGData;
import dev.wellavel.logic.QuotaMath;
import dev.wellavel.rules.CompiledRules;
import dev.wellavel.rules.QuotaSettings;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * The gate's insert-side handler logic: every insert into the gate is routed by this
 * logic to the target and, if allowed, to the reservoir. Extract is always 0 – the gate
 * is an input-only pipe.
 *
 * <p>The handler's own state is written only via the {@link Journal} (SnapshotJournal), so a
 * transaction rollback restores it – including the rate window. At a root commit the
 * collected deltas are handed to {@code WellaVelBlockEntity#afterTransfer}.
 *
 * <p>Re-entrancy: while {@link #busy} is set, further inserts into this handler are refused.
 */
public final class QuotaItemHandler implements ResourceHandler<ItemResource> {

    /**
     * Source of settings, rules, target, reservoir, count cache and the commit callback.
     */
    private final WellaVelBlockEntity be;
    private final Journal journal = new Journal();

    /**
     * Re-entrancy guard: set while the gate's own routing insert runs. A nested insert that
     * reaches this handler during that time does not route and inserts nothing.
     */
    private boolean busy;

    // Scratch space (reused every insert - no per-call allocation).
    private final int[] matchIdx = new int[QuotaMath.MAX_RULES];
    /**
     * Indexed by match position k, parallel to matchIdx; values are only meaningful after
     * countMatched for the current insert.
     */
    private final long[] counts = new long[QuotaMath.MAX_RULES];
    private final boolean[] needCount = new boolean[QuotaMath.MAX_RULES];
    /** Separate scratch space for the side-effect-free probe ({@link #wouldPass}), so that
     *  the rule matcher is never invoked with the routing buffer. */
    private final int[] probeIdx = new int[QuotaMath.MAX_RULES];

    /** Rate-limit state – this is what actually gets snapshotted (tick-x20 scale, see {@code QuotaMath}). */
    private long rateTokens20;
    private long rateTick;
    private boolean rateFresh = true;

    /** Deltas to apply at a root commit: total + per control-slot amounts that passed. */
    private long pendingPassed;
    /**
     * Indexed by control slot, not by match position.
     */
    private final long[] pendingBySlot = new long[QuotaMath.MAX_RULES];

    public QuotaItemHandler(WellaVelBlockEntity be) {
        this.be = be;
    }

    @Override
    public int size() {
        return 1; // conceptually one universal slot
    }

    @Override
    public ItemResource getResource(int index) {
        Objects.checkIndex(index, size());
        return ItemResource.EMPTY; // blind pipe, the contents are at the target
    }

    @Override
    public long getAmountAsLong(int index) {
        Objects.checkIndex(index, size());
        // Always 0, together with getResource returning EMPTY, so callers never see contents to
        // extract.
        return 0; // denies the existence of a buffer (hopper semantics)
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        Objects.checkIndex(index, size());
        if (be.isLocked()) return 0;
        if (!resource.isEmpty() && !wouldPass(resource)) return 0; // filtered out
        // Integer.MAX_VALUE is the largest amount insert can take as an int. An empty resource is
        // not filtered.
        return Integer.MAX_VALUE; // room is settled transactionally at insert
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        Objects.checkIndex(index, size());
        if (resource.isEmpty() || be.isLocked()) return false;
        return wouldPass(resource);
    }

    /** Would the given item pass by settings alone (without rate limit and room)?
     *  Must have no side effects, so it does not touch the routing scratch buffer. */
    private boolean wouldPass(ItemResource resource) {
        // Checked before reading settings, so such items also pass when no rule matches in any
        // mode.
        if (QGData.isNeverLimited(resource.getItem())) return true; // unconditionally before all modes
        QuotaSettings s = be.settings();
        boolean matched = be.rules().collectItemMatches(resource, probeIdx) > 0;
        return switch (s.mode()) {
            case QuotaMath.MODE_PASS_ONLY -> matched == s.whitelist();
            case QuotaMath.MODE_OVERFLOW -> matched || QGConfig.allowOverflow();
            default -> matched;
        };
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        Objects.checkIndex(index, size());
        // A nested insert while routing runs gets 0 instead of recursing into route.
        if (amount == 0 || busy || be.isLocked()) return 0; // busy: the gate's own routing insert, see field doc

        // Mark the routing insert (see field doc).
        busy = true;
        try {
            return route(resource, amount, transaction);
        } finally {
            // In finally so an exception cannot leave busy set and the gate refusing all later
            // inserts.
            busy = false;
        }
    }

    private int route(ItemResource resource, int amount, TransactionContext transaction) {
        ResourceHandler<ItemResource> target = be.itemTarget();
        if (target == null) return 0;

        // One consistent settings read for the whole (possibly re-entrant) insert.
        QuotaSettings s = be.settings();
        CompiledRules rules = be.rules();
        int mode = s.mode();
        Item item = resource.getItem();
        // Without a level the clock reads 0.
        long now = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
        // Unscaled here: one item is one unit, whereas the fluid side multiplies by 1000.
        long perSecond = s.rateLimit(); // 0 = unlimited

        // Rate: settles first on the snapshotted state, so rollback leaves it untouched.
        long tokens20 = QuotaMath.rateTokens(rateTokens20, rateTick, now, perSecond, rateFresh);
        amount = QuotaMath.rateAllowed(amount, tokens20);
        if (amount <= 0) return 0;

        // Matching and counting – settles the per-slot room bound.
        // Items on the never-limit list pass regardless of mode and get the whole amount as budget.
        int n = 0;
        int toTarget;
        // n stays 0 for these items, so no per-slot counter is raised below.
        if (QGData.isNeverLimited(item)) {
            toTarget = amount;
        } else {
            n = rules.collectItemMatches(resource, matchIdx);
            long room = Long.MAX_VALUE;
            // Mode 1 skips counting, so room stays Long.MAX_VALUE and only the whitelist decision
            // applies.
            if (n > 0 && mode != QuotaMath.MODE_PASS_ONLY) {
                countMatched(target, rules, n);
                for (int k = 0; k < n; k++) {
                    long left = QuotaMath.room(rules.get(matchIdx[k]).limit, counts[k]);
                    // The smallest room over all matched rules wins.
                    if (left < room) room = left;
                }
            }
            toTarget = QuotaMath.targetBudget(mode, n > 0, s.whitelist(), amount, room);
        }

        int inTarget = toTarget > 0
                ? ResourceHandlerUtil.insertStacking(target, resource, toTarget, transaction) : 0;

        // Per-mode routing of the remainder into the reservoir.
        int reservoir = 0;
        int toReservoir = QuotaMath.overflowAmount(mode, QGConfig.allowOverflow(), amount, inTarget);
        if (toReservoir > 0) {
            ResourceHandler<ItemResource> res = be.itemOverflow();
            if (res != null) { // no reservoir placed: the remainder stays with the pipe
                reservoir = ResourceHandlerUtil.insertStacking(res, resource, toReservoir, transaction);
            }
        }

        int total = inTarget + reservoir;
        if (total > 0) {
            // Must precede every field write below; otherwise a rollback would not restore them.
            journal.updateSnapshots(transaction);
            pendingPassed += total;

            if (perSecond > 0) { // unlimited: do not touch the rate state at all
                // Tokens are kept at 20x scale: passing 16 items costs 320 tokens.
                rateTokens20 = tokens20 - total * 20L;
                rateTick = now;
                rateFresh = false;
            }

            // Only what really reached the target raises the per-slot counters;
            // the reservoir part does not count toward the target's limits.
            if (inTarget > 0) {
                for (int k = 0; k < n; k++) {
                    // Every matched slot gets the full target amount once: QuotaSettings keeps
                    // at most one rule per slot.
                    pendingBySlot[rules.get(matchIdx[k]).slot] += inTarget;
                }
            }
        }
        return total;
    }

    /** Fills {@link #counts} for ALL matched slots: from the block entity's cached count plus
     *  this transaction's reservation where present, otherwise by one pass through the
     *  target's contents, whose result is then stored back into the cache. */
    private void countMatched(ResourceHandler<ItemResource> target, CompiledRules rules, int n) {
        // Set once any matched slot misses the cache; a single scan then serves all missing slots.
        boolean anyMiss = false;
        for (int k = 0; k < n; k++) {
            int slot = rules.get(matchIdx[k]).slot;
            long cached = be.cachedCount(slot);
            if (cached >= 0) {
                // The cache holds contents without pending reservations, so they are added back
                // for a consistent count.
                counts[k] = cached + pendingBySlot[slot]; // cache + own reservation in this transaction
                needCount[k] = false;
            } else {
                counts[k] = 0;
                needCount[k] = true; // miss → from live
                anyMiss = true;
            }
        }
        // All counts came from the cache; the target is not scanned.
        if (!anyMiss) return;

        // Iteration in index order over the target's contents.
        int size = target.size();
        for (int i = 0; i < size; i++) {
            ItemResource in = target.getResource(i);
            if (in.isEmpty()) continue;
            long amt = -1; // fetched only if a rule actually matches
            for (int k = 0; k < n; k++) {
                if (!needCount[k]) continue;
                if (rules.get(matchIdx[k]).matchesItem(in)) {
                    // Fetched once per index even when several rules match; each matching rule
                    // adds the same amount.
                    if (amt < 0) amt = target.getAmountAsLong(i);
                    counts[k] += amt;
                }
            }
        }

        for (int k = 0; k < n; k++) {
            if (needCount[k]) {
                // The cache gets the contents without this transaction's still-unconfirmed
                // reservation (pendingBySlot[slot]).
                int slot = rules.get(matchIdx[k]).slot;
                // Example: a live count of 40 that already holds 8 inserted in this transaction is
                // stored as 32.
                be.storeCount(slot, counts[k] - pendingBySlot[slot]);
            }
        }
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        Objects.checkIndex(index, size());
        // Preconditions are still checked, so invalid arguments throw before 0 is returned.
        return 0; // input-only pipe
    }

    private record State(long passed, long[] bySlot,
                         long rateTokens20, long rateTick, boolean rateFresh) {
    }

    private final class Journal extends SnapshotJournal<State> {

        @Override
        protected State createSnapshot() {
            // Cloned so later writes to pendingBySlot cannot change the snapshot.
            return new State(pendingPassed, pendingBySlot.clone(),
                    rateTokens20, rateTick, rateFresh);
        }

        @Override
        protected void revertToSnapshot(State s) {
            pendingPassed = s.passed();
            // Copied into the existing array because the field is final.
            System.arraycopy(s.bySlot(), 0, pendingBySlot, 0, pendingBySlot.length);
            rateTokens20 = s.rateTokens20();
            rateTick = s.rateTick();
            rateFresh = s.rateFresh();
        }

        @Override
        protected void onRootCommit(State originalState) {
            // Hand the collected deltas to the block entity and reset them.
            long passed = pendingPassed;
            // Copied before the reset, so afterTransfer gets the deltas while the handler starts
            // again at zero. false marks the item side.
            long[] bySlot = pendingBySlot.clone();
            pendingPassed = 0;
            Arrays.fill(pendingBySlot, 0);
            be.afterTransfer(false, passed, bySlot);
        }
    }
}
