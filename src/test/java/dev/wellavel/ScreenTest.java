/*
 * Drives the gate's GUI end to end as its owner would. open() fills inventory slots and uses the
 * gate to get a WellaVelScreen. click, scroll, type and setRule then send input through that
 * screen at slot centres and tick the level, so each change can be read back from game.gate()
 * settings. frame() renders an image whose texts and pixels are checked for captions, hints,
 * status words and card drawing. The state these share is the per-test Game, the current screen,
 * and the global shift flag and config, which defaults() resets after each test; helpers that read
 * slot positions need open() to have run first.
 */
package dev.wellavel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import dev.wellavel.client.WellaVelScreen;
import dev.wellavel.menu.WellaVelMenu;
import dev.wellavel.network.MenuActionPayload;
import dev.wellavel.network.RuleClickPayload;
import dev.wellavel.rules.QuotaRule;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J16, J18, J19: the gate's menu and screen, JEI drops and the config screen, driven as a player. */
class ScreenTest {
    /**
     * Evaluates to 112, from centring 176 in 400; it is the left offset added to every
     * menu-relative x, here and in the JEI drop coordinates.
     */
    private static final int L = (400 - 176) / 2;
    /**
     * Evaluates to 4, from (260 - 252) / 2; it is the matching top offset added to every
     * menu-relative y.
     */
    private static final int T = (260 - 252) / 2;
    /**
     * status() keeps only these words out of a frame's texts, so a test sees exactly which status
     * is drawn, e.g. [LOCKED].
     */
    private static final List<String> STATUSES = List.of("ONLINE", "NO TARGET", "LOCKED", "PULSE");

    private Game game;
    private WellaVelScreen screen;

    @BeforeEach
    void world() {
        // A fresh Game per test, so gate settings, chest contents and player inventories start
        // over each time.
        game = new Game();
    }

    @AfterEach
    void defaults() {
        // Config overrides and the shift flag are global, so they are cleared here or they would
        // carry into the next test.
        Game.config("server", null);
        Game.config("client", null);
        Minecraft.getInstance().setShiftDown(false);
    }

    /** The owner, holding the given stacks in inventory slots 9, 10, ... (menu slots 0, 1, ...), opens the gate. */
    private void open(ItemStack... stacks) {
        for (int i = 0; i < stacks.length; i++) {
            game.owner.getInventory().setItem(9 + i, stacks[i]);
        }
        // Using the gate with an empty hand opens the menu; if any other screen became current,
        // the cast fails the test at once.
        Game.use(game.owner, ItemStack.EMPTY, game.gatePos, Direction.NORTH);
        screen = (WellaVelScreen) Minecraft.getInstance().screen;
    }

    private int x(int slot) {
        // Aims at the middle of a 16-pixel slot: the slot's menu x plus the 112 offset plus 8,
        // e.g. a slot at x 8 gives 128.
        return L + screen.getMenu().slots.get(slot).x + 8;
    }

    private int y(int slot) {
        return T + screen.getMenu().slots.get(slot).y + 8;
    }

    private void click(int slot, int button) {
        screen.mouseClicked(x(slot), y(slot), button);
        // One tick lets the action sent by the click reach the gate before the caller reads its
        // settings.
        game.level.tick();
    }

    private void scroll(int slot, int dir, boolean shift) {
        // Shift selects the large step, 64 items or 64 buckets per notch instead of 1; it is
        // cleared again before the tick so a following click is not shifted.
        Minecraft.getInstance().setShiftDown(shift);
        screen.mouseMoved(x(slot), y(slot));
        screen.mouseScrolled(x(slot), y(slot), 0, dir);
        Minecraft.getInstance().setShiftDown(false);
        game.level.tick();
    }

