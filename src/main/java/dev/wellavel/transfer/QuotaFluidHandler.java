package dev.wellavel.transfer;

import dev.wellavel.block.WellaVelBlockEntity;
import dev.wellavel.config.QGConfig;
import dev.wellavel.logic.QuotaMath;
import dev.wellavel.rules.CompiledRules;
import dev.wellavel.rules.QuotaSettings;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Fluid-side gate handler. Fluids use the same settings as the item gate (QuotaSettings).
 * The room is counted across the target's resources of the same types as the matched limit
 * rules, and the given amount is split: as much as fits goes into the target, the remainder
 * – per mode and the global overflow switch – into the overflow tank. The handler's own
 * state is transactional (SnapshotJournal): a rollback also restores the rate window.
 */
public final class QuotaFluidHandler implements ResourceHandler<FluidResource> {

    /**
     * Calls into the block entity for settings, rules, target, overflow handler, count cache and
     * the commit callback; nothing else leaves this handler.
     */
    private final WellaVelBlockEntity be;
    private final Journal journal = new Journal();

    /** Same re-entrancy guard as on the item side (see {@link QuotaItemHandler}). */
    private boolean busy;

    /**
     * Scratch indexed by match position k: counts[k] and needCount[k] belong to the rule at
     * matchIdx[k]. Reused on every insert.
     */
    private final int[] matchIdx = new int[QuotaMath.MAX_RULES];
    private final long[] counts = new long[QuotaMath.MAX_RULES];
    private final boolean[] needCount = new boolean[QuotaMath.MAX_RULES];
    /** Separate scratch space for the side-effect-free probe ({@link #wouldPass}), so the
     *  rule matcher is never invoked with the routing buffer. */
    private final int[] probeIdx = new int[QuotaMath.MAX_RULES];

    /** Rate-limit state – snapshotted by the journal (tick-x20 scale, see {@code QuotaMath}). */
    private long rateTokens20;
    private long rateTick;
    private boolean rateFresh = true;

    /** Deltas to apply at a root commit (see item counterpart). */
    private long pendingPassed;
    /**
     * Indexed by the rule's control slot, not by match position.
     */
    private final long[] pendingBySlot = new long[QuotaMath.MAX_RULES];

    public QuotaFluidHandler(WellaVelBlockEntity be) {
        this.be = be;
    }

    @Override
    public int size() {
        return 1; // logically "the universal fluid storage"
    }

    @Override
    public FluidResource getResource(int index) {
        Objects.checkIndex(index, size());
        return FluidResource.EMPTY; // blind pipe, the contents are at the target
    }

    @Override
    public long getAmountAsLong(int index) {
        Objects.checkIndex(index, size());
        return 0;
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        Objects.checkIndex(index, size());
        if (be.isLocked()) return 0;
        if (!resource.isEmpty() && !wouldPass(resource.getFluid())) return 0;
        // Integer.MAX_VALUE because insert takes an int amount; the real room is only settled
        // inside insert. An empty resource is never filtered here.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        Objects.checkIndex(index, size());
        return !resource.isEmpty() && !be.isLocked() && wouldPass(resource.getFluid());
    }

    /** Would the given fluid pass by settings alone (without rate limit and room)?
     *  Must have no side effects, so it does not touch the routing scratch buffer. */
    private boolean wouldPass(Fluid fluid) {
        QuotaSettings settings = be.settings();
        boolean matched = be.rules().collectFluidMatches(fluid, probeIdx) > 0;
        return switch (settings.mode()) {
            case QuotaMath.MODE_PASS_ONLY -> matched == settings.whitelist();
            case QuotaMath.MODE_OVERFLOW -> matched || QGConfig.allowOverflow();
            default -> matched;
        };
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        Objects.checkIndex(index, size());
        if (amount == 0 || busy || be.isLocked()) return 0;

        busy = true;
        try {
            return route(resource, amount, transaction);
        } finally {
            busy = false;
        }
    }

