/*
 * Gate block entity that sits in front of a target block, exposes item and fluid handlers on its
 * input sides and counts what the target holds for each configured rule. QuotaSettings is the
 * single stored configuration. Each change to it goes through applySettings, which drops the
 * compiled rules, bumps settingsVersion, clears the count caches, marks the entity dirty and
 * schedules a comparator recount. Capability caches for the front target and the overflow side are
 * built lazily on the server by ensureCaches and rebuilt when facing or overflow direction
 * changes. Transfers report back through afterTransfer, and comparator and pulse output are driven
 * from scheduled ticks.
 */
package dev.wellavel.block;

import dev.wellavel.config.QGConfig;
import dev.wellavel.data.QGData;
import dev.wellavel.logic.QuotaMath;
import dev.wellavel.menu.WellaVelMenu;
import dev.wellavel.registry.QGRegistries;
import dev.wellavel.rules.CompiledRules;
import dev.wellavel.rules.QuotaRule;
import dev.wellavel.rules.QuotaSettings;
import dev.wellavel.transfer.QuotaFluidHandler;
import dev.wellavel.transfer.QuotaItemHandler;
import dev.wellavel.util.ComparatorTracker;
import dev.wellavel.util.OwnerAccess;
import dev.wellavel.util.RedstoneCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jspecify.annotations.Nullable;

/**
 * Data model and operations for the block entity. Settings changes are funnelled through
 * {@link #applySettings} so compiled rules, count caches and the comparator signal stay coherent.
 */