    /** Picks up the stack in menu slot inv, clicks the card with it and puts it back. */
    private void setRule(int card, int inv) {
        // Picks up the stack, left-clicks the card while carrying it, then drops it back into its
        // slot, so the inventory is unchanged for later setRule calls.
        click(inv, 0);
        click(WellaVelMenu.SLOT_RULE + card, 0);
        click(inv, 0);
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            // '<' sends key code 259, which deletes one character: on a box showing 64, '<<'
            // leaves it empty, as limitFieldEditsResetsAndScrolls relies on.
            if (c == '<') {
                screen.keyPressed(new KeyEvent(259));
            } else {
                screen.charTyped(c);
            }
        }
    }

    private String rule(int card) {
        QuotaRule r = game.gate().settings().rule(card);
        // Turns a rule into one comparable string, e.g. '0 minecraft:iron_ingot 64', or 'none' for
        // an empty card.
        return r == null ? "none" : r.kind() + " " + r.key() + " " + r.limit();
    }

    private long limit(int card) {
        // Only for cards that hold a rule; on an empty card rule() returns null and this throws.
        return game.gate().settings().rule(card).limit();
    }

    private GuiGraphicsExtractor frame(int slot) {
        // A negative slot renders with the pointer at 0,0, left of the panel at x 112, so no slot
        // is hovered; otherwise the pointer sits on the slot's middle.
        return slot < 0 ? Minecraft.getInstance().renderFrame(0, 0) : Minecraft.getInstance().renderFrame(x(slot), y(slot));
    }

    private static int px(GuiGraphicsExtractor g, int card, int dx, int dy) {
        // Reads a pixel at an offset inside a card, adding cardX/cardY to the same 112 and 4 panel
        // offsets.
        return g.image().getRGB(L + WellaVelMenu.cardX(card) + dx, T + WellaVelMenu.cardY(card) + dy);
    }

    private static List<String> status(GuiGraphicsExtractor g) {
        return g.texts.stream().filter(STATUSES::contains).toList();
    }

    private static String menuState(WellaVelMenu m) {
        // Joins every synced field into one string, so a single assertion shows all mismatches at
        // once; counts cover the first three cards.
        return "locked=" + m.locked() + " item=" + m.hasItemTarget() + " fluid=" + m.hasFluidTarget()
                + " manage=" + m.canManage() + " receiver=" + m.hasOverflowReceiver() + " allowed=" + m.overflowAllowed()
                + " access=" + m.accessMode() + " max=" + m.maxRules() + " out=" + m.outputSide().getName()
                + " side=" + m.overflowSide().getName() + " target=" + m.targetBlock() + " pulse=" + m.pulsing()
                + " counts=" + m.count(0) + "," + m.count(1) + "," + m.count(2);
    }

    @Test
    void cardClickWithCarriedStackSetsTheRuleAndEmptyHandClearsIt() {
        open(new ItemStack(Items.IRON_INGOT, 64));
        setRule(4, 0);
        assertEquals("0 minecraft:iron_ingot 64", rule(4));
        // setRule put the stack back, so this is an empty-hand click on the card.
        click(WellaVelMenu.SLOT_RULE + 4, 0);
        assertEquals("none", rule(4));
    }

    @Test
    void clientMenuReceivesFlagsSidesTargetCountsAndSettings() {
        // The chest gets 5 iron and, in slot 1, 3 gold, so the synced counts for cards 0 and 1
        // read 5 and 3.
        Game.push(game.chest().items, ItemResource.of(Items.IRON_INGOT), 5, true);
        try (Transaction tx = Transaction.openRoot()) {
            game.chest().items.insert(1, ItemResource.of(Items.GOLD_INGOT), 3, tx);
            tx.commit();
        }
        open(new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GOLD_INGOT));
        WellaVelMenu m = screen.getMenu();
        setRule(0, 0);
        setRule(1, 1);
        assertEquals("locked=false item=true fluid=false manage=true receiver=false allowed=true access=0 max=9 out=down"
                + " side=up target=minecraft:chest pulse=false counts=5,3,0", menuState(m));
        // Besides the flags, the whole settings object must equal the server's.
        assertEquals(game.gate().settings(), m.settings());

        // Front turned up to a tank, overflow mode with a chest on the (moved) overflow side, team access.
        game.level.setBlock(game.gatePos.relative(Direction.UP), Blocks.TANK.defaultBlockState(), 3);
        game.level.setBlock(game.gatePos.relative(Direction.NORTH), Blocks.CHEST.defaultBlockState(), 3);
        // Left-click steps output from down to up, onto the tank; right-click steps mode from 0
        // back to 2 (overflow); left-click steps access from 0 to 1.
        click(WellaVelMenu.SLOT_BTN_OUTPUT, 0);
        click(WellaVelMenu.SLOT_BTN_MODE, 1);
        click(WellaVelMenu.SLOT_BTN_ACCESS, 0);
        assertEquals("locked=false item=false fluid=true manage=true receiver=true allowed=true access=1 max=9 out=up"
                + " side=north target=minecraft:tank pulse=false counts=0,0,0", menuState(m));
        assertEquals(game.gate().settings(), m.settings());
    }

    @Test
    void frameShowsTitleWithModeCaptionStatusAndNineCards() {
        Game.push(game.chest().items, ItemResource.of(Items.IRON_INGOT), 32, true);
        open(new ItemStack(Items.IRON_INGOT, 64), new ItemStack(Items.WATER_BUCKET));
        setRule(0, 0);
        setRule(1, 1);
        GuiGraphicsExtractor g = frame(-1);
        assertTrue(g.texts.contains("Quota Gate - Keep Max"), g.texts.toString());
        assertEquals(List.of("ONLINE"), status(g));
        // Card 0 shows limit 64 and 32 of 64 counted; the water card shows 1000 with a ? for its
        // count while the target is a chest.
        assertTrue(g.texts.containsAll(List.of("64", "32/64", "1000", "?/1000")), g.texts.toString());
        assertEquals(7, g.texts.stream().filter("-"::equals).count(), "seven empty cards");
        // The icon is checked by matching the card's pixel to the pixel drawn at the inventory
        // slot that holds the same stack.
        assertEquals(g.image().getRGB(x(0), y(0)), px(g, 0, 10, 10), "card 0 shows the iron icon");
        assertEquals(g.image().getRGB(x(1), y(1)), px(g, 1, 10, 10), "card 1 shows the water bucket");
        assertEquals(0xFF00FFFF, px(g, 0, 10, 27), "item kind glyph");
        assertEquals(0xFF39FF88, px(g, 1, 10, 27), "fluid kind glyph");
        // Together with the next assertion this pins the bar's filled edge between offsets 35 and
        // 36: 32 of 64 fills half of a 30-pixel bar, 15 pixels.
        assertEquals(0xFF00FFFF, px(g, 0, 35, 22), "bar filled to 32/64 of 30 px");
        assertEquals(0xFF000000, px(g, 0, 36, 22));

        // Left-click moves mode 0 to 1 (pass-only), where both set cards read 'Pass' and no limit
        // is drawn.
        click(WellaVelMenu.SLOT_BTN_MODE, 0);
        g = frame(-1);
        assertTrue(g.texts.contains("Quota Gate - Pass Only (Whitelist)"), g.texts.toString());
        assertEquals(2, g.texts.stream().filter("Pass"::equals).count());
        assertEquals(9, g.texts.stream().filter("-"::equals).count(), "no limits in pass-only");
        click(WellaVelMenu.SLOT_BTN_LIST, 0);
        assertTrue(frame(-1).texts.containsAll(List.of("Quota Gate - Pass Only (Blacklist)", "Block")));
        // The third mode is overflow; one more click wraps back to keep-max, which the redstone
        // checks below need.
        click(WellaVelMenu.SLOT_BTN_MODE, 0);
        assertTrue(frame(-1).texts.contains("Quota Gate - Overflow (Up)"));
        click(WellaVelMenu.SLOT_BTN_MODE, 0);

        // Power on the north face locks input in the default redstone mode.
        game.level.setBlock(game.gatePos.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        game.level.tick();
        assertEquals(List.of("LOCKED"), status(frame(-1)));
        // Right-click steps redstone mode 0 back to 3 (pulse); topping the chest up to the limit
        // of 64 makes the signal rise to full, so PULSE shows.
        click(WellaVelMenu.SLOT_BTN_REDSTONE, 1);
        Game.push(game.chest().items, ItemResource.of(Items.IRON_INGOT), 32, true);
        game.level.tick(3);
        assertEquals(List.of("PULSE"), status(frame(-1)));
        // Six ticks outlast the four-tick pulse, and with the chest gone NO TARGET is shown
        // instead.
        game.level.removeBlock(game.chestPos);
        game.level.tick(6);
        assertEquals(List.of("NO TARGET"), status(frame(-1)));
    }

    @Test
    void hoveredSlotShowsItsHint() {
        Game.push(game.chest().items, ItemResource.of(Items.IRON_INGOT), 5, true);
        open(new ItemStack(Items.IRON_INGOT, 64));
        setRule(0, 0);
        // Each row is the slot to hover, or -1 for none, followed by texts the frame must contain;
        // slots 72 to 77 are the six control buttons, as the expected string in
        // controlButtonsCycleAndListAndAccessIgnoreDirection shows.
        Object[][] hints = {
            {-1, "Keeps at most the limit in target", "Feeding Chest"},
            {36, "Iron Ingot", "Click with empty hand to clear"},
            {37, "Empty rule card", "Click a card with an item"},
            {45, "Item: Iron Ingot", "Click to change the rule type"},
            {46, "Set a rule first"},
            {54, "Limit 64 items, have 5", "Click to type, scroll +/-1 item"},
            {72, "Keep Max", "Keeps at most the limit in target"},
            {73, "Whitelist: only listed pass", "Only used in Pass Only mode"},
            {74, "Overflow side: Up", "Only used in Overflow mode"},
            {75, "Access: open to everyone", "Click to change access"},
            {76, "Output Down: Chest", "Click or scroll to change side"},
            {77, "Redstone: Normal", "Input blocked while powered"},
            {79, "No rate limit", "Click to type, right-click: off"},
            {0, "Shift-click to add as a rule"},
        };
        for (Object[] hint : hints) {
            List<String> texts = frame((Integer) hint[0]).texts;
            for (int i = 1; i < hint.length; i++) {
                assertTrue(texts.contains(hint[i]), "slot " + hint[0] + ": " + texts);
            }
        }
        // Once the iron stack is picked up, an empty card's hint switches to one about the carried
        // item.
        click(0, 0);
        assertTrue(frame(37).texts.containsAll(List.of("Set rule: Iron Ingot", "Click to use it as the rule")));
    }

    @Test
    void kindButtonCyclesItemExactSortedTagsAndFluid() {
        // A pearl tag added after the loaded ones, so only sorting puts it first.
        Items.ENDER_PEARL.builtInRegistryHolder().addTag(TagKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("a", "pearls")));
        ItemStack named = new ItemStack(Items.ENDER_PEARL);
        named.set(DataComponents.CUSTOM_NAME, Component.literal("Named"));
        open(named, new ItemStack(Items.WATER_BUCKET));
        setRule(0, 0);
        setRule(1, 1);
        StringBuilder seen = new StringBuilder(rule(0));
        for (int i = 0; i < 4; i++) {
            click(WellaVelMenu.SLOT_KIND, 0);
            seen.append(" | ").append(rule(0));
        }
        // The kinds cycle item (0), exact (3), each tag of the item in sorted key order (1), then
        // back to item; the limit stays 16 throughout.
        assertEquals("0 minecraft:ender_pearl 16 | 3 minecraft:ender_pearl 16 | 1 a:pearls 16"
                + " | 1 quota_gate:never_limit 16 | 0 minecraft:ender_pearl 16", seen.toString());
        seen = new StringBuilder(rule(1));
        for (int i = 0; i < 2; i++) {
            click(WellaVelMenu.SLOT_KIND + 1, 0);
            seen.append(" | ").append(rule(1));
        }
        // A bucket cycles between fluid (2) and item (0), and the limit follows the kind: 1000 mB
        // for the fluid, 1 for the bucket item.
        assertEquals("2 minecraft:water 1000 | 0 minecraft:water_bucket 1 | 2 minecraft:water 1000", seen.toString());
    }

    @Test
    void limitFieldEditsResetsAndScrolls() {
        open(new ItemStack(Items.IRON_INGOT, 64), new ItemStack(Items.WATER_BUCKET));
        setRule(0, 0);
        setRule(1, 1);
        int field = WellaVelMenu.SLOT_FIELD;
        click(field, 0);
        // On 64, '<<' empties the box and the letters are dropped, leaving 12.
        type("<<1a2x");
        screen.keyPressed(new KeyEvent(257));
        game.level.tick();
        assertEquals(12, limit(0), "digits only, Enter commits");
        click(field, 0);
        type("9");
        // 256 ends editing without sending anything; the assertion after it checks that the screen
        // did not close as well.
        screen.keyPressed(new KeyEvent(256));
        game.level.tick();
        assertEquals(12, limit(0), "Esc cancels");
        assertSame(screen, Minecraft.getInstance().screen, "Esc while editing keeps the screen open");
        click(field, 0);
        type("<<");
        screen.keyPressed(new KeyEvent(257));
        game.level.tick();
        assertEquals(12, limit(0), "an empty box sends nothing");
        click(field, 0);
        type("<<9999999999");
        screen.keyPressed(new KeyEvent(257));
        game.level.tick();
        assertEquals(1_000_000_000, limit(0));

        // Right-click restores iron's default of 64; an unshifted scroll up then gives 65, and a
        // shifted scroll down takes 64 off, leaving 1.
        click(field, 1);
        assertEquals(64, limit(0), "right-click resets");
        scroll(field, 1, false);
        assertEquals(65, limit(0));
        scroll(field + 1, -1, true);
        assertEquals(1, limit(0));
        // Card 1 holds water: a shifted scroll up adds 64 buckets to 1000 mB, giving 65,000, and
        // an unshifted scroll down takes off one bucket.
        scroll(field + 2, 1, true);
        assertEquals(65_000, limit(1));
        scroll(field + 2, -1, false);
        assertEquals(64_000, limit(1));
    }

    @Test
    void rateBoxEditsTurnsOffAndScrolls() {
        open();
        click(WellaVelMenu.SLOT_RATE, 0);
        type("<20");
        screen.keyPressed(new KeyEvent(257));
        game.level.tick();
        assertEquals(20, game.gate().settings().rateLimit());
        assertTrue(frame(-1).texts.contains("20/s"));
        // Right-click sets the rate to 0, shown as 'off'; scrolling then steps 0 to 1, shifted 1
        // to 65, and down 65 to 64.
        click(WellaVelMenu.SLOT_RATE + 1, 1);
        assertEquals(0, game.gate().settings().rateLimit());
        assertTrue(frame(-1).texts.contains("off"));
        scroll(WellaVelMenu.SLOT_RATE, 1, false);
        assertEquals(1, game.gate().settings().rateLimit());
        scroll(WellaVelMenu.SLOT_RATE, 1, true);
        assertEquals(65, game.gate().settings().rateLimit());
        scroll(WellaVelMenu.SLOT_RATE + 1, -1, false);
        assertEquals(64, game.gate().settings().rateLimit());
    }

    @Test
    void controlButtonsCycleAndListAndAccessIgnoreDirection() {
        open();
        StringBuilder seen = new StringBuilder();
        // Each button receives a left click, a right click, a scroll up and a scroll down in that
        // order, and the value after each step is recorded.
        int[] buttons = {WellaVelMenu.SLOT_BTN_MODE, WellaVelMenu.SLOT_BTN_LIST, WellaVelMenu.SLOT_BTN_SIDE,
            WellaVelMenu.SLOT_BTN_ACCESS, WellaVelMenu.SLOT_BTN_OUTPUT, WellaVelMenu.SLOT_BTN_REDSTONE};
        for (int b : buttons) {
            seen.append(b).append(':');
            for (int step = 0; step < 4; step++) {
                if (step < 2) {
                    click(b, step);
                } else {
                    scroll(b, step == 2 ? 1 : -1, false);
                }
                var s = game.gate().settings();
                // Overflow side and output are recorded as 3D data values: 0 down, 1 up, 2 north,
                // 5 east.
                seen.append(' ').append(switch (b) {
                    case WellaVelMenu.SLOT_BTN_MODE -> s.mode();
                    case WellaVelMenu.SLOT_BTN_LIST -> s.whitelist() ? 1 : 0;
                    case WellaVelMenu.SLOT_BTN_SIDE -> game.gate().overflowDirection().get3DDataValue();
                    case WellaVelMenu.SLOT_BTN_ACCESS -> game.gate().access().accessMode();
                    case WellaVelMenu.SLOT_BTN_OUTPUT -> game.gate().facing().get3DDataValue();
                    default -> s.redstoneMode();
                });
            }
            seen.append(';');
        }
        // left, right, scroll up, scroll down; the overflow side skips the front (down, 0);
        // the list toggles and access steps forward on either click, and both ignore scroll.
        assertEquals("72: 1 0 2 0;73: 0 1 1 1;74: 2 1 5 1;75: 1 2 2 2;76: 1 0 5 0;77: 1 0 3 0;", seen.toString());
    }

    @Test
    void shiftClickAddsRuleToFirstFreeCardOrSaysNoneIsFree() {
        // With only two cards allowed, the third shift-click finds no free card.
        Game.config("server", "max_rules = 2\n");
        open(new ItemStack(Items.GOLD_INGOT, 64), new ItemStack(Items.IRON_INGOT, 64));
        Minecraft.getInstance().setShiftDown(true);
        click(0, 0);
        click(1, 0);
        // Gold starts at 10 and iron at 64, the same defaults that newRulesStartAtTheDefaultLimits
        // checks on the gate.
        assertEquals("0 minecraft:gold_ingot 10", rule(0));
        assertEquals("0 minecraft:iron_ingot 64", rule(1));
        assertTrue(game.owner.overlayMessages.isEmpty());
        click(1, 0);
        assertEquals("No free rule card", game.owner.overlayMessages.get(0).getString());
        // Inventory slot 10 is menu slot 1, the stack that was just shift-clicked.
        assertEquals(64, game.owner.getInventory().getItem(10).getCount(), "the stack stays where it is");
    }

    @Test
    void maxRulesDisablesAndShadesTheCardsAbove() {
        // Cards 0 to 2 of the nine stay enabled; cards 3 to 8 are drawn shaded and refuse rules.
        Game.config("server", "max_rules = 3\n");
        open(new ItemStack(Items.IRON_INGOT, 64));
        assertEquals(3, screen.getMenu().maxRules());
        GuiGraphicsExtractor g = frame(-1);
        for (int card = 1; card < 9; card++) {
            if (card < 3) {
                // The pixel at 40,30 inside card 0 is the reference: an enabled card matches it, a
                // shaded card differs.
                assertEquals(px(g, 0, 40, 30), px(g, card, 40, 30), "card " + card + " enabled");
            } else {
                assertNotEquals(px(g, 0, 40, 30), px(g, card, 40, 30), "card " + card + " shaded");
            }
        }
        assertTrue(frame(WellaVelMenu.SLOT_RULE + 5).texts.containsAll(List.of("Card disabled", "Only 3 rule(s) allowed here")));
        // setRule on disabled card 5 leaves the card empty and sends an overlay message instead.
        setRule(5, 0);
        assertEquals("none", rule(5));
        assertEquals("Can't set a rule on this card", game.owner.overlayMessages.get(0).getString());
    }

    @Test
    void staleContainerIdsAndPlayersWithoutAccessAreIgnored() {
        // A second player opens the same gate while access is 0, and that player's menu id is kept
        // for later payloads.
        ServerPlayer other = game.level.addPlayer("Other");
        Game.use(other, ItemStack.EMPTY, game.gatePos, Direction.NORTH);
        int otherId = other.containerMenu.containerId;
        // Payloads are delivered straight to the server as that player, without a screen, so only
        // the server-side checks are exercised.
        PayloadRegistrar.deliver(true, new MenuActionPayload(otherId, WellaVelMenu.ACTION_ACCESS, 0, 0), other);
        assertEquals("Only the owner can change access", other.overlayMessages.get(0).getString());
        assertEquals(0, game.gate().access().accessMode());

        open(new ItemStack(Items.IRON_INGOT, 64));
        setRule(0, 0);
        int oldId = screen.getMenu().containerId;
        // With no field being edited, 256 closes the screen, unlike in the limit-field test.
        screen.keyPressed(new KeyEvent(256));
        assertNull(Minecraft.getInstance().screen);
        // The same action goes once after closing and once after reopening under a new id; neither
        // it nor the rule click may change anything.
        PayloadRegistrar.deliver(true, new MenuActionPayload(oldId, WellaVelMenu.ACTION_MODE, 1, 0), game.owner);
        Game.use(game.owner, ItemStack.EMPTY, game.gatePos, Direction.NORTH);
        screen = (WellaVelScreen) Minecraft.getInstance().screen;
        PayloadRegistrar.deliver(true, new MenuActionPayload(oldId, WellaVelMenu.ACTION_MODE, 1, 0), game.owner);
        PayloadRegistrar.deliver(true, new RuleClickPayload(oldId, 0), game.owner);
        assertEquals(0, game.gate().settings().mode(), "closed and stale menus take no action");
        assertEquals("0 minecraft:iron_ingot 64", rule(0));

        // Two access clicks take the mode from 0 to 2, which, by the assertions that follow, shuts
        // the second player out.
        click(WellaVelMenu.SLOT_BTN_ACCESS, 0);
        click(WellaVelMenu.SLOT_BTN_ACCESS, 0);
        assertEquals(2, game.gate().access().accessMode());
        PayloadRegistrar.deliver(true, new MenuActionPayload(otherId, WellaVelMenu.ACTION_MODE, 1, 0), other);
        PayloadRegistrar.deliver(true, new RuleClickPayload(otherId, 0), other);
        assertEquals(0, game.gate().settings().mode(), "a player without access changes nothing");
        assertEquals("0 minecraft:iron_ingot 64", rule(0));
    }

    @Test
    void guiAnimationsOffKeepsTheLockedStatusColourSteady() {
        Game.config("client", "gui_animations = false\n");
        open();
        game.level.setBlock(game.gatePos.relative(Direction.NORTH), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        game.level.tick();
        GuiGraphicsExtractor g = frame(-1);
        assertEquals(List.of("LOCKED"), status(g));
        boolean steady = false;
        // Scans the top 16 rows of the panel's right half for at least one pixel of exactly that
        // red.
        for (int x = L + 88; x < L + 176; x++) {
            for (int y = T; y < T + 16; y++) {
                steady |= g.image().getRGB(x, y) == 0xFFFF3030;
            }
        }
        assertTrue(steady, "with gui_animations=false the status is drawn in full red 0xFF3030");
    }

    @Test
    void jeiDropSetsAnEnabledCardAndDisabledCardsAreNoTargets() {
        Game.config("server", "max_rules = 3\n");
        open();
        // Drops land ten pixels inside card 2 and card 3; with max_rules 3 only the first
        // succeeds, at gold's default limit of 10.
        assertTrue(ModLoader.jei().drop(screen, new ItemStack(Items.GOLD_INGOT), L + WellaVelMenu.cardX(2) + 10, T + WellaVelMenu.cardY(2) + 10));
        game.level.tick();
        assertEquals("0 minecraft:gold_ingot 10", rule(2));
        assertFalse(ModLoader.jei().drop(screen, new ItemStack(Items.GOLD_INGOT), L + WellaVelMenu.cardX(3) + 10, T + WellaVelMenu.cardY(3) + 10));
        assertEquals("none", rule(3));
    }

    @Test
    void modListOpensTheConfigScreenListingEveryEntry() {
        Game.config("server", "max_rules = 3\n");
        ModContainer mod = ModLoader.container();
        // The screen comes from the config screen factory registered on the mod container; lines()
        // gives one label per entry, including the server override of 3.
        var screen = mod.getCustomExtension(IConfigScreenFactory.class).get().createScreen(mod, null);
        Minecraft.getInstance().setScreen(screen);
        assertEquals(Set.of("Max Rules: 3", "Allow Overflow: true", "Count Cache Ticks: 0", "GUI Animations: true", "Item Tooltips: true"),
                Set.copyOf(((ConfigurationScreen) Minecraft.getInstance().screen).lines()));
    }
}
