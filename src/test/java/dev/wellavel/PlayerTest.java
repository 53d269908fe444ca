/*
 * Plays through what players do with a gate, each test in a fresh Game world. The tests cover who
 * may open, break, configure or re-aim a gate under open, team and private access, and how
 * sneak-using turns its output face. They also cover how a quota card copies, pastes and clears
 * settings, how saving and loading restore settings, owner, access and counters and clamp bad
 * stored values, and how a broken gate's drop carries its settings. Helpers put stacks in hand and
 * use them, and each action's visible result is read as the player's newest overlay message.
 */
package dev.wellavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.wellavel.block.WellaVelBlock;
import dev.wellavel.block.WellaVelBlockEntity;
import dev.wellavel.menu.WellaVelMenu;
import dev.wellavel.registry.QGRegistries;
import dev.wellavel.rules.QuotaSettings;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J10-J15: what players do with a gate (access, output side, card, saving, dropped item, tooltips). */
class PlayerTest {
    /**
     * Only the client file is written in these tests, so only it is removed.
     */
    @AfterEach
    void defaults() {
        Game.config("client", null);
    }

    /**
     * Returns the newest overlay message, or "" when none arrived, so a missing message fails an
     * assertion instead of throwing.
     */
    private static String last(ServerPlayer player) {
        List<Component> messages = player.overlayMessages;
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    /** The player opens the gate's menu, clicks its access button and closes the menu. */
    private static void clickAccess(Game game, ServerPlayer player) {
        // An empty-hand use opens the gate's menu. The player must be allowed in, otherwise
        // containerMenu is null and the handleAction call below fails.
        Game.use(player, ItemStack.EMPTY, game.gatePos, Direction.UP);
        ((WellaVelMenu) player.containerMenu).handleAction(player, WellaVelMenu.ACTION_ACCESS, 1, 0);
        // Closing the menu afterwards leaves the player free for the next use.
        player.closeContainer();
    }

    /**
     * A new gate starts in access mode 0 and each owner click advances it, so two clicks give mode
     * 2, which these tests treat as private.
     */
    private static Game privateGate() {
        Game game = new Game();
        clickAccess(game, game.owner);
        clickAccess(game, game.owner);
        return game;
    }

    private static ItemStack card() {
        return new ItemStack(Game.item("quota_card"));
    }

    /**
     * Reads the settings data component; null means the stack carries none, as on a blank card.
     */
    private static QuotaSettings settingsOf(ItemStack stack) {
        return stack.get(QGRegistries.SETTINGS.get());
    }

    /** A card the player filled by sneak-using it on the gate. */
    private static ItemStack copiedCard(Game game, ServerPlayer player) {
        // Sneak is on only for this one use so that it copies even onto a filled card, and it is
        // turned off afterwards so later uses by the same player are unaffected.
        ItemStack card = card();
        player.setShiftKeyDown(true);
        Game.use(player, card, game.gatePos, Direction.UP);
        player.setShiftKeyDown(false);
        return card;
    }

    private static List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines().stream().map(Component::getString).toList();
    }

    /**
     * FACING is the gate's output face; a gate placed on a chest's top faces DOWN.
     */
    private static Direction facing(Game game) {
        return game.level.getBlockState(game.gatePos).getValue(WellaVelBlock.FACING);
    }

    /**
     * Rule i is set from stacks[i], and each call must succeed, so a refused stack fails the test
     * here rather than later.
     */
    private static void rules(Game game, ItemStack... stacks) {
        for (int i = 0; i < stacks.length; i++) {
            assertTrue(game.gate().setRuleFromStack(i, stacks[i]));
        }
    }

    // --- J10 Access ------------------------------------------------------

    @Test
    void strangerIsLockedOutOfAPrivateGate() {
        Game game = privateGate();
        ServerPlayer stranger = game.level.addPlayer("Stranger");
        Game.use(stranger, ItemStack.EMPTY, game.gatePos, Direction.UP);
        // A null containerMenu means no menu opened.
        assertNull(stranger.containerMenu);
        assertEquals("Locked by Owner", last(stranger));
    }