public class WellaVelBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Save keys; the two counters are written only when positive, and loadAdditional reads a
     * missing key as 0.
     */
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_PASSED_ITEMS = "passed_items";
    private static final String KEY_PASSED_FLUID = "passed_fluid";
    /**
     * Minimum age in game ticks before viewCount recounts the target for the rules screen.
     */
    private static final long VIEW_REFRESH_TICKS = 10L;
    /**
     * Ticks between a comparator request and the scheduled tick that runs the recount.
     */
    private static final int COMPARATOR_DELAY = 2;
    /**
     * A request still pending after this many ticks is treated as lost, and a new tick is
     * scheduled for it.
     */
    private static final long COMPARATOR_RETRY_TICKS = 40L;
    /**
     * Length of the pulse output in game ticks, counted from the recount that started it.
     */
    private static final long PULSE_TICKS = 4L;

    /**
     * Replaced wholesale by applySettings, loadAdditional and applyImplicitComponents, and each of
     * them also nulls compiled and bumps settingsVersion.
     */
    private QuotaSettings settings = QuotaSettings.DEFAULT;
    /**
     * Null means stale; rules() rebuilds it on demand.
     */
    private CompiledRules compiled;
    /**
     * The configured max rule count that compiled was built for; a config change forces a
     * recompile even if the settings are unchanged.
     */
    private int compiledForMaxRules = -1;
    private int settingsVersion;

    private final OwnerAccess access = new OwnerAccess();
    private final RedstoneCache redstone = new RedstoneCache();
    private final ComparatorTracker comparator = new ComparatorTracker();

    private final QuotaItemHandler itemHandler = new QuotaItemHandler(this);
    private final QuotaFluidHandler fluidHandler = new QuotaFluidHandler(this);
    /**
     * All four caches stay null until ensureCaches runs on a server level; a null
     * itemOverflowCache is the signal to rebuild both overflow caches.
     */
    private BlockCapabilityCache<ResourceHandler<ItemResource>, @Nullable Direction> itemTargetCache;
    private BlockCapabilityCache<ResourceHandler<FluidResource>, @Nullable Direction> fluidTargetCache;
    private BlockCapabilityCache<ResourceHandler<ItemResource>, @Nullable Direction> itemOverflowCache;
    private BlockCapabilityCache<ResourceHandler<FluidResource>, @Nullable Direction> fluidOverflowCache;
    /**
     * Directions the target and overflow caches were built for, compared on every ensureCaches
     * call.
     */
    private Direction cachedFacing;
    private Direction cachedOverflow;

    /**
     * Lifetime totals of units passed to the target, added with saturation at Long.MAX_VALUE.
     */
    private long passedItems;
    private long passedFluid;

    // Per-slot count of the target's contents, valid for the configured number of ticks.
    private final long[] cachedCount = new long[QuotaMath.MAX_RULES];
    /**
     * Game time at which each slot's cachedCount was stored; with cachedValid it decides expiry in
     * cachedCount(int).
     */
    private final long[] cachedAt = new long[QuotaMath.MAX_RULES];
    private final boolean[] cachedValid = new boolean[QuotaMath.MAX_RULES];

    /**
     * Set while a scheduled recount is outstanding; comparatorRequestedAt holds its request time
     * for the retry window.
     */
    private boolean comparatorPending;
    private long comparatorRequestedAt;
    private int comparatorValue;
    // Pulse redstone output: a short blip (4 game ticks) when the comparator signal rises to 15.
    private boolean pulseActive;
    private long pulseEnd;

    // Target contents for the rules screen, refreshed on an interval.
    private final long[] viewCounts = new long[QuotaMath.MAX_RULES];
    /**
     * Game time of the last viewCounts refresh; viewValid false forces a refresh on the next read.
     */
    private long viewAt;
    private boolean viewValid;

    public WellaVelBlockEntity(BlockPos pos, BlockState state) {
        super(QGRegistries.QUOTA_GATE_BE.get(), pos, state);
    }

    // --- Settings -------------------------------------------------------

    public QuotaSettings settings() {
        return settings;
    }

    /**
     * Compiles lazily, so a change to QGConfig.maxRules() at runtime takes effect on the next call
     * without any settings change.
     */
    public CompiledRules rules() {
        int max = QGConfig.maxRules();
        if (compiled == null || compiledForMaxRules != max) {
            compiled = CompiledRules.compile(settings, max);
            compiledForMaxRules = max;
        }
        return compiled;
    }

    // Bumped on every settings change.
    public int settingsVersion() {
        return settingsVersion;
    }

    public OwnerAccess access() {
        return access;
    }

    /**
     * setChanged is needed because saveAdditional writes the owner through access.save.
     */
    public void claim(Player player) {
        access.setOwner(player);
        setChanged();
    }

    public boolean canAccess(Player player) {
        return access.canAccess(player, level);
    }

    public boolean canManage(Player player) {
        return access.canManage(player);
    }

    /**
     * Only redstone modes for which QuotaMath.readsRedstone holds can lock the gate; the others
     * ignore power entirely.
     */
    public boolean isLocked() {
        int mode = settings.redstoneMode();
        if (!QuotaMath.readsRedstone(mode)) {
            return false;
        }
        return QuotaMath.isBlocked(mode, redstone.isPowered(level, worldPosition));
    }

    // True while the pulse redstone output is high; only set in redstone mode 3.
    public boolean isPulsing() {
        return pulseActive;
    }

    public long passedItems() {
        return passedItems;
    }

    public long passedFluid() {
        return passedFluid;
    }

    // Front face: the side facing the target. Falls back to NORTH when the state has no facing.
    public Direction facing() {
        BlockState state = getBlockState();
        return state.hasProperty(WellaVelBlock.FACING) ? state.getValue(WellaVelBlock.FACING) : Direction.NORTH;
    }

    public Direction overflowDirection() {
        return settings.overflowDirection(facing());
    }

    /**
     * Needs both the overflow mode and the config switch; itemOverflow and fluidOverflow return
     * null unless this holds.
     */
    public boolean overflowActive() {
        return settings.mode() == QuotaMath.MODE_OVERFLOW && QGConfig.allowOverflow();
    }

    /**
     * A null result means no handler is offered on that side, so the front and, in overflow mode,
     * the overflow side take no input.
     */
    public @Nullable ResourceHandler<ItemResource> itemHandlerFor(@Nullable Direction side) {
        return isInputSide(side) ? itemHandler : null;
    }

    public @Nullable ResourceHandler<FluidResource> fluidHandlerFor(@Nullable Direction side) {
        return isInputSide(side) ? fluidHandler : null;
    }

    /**
     * Example: facing NORTH in overflow mode with overflow EAST refuses NORTH and EAST and accepts
     * the other four sides and null; in other modes only NORTH is refused.
     */
    private boolean isInputSide(@Nullable Direction side) {
        if (side == null) {
            return true; // unsided access
        }
        if (side == facing()) {
            return false; // outgoing only
        }
        return settings.mode() != QuotaMath.MODE_OVERFLOW || side != overflowDirection(); // overflow is output-only
    }

    public QuotaItemHandler itemHandler() {
        return itemHandler;
    }

    public QuotaFluidHandler fluidHandler() {
        return fluidHandler;
    }

    // --- Path caches ----------------------------------------------------

    @Override
    public void onLoad() {
        // Server only: builds the capability caches and schedules a first recount so the
        // comparator signal is right after loading.
        super.onLoad();
        if (level instanceof ServerLevel) {
            ensureCaches();
            requestComparatorUpdate();
        }
    }

    /**
     * The context is the opposite face, so the neighbour is queried on the face that touches the
     * gate.
     */
    private void ensureCaches() {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        Direction facing = facing();
        if (itemTargetCache == null || facing != cachedFacing) {
            BlockPos target = worldPosition.relative(facing);
            Direction context = facing.getOpposite();
            itemTargetCache = BlockCapabilityCache.create(Capabilities.Item.BLOCK, server, target, context);
            fluidTargetCache = BlockCapabilityCache.create(Capabilities.Fluid.BLOCK, server, target, context);
            cachedFacing = facing;
            // Nulling itemOverflowCache forces the second block to rebuild, because
            // overflowDirection() is derived from facing().
            itemOverflowCache = null; // overflow may have been the old facing
        }
        // Overflow caches are built whenever this runs, even when overflow is not active;
        // itemOverflow() and fluidOverflow() decide whether to use them.
        Direction overflow = overflowDirection();
        if (itemOverflowCache == null || overflow != cachedOverflow) {
            BlockPos side = worldPosition.relative(overflow);
            Direction context = overflow.getOpposite();
            itemOverflowCache = BlockCapabilityCache.create(Capabilities.Item.BLOCK, server, side, context);
            fluidOverflowCache = BlockCapabilityCache.create(Capabilities.Fluid.BLOCK, server, side, context);
            cachedOverflow = overflow;
        }
    }

    public @Nullable ResourceHandler<ItemResource> itemTarget() {
        ensureCaches();
        // getCapability yields null while the target block exposes no item handler on that face.
        return itemTargetCache == null ? null : itemTargetCache.getCapability();
    }

    public @Nullable ResourceHandler<FluidResource> fluidTarget() {
        ensureCaches();
        return fluidTargetCache == null ? null : fluidTargetCache.getCapability();
    }

    public @Nullable ResourceHandler<ItemResource> itemOverflow() {
        if (!overflowActive()) {
            return null;
        }
        ensureCaches();
        return itemOverflowCache == null ? null : itemOverflowCache.getCapability();
    }

    public @Nullable ResourceHandler<FluidResource> fluidOverflow() {
        if (!overflowActive()) {
            return null;
        }
        ensureCaches();
        return fluidOverflowCache == null ? null : fluidOverflowCache.getCapability();
    }

    // 0 for air; otherwise the block registry id + 1.
    public int targetBlockId() {
        if (level == null) {
            return 0;
        }
        var target = level.getBlockState(worldPosition.relative(facing()));
        return target.isAir() ? 0 : BuiltInRegistries.BLOCK.getId(target.getBlock()) + 1;
    }

    // --- Counting -------------------------------------------------------

    public long countInTarget(CompiledRules.Rule rule) {
        // A missing target counts as 0, so a rule then reads as if the target were empty.
        if (rule.isFluid()) {
            var target = fluidTarget();
            return target == null ? 0 : countFluid(target, rule);
        }
        var target = itemTarget();
        return target == null ? 0 : countItem(target, rule);
    }

    /**
     * Sums the amounts of every non-empty slot the rule matches; several slots holding the same
     * item all add to the total.
     */
    public static long countItem(ResourceHandler<ItemResource> handler, CompiledRules.Rule rule) {
        long sum = 0;
        for (int i = 0, size = handler.size(); i < size; i++) {
            ItemResource resource = handler.getResource(i);
            if (!resource.isEmpty() && rule.matchesItem(resource)) {
                sum += handler.getAmountAsLong(i);
            }
        }
        return sum;
    }

    /**
     * Same as countItem, but matches on the slot's fluid rather than the whole resource.
     */
    public static long countFluid(ResourceHandler<FluidResource> handler, CompiledRules.Rule rule) {
        long sum = 0;
        for (int i = 0, size = handler.size(); i < size; i++) {
            FluidResource resource = handler.getResource(i);
            if (!resource.isEmpty() && rule.matchesFluid(resource.getFluid())) {
                sum += handler.getAmountAsLong(i);
            }
        }
        return sum;
    }

    // Cached count for a slot, or -1 when the cache is off/expired.
    public long cachedCount(int slot) {
        int ttl = QGConfig.countCacheTicks();
        if (ttl <= 0 || level == null || !cachedValid[slot]) {
            return -1;
        }
        long age = level.getGameTime() - cachedAt[slot];
        return age >= 0 && age < ttl ? cachedCount[slot] : -1;
    }

    /**
     * Negative amounts are stored as 0, and nothing is stored while caching is switched off.
     */
    public void storeCount(int slot, long committedAmount) {
        if (QGConfig.countCacheTicks() > 0 && level != null) {
            cachedCount[slot] = Math.max(0, committedAmount);
            cachedAt[slot] = level.getGameTime();
            cachedValid[slot] = true;
        }
    }

    /**
     * Also drops the rules-screen view, which counts the same target.
     */
    private void invalidateCountCache() {
        for (int i = 0; i < QuotaMath.MAX_RULES; i++) {
            cachedValid[i] = false;
        }
        viewValid = false;
    }

    // passed = units committed to the target this move.
    public void afterTransfer(boolean fluid, long passed, long[] insertedBySlot) {
        if (passed <= 0) {
            return;
        }
        if (fluid) {
            passedFluid = saturatedAdd(passedFluid, passed);
        } else {
            passedItems = saturatedAdd(passedItems, passed);
        }
        // Keep valid cached counts in step with what was just inserted.
        for (int slot = 0; slot < QuotaMath.MAX_RULES; slot++) {
            if (insertedBySlot[slot] > 0 && cachedValid[slot]) {
                cachedCount[slot] = saturatedAdd(cachedCount[slot], insertedBySlot[slot]);
            }
        }
        setChanged();
        requestComparatorUpdate();
    }

    /**
     * Overflow is detected when the result's sign differs from both operands. Example:
     * Long.MAX_VALUE + 1 wraps negative, so both XORs are negative and Long.MAX_VALUE is returned.
     */
    private static long saturatedAdd(long a, long b) {
        long r = a + b;
        return ((a ^ r) & (b ^ r)) < 0 ? Long.MAX_VALUE : r;
    }

    // --- Comparator -----------------------------------------------------

    public int comparatorSignal() {
        return comparatorValue;
    }

    // Schedules a comparator recount; requests are coalesced while one is pending, for at most
    // COMPARATOR_RETRY_TICKS ticks.
    public void requestComparatorUpdate() {
        if (!(level instanceof ServerLevel) || isRemoved()) {
            return;
        }
        long now = level.getGameTime();
        if (comparatorPending && now - comparatorRequestedAt < COMPARATOR_RETRY_TICKS) {
            return;
        }
        comparatorPending = true;
        comparatorRequestedAt = now;
        level.scheduleTick(worldPosition, getBlockState().getBlock(), COMPARATOR_DELAY);
    }

    /**
     * Ends an expired pulse before the recount, so the recount can see pulseActive false and start
     * a new pulse on a fresh rise.
     */
    public void onScheduledTick() {
        if (level == null) {
            return;
        }
        long now = level.getGameTime();
        // End an expired pulse and update neighbours so the signal drops.
        if (pulseActive && now >= pulseEnd) {
            pulseActive = false;
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
        if (comparatorPending) {
            runComparatorUpdate();
        }
        // While a pulse is active, tick again when it is due to end.
        if (pulseActive) {
            // The delay is at least one tick. Example: a pulse ending at 204, checked at 202,
            // reschedules for 2 ticks.
            level.scheduleTick(worldPosition, getBlockState().getBlock(), (int) Math.max(1, pulseEnd - now));
        }
    }

    /**
     * The signal comes from the first compiled rule only and is 0 when there are no rules;
     * previous is taken before the recount so a rising edge can be detected.
     */
    public void runComparatorUpdate() {
        comparatorPending = false;
        int previous = comparatorValue;
        CompiledRules.Rule first = rules().first();
        comparatorValue = first == null ? 0 : QuotaMath.comparatorSignal(countInTarget(first), first.limit);
        comparator.update(level, worldPosition, getBlockState().getBlock(), comparatorValue);
        // Pulse mode: start a short pulse when the signal rises to 15.
        if (settings.redstoneMode() == QuotaMath.REDSTONE_PULSE && comparatorValue == 15 && previous < 15
                && first != null && level != null && !pulseActive) {
            // Starts only on a rise from below 15 while no pulse is running, so a signal that
            // stays at 15 yields one pulse.
            pulseActive = true;
            pulseEnd = level.getGameTime() + PULSE_TICKS;
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    // --- View for the rules screen --------------------------------------

    // Per-slot target counts for the menu, recomputed at most every VIEW_REFRESH_TICKS ticks.
    public long viewCount(int slot) {
        if (level == null) {
            return 0;
        }
        long now = level.getGameTime();
        if (!viewValid || now - viewAt >= VIEW_REFRESH_TICKS || now < viewAt) {
            viewValid = true;
            viewAt = now;
            Arrays.fill(viewCounts, 0);
            CompiledRules rules = rules();
            for (int i = 0; i < rules.size(); i++) {
                CompiledRules.Rule rule = rules.get(i);
                viewCounts[rule.slot] = countInTarget(rule);
            }
        }
        return slot >= 0 && slot < QuotaMath.MAX_RULES ? viewCounts[slot] : 0;
    }

    // --- Mutations (all funnel through applySettings) -------------------

    public void applySettings(QuotaSettings next) {
        // Null or equal settings change nothing, so settingsVersion is not bumped and no recount
        // is scheduled.
        if (next == null || next.equals(settings)) {
            return;
        }
        QuotaSettings old = settings;
        settings = next;
        compiled = null;
        settingsVersion++;
        invalidateCountCache();
        setChanged();
        requestComparatorUpdate();
        // isInputSide depends on mode and overflow side, so the level must re-query this block's
        // capabilities when either one changes.
        if (old.mode() != next.mode() || old.overflowSide() != next.overflowSide()) {
            itemOverflowCache = null;
            if (level != null && !level.isClientSide()) {
                level.invalidateCapabilities(worldPosition);
            }
        }
    }

    // --- Output direction (the front face) ------------------------------
    // Turns the front face to dir, re-pointing the gate at a different target. The caches rebuild
    // on the next ensureCaches().
    public void setOutput(Direction dir) {
        if (level == null || level.isClientSide() || dir == null || dir == facing()) {
            return;
        }
        // Flag 3 notifies neighbours and sends the change to clients. Facing is block state, not
        // settings, so settingsVersion stays unchanged.
        level.setBlock(worldPosition, getBlockState().setValue(WellaVelBlock.FACING, dir), 3);
        itemOverflowCache = null;
        invalidateCountCache(); // the target just changed; cached counts are about another block
        // The side capabilities may now resolve differently, so make the level's caches re-check.
        level.invalidateCapabilities(worldPosition);
        requestComparatorUpdate();
        setChanged();
    }

    public void cycleOutput(int dir) {
        // Steps the 3D data value of the facing by one; any negative dir steps back and zero or
        // positive steps forward.
        setOutput(Direction.from3DDataValue(QuotaMath.cycle(facing().get3DDataValue(), 6, dir < 0 ? -1 : 1)));
    }

    public void cycleMode(int dir) {
        applySettings(settings.withMode(QuotaMath.cycle(settings.mode(), QuotaMath.MODE_COUNT, dir)));
    }

    public void toggleWhitelist() {
        applySettings(settings.withWhitelist(!settings.whitelist()));
    }

    /**
     * Steps the overflow side in the sign of dir, skipping the front face; the loop is bounded at
     * six steps.
     */
    public void cycleOverflowSide(int dir) {
        Direction facing = facing();
        int side = overflowDirection().get3DDataValue();
        for (int i = 0; i < 6; i++) {
            // Example: facing value 2 and overflow value 1 stepping forward reaches 2, which is
            // the front, so it moves on to 3.
            side = QuotaMath.cycle(side, 6, dir < 0 ? -1 : 1);
            if (Direction.from3DDataValue(side) != facing) {
                break;
            }
        }
        applySettings(settings.withOverflowSide(side));
    }

    public void clearRule(int slot) {
        applySettings(settings.withRule(slot, null));
    }

    public boolean setRuleFromStack(int slot, ItemStack stack) {
        QuotaRule rule = ruleFromStack(slot, stack);
        // Slots at or beyond the configured max are refused even though QuotaMath.MAX_RULES slots
        // exist.
        if (rule == null || slot < 0 || slot >= QGConfig.maxRules()) {
            return false;
        }
        // Returns true even when applySettings finds the rule unchanged and does nothing.
        applySettings(settings.withRule(slot, rule));
        return true;
    }

    // Adds the stack as a rule in the first free slot; false when there is none or the stack
    // cannot become a rule.
    public boolean addRuleFromStack(ItemStack stack) {
        // A negative slot from firstFreeSlot means the configured slots are full.
        int slot = settings.firstFreeSlot(QGConfig.maxRules());
        return slot >= 0 && setRuleFromStack(slot, stack);
    }

    /**
     * Does nothing on an empty slot; the new value goes to withLimit as given.
     */
    public void setLimit(int slot, long value) {
        QuotaRule rule = settings.rule(slot);
        if (rule != null) {
            applySettings(settings.withRule(slot, rule.withLimit(value)));
        }
    }

    // Resets the slot's limit to the default for its icon. No icon, no limit to reset.
    public void resetLimit(int slot) {
        QuotaRule rule = settings.rule(slot);
        Item icon = rule == null ? null : CompiledRules.item(rule.icon());
        if (icon != null) {
            // The default limit depends on the icon item and on whether the rule is a fluid rule.
            applySettings(settings.withRule(slot, rule.withLimit(QGData.defaultLimit(icon, rule.isFluid()))));
        }
    }

    public void setRateLimit(long perSecond) {
        applySettings(settings.withRateLimit(perSecond));
    }

    public void adjustRateLimit(long delta) {
        // Plain addition; any range handling is left to withRateLimit.
        applySettings(settings.withRateLimit(settings.rateLimit() + delta));
    }

    public void cycleRedstoneMode(int dir) {
        applySettings(settings.withRedstoneMode(QuotaMath.cycle(settings.redstoneMode(), QuotaMath.REDSTONE_COUNT, dir)));
        // Cleared after the mode change so the next isLocked reads power afresh for the new mode.
        redstone.invalidate();
        // Dropping the pulse and updating neighbours keeps the output from staying high into a
        // mode that does not pulse.
        if (pulseActive && level != null) { // end any running pulse
            pulseActive = false;
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    public void importSettings(QuotaSettings copied) {
        if (copied != null) {
            applySettings(copied);
        }
    }

    public void adjustLimit(int slot, long delta) {
        QuotaRule rule = settings.rule(slot);
        if (rule != null) {
            applySettings(settings.withRule(slot, rule.withLimit(rule.limit() + delta)));
        }
    }

    // Cycles the rule to the next of the options built by ruleOptions.
    public void cycleRuleKind(int slot) {
        QuotaRule rule = settings.rule(slot);
        if (rule == null) {
            return;
        }
        // The icon is needed to build the options, so a rule whose icon has no item cannot cycle.
        Item icon = CompiledRules.item(rule.icon());
        if (icon == null) {
            return;
        }
        List<QuotaRule> options = ruleOptions(slot, rule, icon);
        // Find the current option by kind and key; -1 if the rule matches none of them.
        int current = -1;
        for (int i = 0; i < options.size(); i++) {
            QuotaRule option = options.get(i);
            if (option.kind() == rule.kind() && option.key().equals(rule.key())) {
                current = i;
                break;
            }
        }
        // When the rule matches no option, -1 is passed to QuotaMath.cycle as the current index.
        QuotaRule next = options.get(QuotaMath.cycle(current, options.size(), 1));
        applySettings(settings.withRule(slot, next));
    }

    // The cycle options for a rule of this icon, in order: item, exact components, tags, then the
    // contained fluid.
    private static List<QuotaRule> ruleOptions(int slot, QuotaRule rule, Item icon) {
        Identifier iconId = rule.icon();
        DataComponentPatch patch = rule.components();
        // Item options keep the current limit of an item rule but take the item default when
        // leaving a fluid rule; fluidLimit below mirrors this.
        long itemLimit = rule.isFluid() ? QGData.defaultLimit(icon, false) : rule.limit();
        List<QuotaRule> options = new ArrayList<>();
        options.add(new QuotaRule(slot, QuotaMath.KIND_ITEM, iconId, iconId, itemLimit, patch));
        // Component match only when the rule carries components.
        if (!patch.isEmpty()) {
            options.add(new QuotaRule(slot, QuotaMath.KIND_ITEM_EXACT, iconId, iconId, itemLimit, patch));
        }
        // Every tag the item holds, sorted for a stable order.
        icon.builtInRegistryHolder().tags()
                .map(TagKey::location).sorted(Comparator.comparing(Identifier::toString))
                .forEach(tag -> options.add(new QuotaRule(slot, QuotaMath.KIND_ITEM_TAG, tag, iconId, itemLimit, patch)));
        // Fluid option when the item contains a fluid.
        Fluid fluid = containedFluid(ItemResource.of(icon, patch).toStack(1));
        if (fluid != null) {
            long fluidLimit = rule.isFluid() ? rule.limit() : QGData.defaultLimit(icon, true);
            options.add(new QuotaRule(slot, QuotaMath.KIND_FLUID, BuiltInRegistries.FLUID.getKey(fluid), iconId, fluidLimit, patch));
        }
        return options;
    }

    // Builds a default rule from a stack: a fluid rule for fluid containers, otherwise an item rule;
    // null for empty stacks.
    @Nullable
    public static QuotaRule ruleFromStack(int slot, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        Item item = stack.getItem();
        Identifier itemId = BuiltInRegistries.ITEM.getKey(item);
        DataComponentPatch patch = stack.getComponentsPatch();
        Fluid fluid = containedFluid(stack);
        if (fluid != null) {
            return new QuotaRule(slot, QuotaMath.KIND_FLUID, BuiltInRegistries.FLUID.getKey(fluid),
                    itemId, QGData.defaultLimit(item, true), patch);
        }
        return new QuotaRule(slot, QuotaMath.KIND_ITEM, itemId, itemId, QGData.defaultLimit(item, false), patch);
    }

    // The source fluid a stack contains, or null when it holds none.
    public static @Nullable Fluid containedFluid(ItemStack stack) {
        // Takes the first fluid the stack holds and maps it to its source form through
        // CompiledRules.source.
        FluidStack contained =
                FluidUtil.getFirstStackContained(stack);
        return contained.isEmpty() ? null : CompiledRules.source(contained.getFluid());
    }

    // --- Persistence & sync ---------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Settings are always written; ownership is saved by OwnerAccess itself.
        output.store(KEY_SETTINGS, QuotaSettings.CODEC, settings);
        access.save(output);
        if (passedItems > 0) {
            output.putLong(KEY_PASSED_ITEMS, passedItems);
        }
        if (passedFluid > 0) {
            output.putLong(KEY_PASSED_FLUID, passedFluid);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing or unreadable settings fall back to the default, and stored counts below 0 load
        // as 0.
        settings = input.read(KEY_SETTINGS, QuotaSettings.CODEC).orElse(QuotaSettings.DEFAULT);
        compiled = null;
        settingsVersion++;
        invalidateCountCache();
        access.load(input);
        passedItems = Math.max(0, input.getLongOr(KEY_PASSED_ITEMS, 0));
        passedFluid = Math.max(0, input.getLongOr(KEY_PASSED_FLUID, 0));
    }

    // Non-default settings travel with the block item.
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (!settings.equals(QuotaSettings.DEFAULT)) {
            components.set(QGRegistries.SETTINGS.get(), settings);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        QuotaSettings stored = components.get(QGRegistries.SETTINGS.get());
        if (stored != null) {
            settings = stored;
            compiled = null;
            settingsVersion++;
            invalidateCountCache();
        }
    }

    // --- Menu -----------------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.quota_gate.quota_gate");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new WellaVelMenu(containerId, inventory, this);
    }

    /**
     * Read-only view for the menu: set ignores writes and every get recomputes from the live
     * entity, so a D_FLAGS read can build capability caches.
     */
    public ContainerData createMenuData(Player viewer) {
        return new ContainerData() {
            @Override
            public int get(int index) {
                if (index == WellaVelMenu.D_FLAGS) {
                    int flags = 0;
                    if (isLocked()) {
                        flags |= WellaVelMenu.F_LOCKED;
                    }
                    if (itemTarget() != null) {
                        flags |= WellaVelMenu.F_ITEM_TARGET;
                    }
                    if (fluidTarget() != null) {
                        flags |= WellaVelMenu.F_FLUID_TARGET;
                    }
                    if (canManage(viewer)) {
                        flags |= WellaVelMenu.F_MANAGE;
                    }
                    // Reads both overflow caches directly so either an item or a fluid receiver
                    // sets the flag.
                    if (settings.mode() == QuotaMath.MODE_OVERFLOW && overflowActive()) {
                        // Flag whether something on the overflow side can receive.
                        ensureCaches();
                        boolean receiver = (itemOverflowCache != null && itemOverflowCache.getCapability() != null)
                                || (fluidOverflowCache != null && fluidOverflowCache.getCapability() != null);
                        if (receiver) {
                            flags |= WellaVelMenu.F_OVERFLOW_RECEIVER;
                        }
                    }
                    if (QGConfig.allowOverflow()) {
                        flags |= WellaVelMenu.F_OVERFLOW_ALLOWED;
                    }
                    return flags;
                }
                if (index == WellaVelMenu.D_ACCESS) {
                    return access.accessMode();
                }
                if (index == WellaVelMenu.D_MAX_RULES) {
                    return QGConfig.maxRules();
                }
                if (index == WellaVelMenu.D_SIDE) {
                    return overflowDirection().get3DDataValue();
                }
                if (index == WellaVelMenu.D_FACING) {
                    return facing().get3DDataValue();
                }
                if (index == WellaVelMenu.D_TARGET_BLOCK) {
                    return targetBlockId();
                }
                if (index == WellaVelMenu.D_PULSE) {
                    return pulseActive ? 1 : 0;
                }
                if (index >= WellaVelMenu.D_COUNTS && index < WellaVelMenu.DATA_COUNT) {
                    // Two data entries per slot, so rel / 2 is the slot and rel % 2 picks the
                    // half.
                    int rel = index - WellaVelMenu.D_COUNTS;
                    long count = viewCount(rel / 2);
                    // Each count is sent as its low and high 32-bit halves.
                    return rel % 2 == 0 ? (int) count : (int) (count >>> 32);
                }
                return 0;
            }

            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return WellaVelMenu.DATA_COUNT;
            }
        };
    }
}