    private int route(FluidResource resource, int amount, TransactionContext transaction) {
        ResourceHandler<FluidResource> target = be.fluidTarget();
        if (target == null) return 0;

        // One consistent settings read for the whole (possibly re-entrant) insert, see item side.
        QuotaSettings settings = be.settings();
        CompiledRules rules = be.rules();
        int mode = settings.mode();
        Fluid fluid = resource.getFluid();
        // Without a level the clock reads 0.
        long now = be.getLevel() == null ? 0 : be.getLevel().getGameTime();
        // Fluid amounts are in millibuckets, so the setting is scaled by 1000: a setting of 4
        // gives 4000. Zero stays zero.
        long perSecond = settings.rateLimit() * (long) QuotaMath.FLUID_RATE_SCALE; // 0 = unlimited

        // The rate is settled before matching, so an exhausted window returns 0 without scanning
        // the target.
        long tokens20 = QuotaMath.rateTokens(rateTokens20, rateTick, now, perSecond, rateFresh);
        amount = QuotaMath.rateAllowed(amount, tokens20);
        if (amount <= 0) return 0;

        int nMatched = rules.collectFluidMatches(fluid, matchIdx);
        long room = Long.MAX_VALUE;
        // Mode 1 never counts the target; room stays Long.MAX_VALUE there.
        if (nMatched > 0 && mode != QuotaMath.MODE_PASS_ONLY) {
            countMatched(target, rules, nMatched);
            for (int k = 0; k < nMatched; k++) {
                // The tightest matched rule bounds the whole target budget.
                room = Math.min(room, QuotaMath.room(rules.get(matchIdx[k]).limit, counts[k]));
            }
        }

        int toTarget = QuotaMath.targetBudget(mode, nMatched > 0, settings.whitelist(), amount, room);

        int inTarget = toTarget > 0
                ? ResourceHandlerUtil.insertStacking(target, resource, toTarget, transaction) : 0;

        int overflow = 0;
        int toOverflow = QuotaMath.overflowAmount(mode, QGConfig.allowOverflow(), amount, inTarget);
        if (toOverflow > 0) {
            ResourceHandler<FluidResource> ov = be.fluidOverflow();
            // With no overflow tank the remainder is not accepted and stays with the caller.
            if (ov != null) {
                overflow = ResourceHandlerUtil.insertStacking(ov, resource, toOverflow, transaction);
            }
        }

        int total = inTarget + overflow;
        if (total > 0) {
            // Must run before any field below changes, so a rollback restores the values from
            // before this insert.
            journal.updateSnapshots(transaction);
            pendingPassed += total;

            if (perSecond > 0) {
                // Tokens are kept at 20x scale: passing 500 mB costs 10000 tokens.
                rateTokens20 = tokens20 - total * 20L;
                rateTick = now;
                rateFresh = false;
            }

            // Only the target part raises the target's counters, see the item side.
            if (inTarget > 0) {
                for (int k = 0; k < nMatched; k++) {
                    // Every matched slot is raised by the full target amount; the overflow part
                    // never counts.
                    pendingBySlot[rules.get(matchIdx[k]).slot] += inTarget;
                }
            }
        }
        return total;
    }

    /** See the item side: on any match, the contents are needed for ALL matched slots. */
    private void countMatched(ResourceHandler<FluidResource> target, CompiledRules rules, int n) {
        // Becomes true as soon as one matched slot has no cached count; only then is the target
        // scanned.
        boolean anyMiss = false;
        for (int k = 0; k < n; k++) {
            int slot = rules.get(matchIdx[k]).slot;
            long cached = be.cachedCount(slot);
            if (cached >= 0) {
                // The cache excludes this transaction's reservation, so it is added back here.
                counts[k] = cached + pendingBySlot[slot];
                needCount[k] = false;
            } else {
                counts[k] = 0;
                needCount[k] = true; // miss → count
                anyMiss = true;
            }
        }
        if (!anyMiss) return;

        int size = target.size();
        for (int i = 0; i < size; i++) {
            FluidResource in = target.getResource(i);
            if (in.isEmpty()) continue;
            Fluid inFluid = in.getFluid();
            long amt = -1; // fetched only if a rule actually matches
            for (int k = 0; k < n; k++) {
                if (!needCount[k]) continue;
                if (rules.get(matchIdx[k]).matchesFluid(inFluid)) {
                    // Fetched once per index even when several rules match; each matching rule
                    // adds the same amount.
                    if (amt < 0) amt = target.getAmountAsLong(i);
                    counts[k] += amt;
                }
            }
        }
        for (int k = 0; k < n; k++) {
            if (needCount[k]) {
                int slot = rules.get(matchIdx[k]).slot;
                // Same as the item side: the stored count excludes this transaction's
                // still-pending reservation.
                be.storeCount(slot, counts[k] - pendingBySlot[slot]);
            }
        }
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
        Objects.checkIndex(index, size());
        return 0; // input-only pipe
    }

    private record State(long passed, long[] bySlot,
                         long rateTokens20, long rateTick, boolean rateFresh) {
    }

    private final class Journal extends SnapshotJournal<State> {

        @Override
        protected State createSnapshot() {
            // The array is cloned so later writes to pendingBySlot cannot alter the snapshot.
            return new State(pendingPassed, pendingBySlot.clone(),
                    rateTokens20, rateTick, rateFresh);
        }

        @Override
        protected void revertToSnapshot(State s) {
            pendingPassed = s.passed();
            // Copied into the existing array because pendingBySlot is final.
            System.arraycopy(s.bySlot(), 0, pendingBySlot, 0, pendingBySlot.length);
            rateTokens20 = s.rateTokens20();
            rateTick = s.rateTick();
            rateFresh = s.rateFresh();
        }

        @Override
        protected void onRootCommit(State originalState) {
            long passed = pendingPassed;
            // Copied before clearing, so the block entity gets the deltas while the handler starts
            // again from zero. true marks the fluid side.
            long[] bySlot = pendingBySlot.clone();
            pendingPassed = 0;
            Arrays.fill(pendingBySlot, 0);
            be.afterTransfer(true, passed, bySlot);
        }
    }
}