    @Test
    void lockedGateRefusesBreakingCardsAndOutputSide() {
        Game game = privateGate();
        rules(game, new ItemStack(Items.IRON_INGOT));
        QuotaSettings settings = game.gate().settings();
        ServerPlayer stranger = game.level.addPlayer("Stranger");

        stranger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // Breaking a locked gate yields no drops, and its block entity stays in place.
        assertTrue(stranger.gameMode.destroyBlock(game.gatePos).isEmpty());
        assertInstanceOf(WellaVelBlockEntity.class, game.level.getBlockEntity(game.gatePos), "the gate stays");
        assertEquals("Locked by Owner", last(stranger));

        ItemStack blank = card();
        Game.use(stranger, blank, game.gatePos, Direction.UP);
        // A blank card normally copies on a plain use, so a null component here shows the lock
        // took effect.
        assertNull(settingsOf(blank), "a blank card copies nothing from a locked gate");
        assertEquals("Locked by Owner", last(stranger));
        // Messages are cleared before the step so that last() reports the reply to this step
        // alone.
        stranger.overlayMessages.clear();
        assertNull(settingsOf(copiedCard(game, stranger)), "nor does a sneak-use");
        assertEquals("Locked by Owner", last(stranger));

        // A second world supplies a card filled with different rules, which must not reach the
        // locked gate.
        Game other = new Game();
        rules(other, new ItemStack(Items.GOLD_INGOT));
        ItemStack filled = copiedCard(other, other.owner);
        stranger.overlayMessages.clear();
        Game.use(stranger, filled, game.gatePos, Direction.UP);
        assertEquals(settings, game.gate().settings(), "a filled card pastes nothing into a locked gate");
        assertEquals("Locked by Owner", last(stranger));

        stranger.setShiftKeyDown(true);
        stranger.overlayMessages.clear();
        // A sneaking empty-hand use on the north face would turn the output north, as the
        // output-side test shows; here the face stays DOWN.
        Game.use(stranger, ItemStack.EMPTY, game.gatePos, Direction.NORTH);
        assertEquals(Direction.DOWN, facing(game), "nor does the output side turn");
        assertEquals("Locked by Owner", last(stranger));
    }

    @Test
    void onlyTheOwnerCyclesAccessOpenTeamPrivate() {
        Game game = new Game();
        ServerPlayer other = game.level.addPlayer("Other");
        // In open mode a non-owner gets the menu, but the access click is refused and the mode
        // stays 0.
        clickAccess(game, other);
        assertEquals(0, game.gate().access().accessMode());
        assertEquals("Only the owner can change access", last(other));
        // Owner clicks walk the mode from 0 to 1, then 2, then back to 0.
        for (int expected : new int[] {1, 2, 0}) {
            clickAccess(game, game.owner);
            assertEquals(expected, game.gate().access().accessMode());
        }
    }

