/*
 * Exercises a placed quota gate through the item and fluid capabilities on its faces, the way
 * pipes and hoppers reach it. Each test builds a fresh Game, whose gate faces down into a chest
 * target and is owned by the placer. Helpers push items from a chosen side, pour fluid from the
 * north, set rules from example stacks, and read chest, tank and comparator values. Rules, modes,
 * rate limit, redstone mode and limits are changed directly on the block entity, config through
 * Game.config, and defaults() clears the config overrides after each test.
 */
package dev.wellavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellavel.block.WellaVelBlock;
import dev.wellavel.block.WellaVelBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.TankBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J2-J9, J17: a placed gate fed through its capabilities the way pipes and hoppers feed it. */
class WorldTransferTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own world, gate
     * and owner.
     */
    private final Game game = new Game();
    private final WellaVelBlockEntity gate = game.gate();
    private final BlockPos above = game.gatePos.relative(Direction.UP);

    @AfterEach
    void defaults() {
        Game.config("server", null);
    }

    private int push(Direction side, Item item, int amount, boolean commit) {
        // Returns how much the gate accepted; with commit false the transaction is rolled back,
        // which the rolled-back test relies on.
        return Game.push(game.level.getCapability(Capabilities.Item.BLOCK, game.gatePos, side), ItemResource.of(item), amount, commit);
    }

    private int push(Item item, int amount) {
        return push(Direction.UP, item, amount, true);
    }

    private int pour(Fluid fluid, int mb) {
        // Fluids go in through the north face, measured in millibuckets.
        return Game.push(game.level.getCapability(Capabilities.Fluid.BLOCK, game.gatePos, Direction.NORTH), FluidResource.of(fluid), mb, true);
    }

    private void rule(int slot, Item item, long limit) {
        // Fails the test if the stack cannot become a rule, e.g. on a card above max_rules, before
        // the limit is set.
        assertTrue(gate.setRuleFromStack(slot, new ItemStack(item)));
        gate.setLimit(slot, limit);
    }

    private long tank(BlockPos pos) {
        // Reads the tank's first slot directly, not through the gate.
        return ((TankBlockEntity) game.level.getBlockEntity(pos)).fluids.getAmountAsLong(0);
    }

    /** Puts items into the chest's first slot (negative: takes them out) without the gate. */
    private void chest(Item item, int amount) {
        try (Transaction tx = Transaction.openRoot()) {
            // Inserts here are not counted as the gate's own, which the count cache test uses to
            // make the cached count stale.
            if (amount > 0) {
                game.chest().items.insert(0, ItemResource.of(item), amount, tx);
            } else {
                game.chest().items.extract(0, ItemResource.of(item), -amount, tx);
            }
            tx.commit();
        }
    }

    private int comparator(int ticks) {
        game.level.tick(ticks);
        // Ticks first because the gate recounts after a delay, then reads the analog signal a
        // comparator on top would get.
        return game.level.getBlockState(game.gatePos).getAnalogOutputSignal(game.level, game.gatePos, Direction.UP);
    }

    @Test
    void placedGateFacesIntoTheClickedBlockAndBelongsToThePlacer() {
        assertEquals(Direction.DOWN, game.level.getBlockState(game.gatePos).getValue(WellaVelBlock.FACING));
        assertEquals(game.owner.getUUID(), gate.access().ownerId());
        // Placing against the chest's north face puts a gate north of it facing south, into the
        // chest; rotating and mirroring then turn that facing the way other horizontal blocks
        // turn.
        Game.place(game.owner, new ItemStack(Game.item("quota_gate")), game.chestPos, Direction.NORTH);
        BlockState side = game.level.getBlockState(game.chestPos.relative(Direction.NORTH));
        assertEquals(Direction.SOUTH, side.getValue(WellaVelBlock.FACING));
        assertEquals(Direction.WEST, side.rotate(Rotation.CLOCKWISE_90).getValue(WellaVelBlock.FACING));
        assertEquals(Direction.NORTH, side.mirror(Mirror.LEFT_RIGHT).getValue(WellaVelBlock.FACING));
        assertEquals(Direction.SOUTH, side.mirror(Mirror.FRONT_BACK).getValue(WellaVelBlock.FACING));
    }

    @Test
    void itemsPassOnlyUpToTheRuleLimit() {
        rule(0, Items.IRON_INGOT, 10);
        // 16 offered and 10 accepted: the empty chest has room for exactly the limit, and the
        // second push finds it full.
        assertEquals(10, push(Items.IRON_INGOT, 16));
        assertEquals(0, push(Items.IRON_INGOT, 16));
        assertEquals(0, push(Items.GOLD_INGOT, 1), "matches no rule");
        assertEquals(10, game.inChest(Items.IRON_INGOT));
        assertEquals(0, game.inChest(Items.GOLD_INGOT));
    }

    @Test
    void itemRulesFacesTargetNeverLimitAndMaxRules() {
        assertNull(game.level.getCapability(Capabilities.Item.BLOCK, game.gatePos, Direction.DOWN), "front face");
        // Three iron rules: card 0 by item with limit 20, card 1 by the tag #minecraft:ingots with
        // 5, and card 2 by #c:ingots/iron with the default 64.
        rule(0, Items.IRON_INGOT, 20);
        assertTrue(gate.setRuleFromStack(1, new ItemStack(Items.IRON_INGOT)));
        gate.cycleRuleKind(1); // #c:ingots/iron
        gate.cycleRuleKind(1); // #minecraft:ingots
        gate.setLimit(1, 5);
        assertTrue(gate.setRuleFromStack(2, new ItemStack(Items.IRON_INGOT)));
        gate.cycleRuleKind(2); // #c:ingots/iron, limit 64
        assertEquals(5, push(Items.IRON_INGOT, 10), "smallest room of all matching rules");
        // Gold falls under card 1's tag, where the 5 iron already fill the limit of 5.
        assertEquals(0, push(Items.GOLD_INGOT, 3), "the tag rule counts the iron too");
        assertEquals(16, push(Items.ENDER_PEARL, 16), "never_limit passes without a rule");

        // With max_rules 1 only card 0 stays active: iron holds 5 of 20, so all 10 pass, and gold
        // matches no active rule.
        Game.config("server", "max_rules = 1\n");
        assertFalse(gate.setRuleFromStack(1, new ItemStack(Items.GOLD_INGOT)));
        assertEquals(10, push(Items.IRON_INGOT, 10), "the card above max_rules no longer limits");
        assertEquals(0, push(Items.GOLD_INGOT, 3), "nor admits");

        game.level.removeBlock(game.chestPos);
        assertEquals(0, push(Items.ENDER_PEARL, 1), "no target");
    }

    @Test
    void countCacheIsReusedWithTheGatesOwnInsertsAdded() {
        // Counts are reused for 20 ticks, and the gate adds its own inserts to the cached count in
        // the meantime.
        Game.config("server", "count_cache_ticks = 20\n");
        rule(0, Items.IRON_INGOT, 10);
        assertEquals(4, push(Items.IRON_INGOT, 4));
        chest(Items.IRON_INGOT, 5);
        assertEquals(6, push(Items.IRON_INGOT, 10), "cached 0 + own 4, the 5 put in directly unseen");
        // Emptying all 15 (4 + 5 + 6) leaves the cache at 0 + 4 + 6 = 10, the limit, until it
        // expires on the twentieth tick.
        chest(Items.IRON_INGOT, -15);
        game.level.tick(19);
        assertEquals(0, push(Items.IRON_INGOT, 1), "still the cached 10");
        game.level.tick(1);
        assertEquals(10, push(Items.IRON_INGOT, 16), "counted again after count_cache_ticks");
    }

    @Test
    void rolledBackInsertLeavesChestCountersAndRateUnchanged() {
        rule(0, Items.IRON_INGOT, 8);
        gate.setRateLimit(5);
        // The rate caps the push at 5; the rollback must also undo the passed-item count and
        // return those 5 to the rate budget.
        assertEquals(5, push(Direction.UP, Items.IRON_INGOT, 8, false));
        assertEquals(0, game.inChest(Items.IRON_INGOT));
        assertEquals(0, gate.passedItems());
        assertEquals(5, push(Direction.UP, Items.IRON_INGOT, 8, true), "rate budget restored");
        assertEquals(5, gate.passedItems());
    }

    @Test
    void passOnlyPassesByTheListInFull() {
        rule(0, Items.IRON_INGOT, 1);
        // Mode 1 is pass-only, with a whitelist by default: listed items pass in full regardless
        // of the limit of 1.
        gate.cycleMode(1);
        assertEquals(30, push(Items.IRON_INGOT, 30));
        assertEquals(0, push(Items.GOLD_INGOT, 5));
        gate.toggleWhitelist();
        assertEquals(0, push(Items.IRON_INGOT, 1));
        assertEquals(30, push(Items.GOLD_INGOT, 30));
    }

    @Test
    void overflowTakesWhatTheQuotaLeaves() {
        game.level.setBlock(above, Blocks.CHEST.defaultBlockState(), 3);
        rule(0, Items.IRON_INGOT, 10);
        // Mode 2: the quota's room goes into the chest and the rest goes out the overflow side, up
        // by default, into the chest above; input comes from the north.
        gate.applySettings(gate.settings().withMode(2));
        assertEquals(30, push(Direction.NORTH, Items.IRON_INGOT, 30, true));
        assertEquals(10, game.inChest(Items.IRON_INGOT));
        assertEquals(20, game.count(above, Items.IRON_INGOT));
    }

    @Test
    void overflowNeverUsesTheFrontTakesNoInputAndHonoursTheConfig() {
        game.level.setBlock(above, Blocks.CHEST.defaultBlockState(), 3);
        rule(0, Items.IRON_INGOT, 10);
        // The overflow side is set to down, the front; the gate uses up instead, as the 20 in the
        // chest above show, and that face takes no input.
        gate.applySettings(gate.settings().withMode(2).withOverflowSide(Direction.DOWN.get3DDataValue()));
        assertNull(game.level.getCapability(Capabilities.Item.BLOCK, game.gatePos, Direction.DOWN), "front face");
        assertNull(game.level.getCapability(Capabilities.Item.BLOCK, game.gatePos, Direction.UP), "overflow face");
        assertEquals(30, push(Direction.NORTH, Items.IRON_INGOT, 30, true));
        assertEquals(10, game.inChest(Items.IRON_INGOT), "overflow set to the front falls back to another side");
        assertEquals(20, game.count(above, Items.IRON_INGOT));

        // With overflow disallowed, iron is already at its limit of 10 and gold has no rule, so
        // both pushes are refused and the chest above stays at 20.
        Game.config("server", "allow_overflow = false\n");
        assertEquals(0, push(Direction.NORTH, Items.IRON_INGOT, 5, true), "like KEEP_MAX: nothing sideways");
        assertEquals(0, push(Direction.NORTH, Items.GOLD_INGOT, 5, true), "like KEEP_MAX: no rule, refused");
        assertEquals(20, game.count(above, Items.IRON_INGOT));

        // Config goes back to defaults, but with no block above, nothing can take the excess.
        Game.config("server", null);
        game.level.removeBlock(above);
        assertEquals(0, push(Direction.NORTH, Items.IRON_INGOT, 5, true), "no overflow block: the rest stays");
    }

    @Test
    void fluidsPassOnlyUpToTheRuleLimitInMillibuckets() {
        // A tank replaces the chest as the target; the water-bucket rule is a fluid rule, its
        // limit raised to 3000 mB.
        game.level.setBlock(game.chestPos, Blocks.TANK.defaultBlockState(), 3);
        assertTrue(gate.setRuleFromStack(0, new ItemStack(Items.WATER_BUCKET)));
        gate.setLimit(0, 3000);
        assertEquals(1000, pour(Fluids.WATER, 1000));
        // 5000 offered, and only the remaining 2000 of 3000 accepted.
        assertEquals(2000, pour(Fluids.WATER, 5000));
        assertEquals(0, pour(Fluids.LAVA, 1000), "matches no rule");
        assertEquals(3000, tank(game.chestPos));
    }

    @Test
    void fluidsMatchFlowingFormsFollowTheModesAndScaleTheRate() {
        game.level.setBlock(game.chestPos, Blocks.TANK.defaultBlockState(), 3);
        game.level.setBlock(above, Blocks.TANK.defaultBlockState(), 3);
        assertTrue(gate.setRuleFromStack(0, new ItemStack(Items.WATER_BUCKET))); // 1000 mB
        // From mode 0, -1 wraps to 2 (overflow); the next -1 gives 1 (pass-only).
        gate.cycleMode(-1); // overflow
        assertEquals(3000, pour(Fluids.FLOWING_WATER, 3000));
        assertEquals(1000, tank(game.chestPos), "flowing water counts against the water rule");
        assertEquals(2000, tank(above));
        gate.cycleMode(-1); // pass-only
        assertEquals(5000, pour(Fluids.FLOWING_WATER, 5000), "whitelisted, in full");
        assertEquals(0, pour(Fluids.LAVA, 1000));
        gate.toggleWhitelist();
        assertEquals(0, pour(Fluids.FLOWING_WATER, 1000));
        gate.toggleWhitelist();
        // A rate of 1 per second allows one unit, which for fluids is 1000 mB, and then nothing
        // until it refills.
        gate.setRateLimit(1);
        assertEquals(1000, pour(Fluids.FLOWING_WATER, 5000), "1 per second = 1000 mB");
        assertEquals(0, pour(Fluids.FLOWING_WATER, 5000));
    }

    @Test
    void rateRefillsPerTickBanksOneSecondAndZeroIsUnlimited() {
        rule(0, Items.IRON_INGOT, 1000);
        gate.setRateLimit(5);
        // The bank starts full at one second's worth, 5, and refills 5/20 = 0.25 per tick: 3 ticks
        // give 0.75, not enough for one item, while 4 give 1.
        assertEquals(5, push(Items.IRON_INGOT, 20));
        game.level.tick(3);
        assertEquals(0, push(Items.IRON_INGOT, 20), "3 ticks refill 0.75");
        game.level.tick(1);
        assertEquals(1, push(Items.IRON_INGOT, 20), "4 ticks refill 1");
        // After 200 ticks the bank is capped at 5; taking 1 leaves 4, and another 200 ticks bring
        // it back to 5 and no higher.
        game.level.tick(200);
        assertEquals(1, push(Items.IRON_INGOT, 1));
        game.level.tick(200);
        assertEquals(5, push(Items.IRON_INGOT, 20), "at most one second banked");
        // A rate of 0 means no rate limit.
        gate.setRateLimit(0);
        assertEquals(100, push(Items.IRON_INGOT, 100));
    }

    @Test
    void comparatorEdgesAndRecounts() {
        rule(1, Items.IRON_INGOT, 64); // the first rule, slot 0 being empty
        rule(2, Items.GOLD_INGOT, 0);
        push(Items.IRON_INGOT, 1);
        // Readings fit 1 + floor(14 × count / limit): 1 of 64 gives 1, 63 gives 14, 64 gives 15,
        // and 64 of 128 gives 8.
        assertEquals(1, comparator(3), "any content reads at least 1");
        chest(Items.IRON_INGOT, 62);
        assertEquals(1, comparator(1));
        assertEquals(14, comparator(1), "recounted 2 ticks after the target changed; 63/64 is not full");
        push(Items.IRON_INGOT, 1);
        assertEquals(15, comparator(2), "full");
        gate.setLimit(1, 128);
        assertEquals(15, comparator(1));
        assertEquals(8, comparator(1), "recounted 2 ticks after the settings changed");
        gate.setOutput(Direction.NORTH);
        assertEquals(0, comparator(2), "facing change: nothing in front now");
        // With the output turned north nothing is in front, yet a limit of 0 still reads full.
        gate.setLimit(1, 0);
        assertEquals(15, comparator(2), "limit 0 reads full");
    }

    @Test
    void redstonePowerBlocksInputInMode0() {
        rule(0, Items.IRON_INGOT, 64);
        // A redstone block on the north face powers the gate; one tick lets the gate see the
        // change.
        game.level.setBlock(game.gatePos.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        game.level.tick(1);
        assertEquals(0, push(Items.IRON_INGOT, 5));
        game.level.removeBlock(game.gatePos.relative(Direction.NORTH));
        game.level.tick(1);
        assertEquals(5, push(Items.IRON_INGOT, 5));
    }

    @Test
    void redstoneModesInvertedIgnoredAndPulse() {
        rule(0, Items.IRON_INGOT, 1000);
        BlockPos power = game.gatePos.relative(Direction.NORTH);
        // Inverted mode 1 blocks only while unpowered; modes 2 and 3 pass either way.
        int[][] passes = {{0, 1}, {1, 1}, {1, 1}}; // modes 1, 2, 3: {unpowered, powered}
        for (int[] expected : passes) {
            // Each pass steps the mode up by one from 0 and removes the power first, so every mode
            // is checked unpowered and then powered.
            gate.cycleRedstoneMode(1);
            game.level.removeBlock(power);
            game.level.tick(1);
            assertEquals(expected[0], push(Items.IRON_INGOT, 1));
            game.level.setBlock(power, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
            game.level.tick(1);
            assertEquals(expected[1], push(Items.IRON_INGOT, 1));
        }
    }

    @Test
    void pulseEmitsFifteenOnAllSidesForFourTicksWhenTheSignalRisesToFull() {
        // From mode 0, -1 wraps to 3 (pulse).
        gate.cycleRedstoneMode(-1); // mode 3
        rule(0, Items.IRON_INGOT, 10);
        // Filling to the limit of 10 raises the signal to full, which starts the pulse.
        assertEquals(10, push(Items.IRON_INGOT, 10));
        game.level.tick(2);
        for (Direction dir : Direction.values()) {
            assertEquals(15, game.level.getSignal(game.gatePos, dir), dir.getName());
        }
        // Still 15 five ticks after the push, and 0 at six.
        game.level.tick(3);
        assertEquals(15, game.level.getSignal(game.gatePos, Direction.NORTH));
        game.level.tick(1);
        assertEquals(0, game.level.getSignal(game.gatePos, Direction.NORTH), "pulse over after 4 ticks");
        // Lowering the limit to 5 keeps the reading at 15, so no new pulse starts.
        gate.setLimit(0, 5);
        assertEquals(15, comparator(2));
        assertEquals(0, game.level.getSignal(game.gatePos, Direction.NORTH), "staying at 15 is no rise");
    }

    @Test
    void newRulesStartAtTheDefaultLimits() {
        // The four stacks cover four ways a default limit is found, as the assertion messages
        // below name them.
        assertTrue(gate.setRuleFromStack(0, new ItemStack(Items.GOLD_INGOT)));
        assertTrue(gate.setRuleFromStack(1, new ItemStack(Items.LAVA_BUCKET)));
        assertTrue(gate.setRuleFromStack(2, new ItemStack(Items.ENDER_PEARL)));
        assertTrue(gate.setRuleFromStack(3, new ItemStack(Items.WATER_BUCKET)));
        assertEquals(10, gate.settings().rule(0).limit(), "data map object");
        assertEquals(1_000_000_000L, gate.settings().rule(1).limit(), "bare number, clamped");
        assertTrue(gate.settings().rule(1).isFluid());
        assertEquals(16, gate.settings().rule(2).limit(), "max stack size");
        assertEquals(1000, gate.settings().rule(3).limit(), "a bucket of fluid");
        gate.setLimit(0, 3);
        // resetLimit restores the default of 10 after setLimit(0, 3), and the restored limit
        // governs transfer: 20 offered, 10 accepted.
        gate.resetLimit(0);
        assertEquals(10, gate.settings().rule(0).limit());
        assertEquals(10, push(Items.GOLD_INGOT, 20));
    }
}