    @Test
    void teamModeLetsTeammatesInAndCreativePlayersManage() {
        Game game = new Game();
        // One click puts the new gate in mode 1, the team mode.
        clickAccess(game, game.owner);
        ServerPlayer loner = game.level.addPlayer("Loner");
        Game.use(loner, ItemStack.EMPTY, game.gatePos, Direction.UP);
        // Neither the owner nor the loner has a team yet, and that does not count as sharing one.
        assertEquals("Locked by Owner", last(loner), "no team on either side is no shared team");

        var scoreboard = game.level.getScoreboard();
        // The owner and the mate share team t while the rival is on u, so of the two only the mate
        // gets in.
        scoreboard.addPlayerToTeam("Owner", scoreboard.addPlayerTeam("t"));
        ServerPlayer mate = game.level.addPlayer("Mate");
        scoreboard.addPlayerToTeam("Mate", scoreboard.addPlayerTeam("t"));
        ServerPlayer rival = game.level.addPlayer("Rival");
        scoreboard.addPlayerToTeam("Rival", scoreboard.addPlayerTeam("u"));
        Game.use(mate, ItemStack.EMPTY, game.gatePos, Direction.UP);
        assertInstanceOf(WellaVelMenu.class, mate.containerMenu);
        mate.closeContainer();
        Game.use(rival, ItemStack.EMPTY, game.gatePos, Direction.UP);
        assertNull(rival.containerMenu);
        assertEquals("Locked by Owner", last(rival));

        // A second owner click moves the gate to mode 2, which shuts the teammate out as well.
        clickAccess(game, game.owner);
        Game.use(mate, ItemStack.EMPTY, game.gatePos, Direction.UP);
        assertNull(mate.containerMenu, "private shuts out the team");

        // A creative rival can open the private gate and cycle it, here from 2 back to 0.
        rival.setCreative(true);
        clickAccess(game, rival);
        assertEquals(0, game.gate().access().accessMode(), "a creative player opens and manages it");
    }

    @Test
    void firstPlayerToUseAnUnclaimedGateOwnsIt() {
        Game game = new Game();
        // The gate is set straight into the world north of the chest, with no player placing it,
        // so it starts unclaimed.
        BlockPos pos = game.chestPos.relative(Direction.NORTH);
        game.level.setBlock(pos, ((BlockItem) Game.item("quota_gate")).getBlock().defaultBlockState(), 3);
        WellaVelBlockEntity gate = (WellaVelBlockEntity) game.level.getBlockEntity(pos);
        assertFalse(gate.access().isClaimed());
        ServerPlayer first = game.level.addPlayer("First");
        Game.use(first, ItemStack.EMPTY, pos, Direction.UP);
        assertEquals(first.getUUID(), gate.access().ownerId());
        first.closeContainer();
        // When the original owner uses it later, the first user stays the owner.
        Game.use(game.owner, ItemStack.EMPTY, pos, Direction.UP);
        assertEquals(first.getUUID(), gate.access().ownerId(), "a later user does not take it over");
    }

    // --- J11 Output side -------------------------------------------------

    @Test
    void sneakClickTurnsTheOutputToTheClickedFace() {
        Game game = new Game();
        // A second chest directly north of the gate receives the output once the gate faces north.
        BlockPos north = game.gatePos.relative(Direction.NORTH);
        game.level.setBlock(north, Blocks.CHEST.defaultBlockState(), 3);
        rules(game, new ItemStack(Items.IRON_INGOT));
        game.owner.setShiftKeyDown(true);
        // Sneak-use with an empty hand on the north face turns the output there, reports it, and
        // opens no menu.
        Game.use(game.owner, ItemStack.EMPTY, game.gatePos, Direction.NORTH);
        assertEquals(Direction.NORTH, facing(game));
        assertEquals("Output set to North", last(game.owner));
        assertNull(game.owner.containerMenu);

        // Items pushed in through the top now land in the north chest, not the chest below.
        assertEquals(5, game.pushItems(Direction.UP, ItemResource.of(Items.IRON_INGOT), 5));
        assertEquals(5, ((ChestBlockEntity) game.level.getBlockEntity(north)).items.getAmountAsLong(0));
        assertEquals(0, game.inChest(Items.IRON_INGOT));
        // The new front takes no input, while the old front, DOWN, now does.
        assertNull(game.level.getCapability(Capabilities.Item.BLOCK, game.gatePos, Direction.NORTH), "new front takes no input");
        assertNotNull(game.level.getCapability(Capabilities.Item.BLOCK, game.gatePos, Direction.DOWN), "old front does");
    }

    // --- J12 Quota card --------------------------------------------------

    @Test
    void cardCopiesPastesAndClears() {
        Game from = new Game();
        rules(from, new ItemStack(Items.IRON_INGOT), new ItemStack(Items.WATER_BUCKET));
        // Changing the mode as well makes the copied settings cover more than the rules.
        from.gate().cycleMode(1);
        ItemStack card = copiedCard(from, from.owner);
        assertEquals(from.gate().settings(), settingsOf(card));
        assertEquals("Copied 2 rule(s) to the card", last(from.owner));

        Game to = new Game();
        // A filled card used without sneaking pastes into the gate and opens no menu.
        Game.use(to.owner, card, to.gatePos, Direction.UP);
        assertEquals(from.gate().settings(), to.gate().settings());
        assertEquals("Pasted 2 rule(s) to the gate", last(to.owner));
        assertNull(to.owner.containerMenu);

        to.owner.setShiftKeyDown(true);
        // useItem uses the card in the air, not on a block; with sneak on, this clears the card.
        to.owner.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertNull(settingsOf(card));
        assertEquals("Card cleared", last(to.owner));
    }

    @Test
    void blankCardCopiesSneakUseCopiesAndOnlyAFilledCardClears() {
        Game game = new Game();
        rules(game, new ItemStack(Items.IRON_INGOT));
        QuotaSettings settings = game.gate().settings();
        ItemStack card = card();
        // A plain use of a blank card copies the settings and leaves the gate unchanged.
        Game.use(game.owner, card, game.gatePos, Direction.UP);
        assertEquals(settings, settingsOf(card), "a blank card copies");
        assertEquals(settings, game.gate().settings());
        assertEquals("Copied 1 rule(s) to the card", last(game.owner));

        Game other = new Game();
        rules(other, new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.ENDER_PEARL));
        other.owner.setShiftKeyDown(true);
        // With sneak on, the filled card is overwritten by the other gate's two rules.
        Game.use(other.owner, card, other.gatePos, Direction.UP);
        assertEquals(other.gate().settings(), settingsOf(card), "sneak-use copies over a filled card");
        assertEquals("Copied 2 rule(s) to the card", last(other.owner));

        other.owner.setShiftKeyDown(false);
        // Using the card in the air without sneaking leaves it filled.
        other.owner.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertNotNull(settingsOf(card), "use without sneaking keeps it");
        ItemStack blank = card();
        other.owner.setItemInHand(InteractionHand.MAIN_HAND, blank);
        other.owner.setShiftKeyDown(true);
        other.owner.overlayMessages.clear();
        // Sneak-using a blank card in the air sends no message at all.
        other.owner.gameMode.useItem(InteractionHand.MAIN_HAND);
        assertTrue(other.owner.overlayMessages.isEmpty(), "a blank card is not cleared");
    }

    // --- J13 Persistence -------------------------------------------------

    @Test
    void savedGateLoadsBackSettingsOwnerAccessAndCounters() {
        Game game = new Game();
        WellaVelBlockEntity gate = game.gate();
        rules(game, new ItemStack(Items.IRON_INGOT), new ItemStack(Items.WATER_BUCKET));
        // One click sets access mode 1, which is checked again after the reload.
        clickAccess(game, game.owner);
        assertEquals(3, game.pushItems(Direction.UP, ItemResource.of(Items.IRON_INGOT), 3));
        // The chest is replaced by a tank so the 400 units of water pushed through the gate have a
        // target.
        game.level.setBlock(game.chestPos, Blocks.TANK.defaultBlockState(), 3);
        assertEquals(400, Game.push(game.level.getCapability(Capabilities.Fluid.BLOCK, game.gatePos, Direction.UP),
                FluidResource.of(Fluids.WATER), 400, true));
        QuotaSettings settings = gate.settings();
        // Snapshot of the whole saved state, counters included: 3 items and 400 units of fluid.
        JsonObject saved = gate.saveWithoutMetadata().json();

        // Loading an empty object first resets everything to defaults. This proves the later load
        // restores the values rather than leaving the old ones in place.
        gate.loadWithComponents(new ValueInput(new JsonObject()));
        assertEquals(QuotaSettings.DEFAULT, gate.settings());
        assertFalse(gate.access().isClaimed());
        assertEquals(0, gate.passedItems() + gate.passedFluid());
        gate.loadWithComponents(new ValueInput(saved));
        assertEquals(settings, gate.settings());
        assertEquals(game.owner.getUUID(), gate.access().ownerId());
        assertEquals("Owner", gate.access().ownerName());
        assertEquals(1, gate.access().accessMode());
        assertEquals(3, gate.passedItems());
        assertEquals(400, gate.passedFluid());
    }

    @Test
    void outOfRangeOrMalformedStoredValuesLoadClamped() {
        Game game = new Game();
        WellaVelBlockEntity gate = game.gate();
        rules(game, new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GOLD_INGOT));
        JsonObject saved = gate.saveWithoutMetadata().json();
        JsonObject settings = saved.getAsJsonObject("settings");
        JsonArray rules = settings.getAsJsonArray("rules");
        // Stored values are edited out of range and then loaded: the 5,000,000,000,000 limit
        // clamps to 1,000,000,000 and the -5 limit to 0.
        rules.get(0).getAsJsonObject().addProperty("limit", 5_000_000_000_000L);
        rules.get(1).getAsJsonObject().addProperty("limit", -5);
        // A rate of 2,000,000 clamps to 1,000,000 and overflow side 9 falls back to UP; mode 7 and
        // redstone -3 end up inside their ranges.
        settings.addProperty("rate", 2_000_000);
        settings.addProperty("overflow_side", 9);
        settings.addProperty("mode", 7);
        settings.addProperty("redstone", -3);
        // Access 7 clamps to 2, and the negative counters clamp to 0.
        saved.addProperty("access_mode", 7);
        saved.addProperty("passed_items", -4);
        saved.addProperty("passed_fluid", -4);
        gate.loadWithComponents(new ValueInput(saved));

        QuotaSettings loaded = gate.settings();
        assertEquals(1_000_000_000L, loaded.rule(0).limit());
        assertEquals(0, loaded.rule(1).limit());
        assertEquals(1_000_000, loaded.rateLimit());
        assertEquals(Direction.UP.get3DDataValue(), loaded.overflowSide());
        assertTrue(loaded.mode() >= 0 && loaded.mode() <= 2);
        assertTrue(loaded.redstoneMode() >= 0 && loaded.redstoneMode() <= 3);
        assertEquals(2, gate.access().accessMode());
        assertEquals(0, gate.passedItems());
        assertEquals(0, gate.passedFluid());
        // An access_mode of -1 reads as 0, and an owner that is not a UUID leaves the gate
        // unclaimed.
        saved.addProperty("access_mode", -1);
        saved.addProperty("owner", "not-a-uuid");
        gate.loadWithComponents(new ValueInput(saved));
        assertEquals(0, gate.access().accessMode());
        assertFalse(gate.access().isClaimed());
    }

    // --- J14 Item keeps settings -----------------------------------------

    @Test
    void brokenGateDropsItsSettingsAndPlacingRestoresThem() {
        Game game = new Game();
        rules(game, new ItemStack(Items.IRON_INGOT));
        game.gate().cycleMode(1);
        QuotaSettings settings = game.gate().settings();
        game.owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        // Breaking with a pickaxe returns the drops: exactly one stack, the gate item carrying the
        // settings component.
        List<ItemStack> drops = game.owner.gameMode.destroyBlock(game.gatePos);
        assertTrue(game.level.getBlockState(game.gatePos).isAir());
        assertEquals(1, drops.size());
        assertEquals(Game.item("quota_gate"), drops.get(0).getItem());
        assertEquals(settings, settingsOf(drops.get(0)));
        // Placing the dropped stack against the chest's top rebuilds the gate in the same spot
        // with the stored settings.
        Game.place(game.owner, drops.get(0), game.chestPos, Direction.UP);
        assertEquals(settings, game.gate().settings());
    }

    @Test
    void defaultGateDropsAPlainItem() {
        Game game = new Game();
        game.owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        List<ItemStack> drops = game.owner.gameMode.destroyBlock(game.gatePos);
        assertEquals(1, drops.size());
        // A gate with default settings drops a stack equal to a fresh gate item, with no extra
        // components.
        assertTrue(ItemStack.isSameItemSameComponents(new ItemStack(Game.item("quota_gate")), drops.get(0)));
    }

    // --- J15 Tooltips ----------------------------------------------------

    @Test
    void cardTooltipListsModeAndRules() {
        Game game = new Game();
        rules(game, new ItemStack(Items.IRON_INGOT), new ItemStack(Items.WATER_BUCKET));
        // The lines run: name, the hint for a filled card, mode and rule count, then one line per
        // rule with its limit, where water's limit is shown in mB.
        assertEquals(List.of("Quota Card", "Use on a gate to paste, sneak-use to clear", "Stored: Keep Max, 2 rule(s)",
                "  Iron Ingot <= 64", "  Water <= 1000 mB"), tooltip(copiedCard(game, game.owner)));
    }

    @Test
    void tooltipShowsFourRulesThenEllipsisAndNoLimitsInPassOnly() {
        Game game = new Game();
        rules(game, new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.ENDER_PEARL),
                new ItemStack(Items.BARRIER));
        // With four rules, the name, hint, header and four rule lines make 7, and the fourth rule
        // line sits at index 6.
        List<String> four = tooltip(copiedCard(game, game.owner));
        assertEquals(7, four.size());
        assertEquals("  Barrier <= 64", four.get(6));
        // With five rules the list is cut off: four rule lines, then "  ...", for 8 lines in all.
        rules(game, new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GOLD_INGOT), new ItemStack(Items.ENDER_PEARL),
                new ItemStack(Items.BARRIER), new ItemStack(Items.LAVA_BUCKET));
        List<String> five = tooltip(copiedCard(game, game.owner));
        assertEquals(List.of("Stored: Keep Max, 5 rule(s)", "  Iron Ingot <= 64", "  Gold Ingot <= 10",
                "  Ender Pearl <= 16", "  Barrier <= 64", "  ..."), five.subList(2, 8));
        assertEquals(8, five.size());

        // In mode 1 the header reads Pass Only and the rule lines show no limits.
        game.gate().cycleMode(1);
        assertEquals(List.of("Stored: Pass Only, 5 rule(s)", "  Iron Ingot", "  Gold Ingot"),
                tooltip(copiedCard(game, game.owner)).subList(2, 5));
    }

    @Test
    void hintsAndItemTooltipsOffHidesGateDetailsOnly() {
        // Blank items show only their name and a plain hint.
        assertEquals(List.of("Quota Card", "Use on a Quota Gate to copy its rules"), tooltip(card()));
        assertEquals(List.of("Quota Gate", "Limits what enters the block in front"), tooltip(new ItemStack(Game.item("quota_gate"))));

        Game game = new Game();
        rules(game, new ItemStack(Items.IRON_INGOT));
        ItemStack gate = new ItemStack(Game.item("quota_gate"));
        gate.set(QGRegistries.SETTINGS.get(), game.gate().settings());
        ItemStack card = copiedCard(game, game.owner);
        // A gate item that carries settings lists them below its name, with no hint line.
        assertEquals(List.of("Quota Gate", "Stored: Keep Max, 1 rule(s)", "  Iron Ingot <= 64"), tooltip(gate));
        // Turning item_tooltips off takes effect without a reload: the gate item loses its
        // details, while the filled card keeps all its lines.
        Game.config("client", "item_tooltips = false\n");
        assertEquals(List.of("Quota Gate"), tooltip(gate));
        assertEquals(List.of("Quota Card", "Use on a gate to paste, sneak-use to clear", "Stored: Keep Max, 1 rule(s)",
                "  Iron Ingot <= 64"), tooltip(card));
    }
}
