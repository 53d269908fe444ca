/*
 * Builds the menu behind the gate's configuration screen, on both server and client: real
 * player-inventory slots first, then display-only slots for rule icons, the target block and
 * control buttons at fixed screen positions. Small values (flags, access mode, sides, target block
 * id, pulse, per-card counts) reach the client through ContainerData, and the whole settings
 * object is pushed by payload from broadcastChanges when the block entity's version moves. The
 * client reads both through the accessors. The server-side handleRuleClick, handleAction and
 * quickMoveStack check access, then hand edits to the block entity, and the results come back on
 * the next broadcast.
 */
package dev.wellavel.menu;

import dev.wellavel.block.WellaVelBlockEntity;
import dev.wellavel.logic.QuotaMath;
import dev.wellavel.network.SettingsSyncPayload;
import dev.wellavel.registry.QGRegistries;
import dev.wellavel.rules.CompiledRules;
import dev.wellavel.rules.QuotaRule;
import dev.wellavel.rules.QuotaSettings;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * Container for the Quota Gate screen. Player inventory and hotbar occupy real slots
 * {@code 0-35}; all later slots are display-only rule cards and control buttons backed by an
 * empty container, and changes are applied through {@link #handleRuleClick} and
 * {@link #handleAction}.
 *
 * <h3>Sync</h3>
 * Flags, sides, target and per-rule counts travel through {@link ContainerData} (two values per
 * count); settings travel through {@link SettingsSyncPayload} only when the block's version changes.
 */
public class WellaVelMenu extends AbstractContainerMenu {
	// ---- data slot indexes --------------------------------------------------------------------
	public static final int D_FLAGS = 0, D_ACCESS = 1, D_MAX_RULES = 2, D_SIDE = 3, D_FACING = 4,
			D_TARGET_BLOCK = 5, D_PULSE = 6, D_COUNTS = 7; // + 2 per rule (low, high)
	/**
	 * Two ints per card carry a 64-bit count, so the data array holds the seven fixed values plus
	 * twice the card limit; the constructor rejects data of any other size.
	 */
	public static final int DATA_COUNT = D_COUNTS + 2 * QuotaMath.MAX_RULES;

	/**
	 * Bits are OR-ed into the single D_FLAGS value; for example a locked gate the viewer may
	 * manage syncs 1 | 8 = 9.
	 */
	public static final int F_LOCKED = 1 << 0, F_ITEM_TARGET = 1 << 1, F_FLUID_TARGET = 1 << 2,
			F_MANAGE = 1 << 3, F_OVERFLOW_RECEIVER = 1 << 4, F_OVERFLOW_ALLOWED = 1 << 5;

	/**
	 * Menu slots 0-26 hold the main inventory and 27-35 the hotbar, because the constructor adds
	 * the three main rows before the hotbar row.
	 */
	public static final int PLAYER_START = 0, PLAYER_END = 36;
	/**
	 * Each card range below is nine indices wide (36-44, 45-53) and the field range is eighteen
	 * (54-71), so these constants match the constructor's loops only while QuotaMath.MAX_RULES is
	 * nine.
	 */
	public static final int SLOT_RULE = 36;
	public static final int SLOT_KIND = 45;
	public static final int SLOT_FIELD = 54;
	/**
	 * The global controls take indices 72-79 in the constructor's addSlot order, with the target
	 * display at SLOT_BTN_OUTPUT and the second rate slot at 79.
	 */
	public static final int SLOT_BTN_MODE = 72, SLOT_BTN_LIST = 73, SLOT_BTN_SIDE = 74, SLOT_BTN_ACCESS = 75, SLOT_BTN_OUTPUT = 76, SLOT_BTN_REDSTONE = 77, SLOT_RATE = 78;
	public static final int SLOT_COUNT = 80;

	public static final int CONTROLS_Y = 19;
	public static final int BTN_MODE_X = 8, BTN_LIST_X = 26, BTN_SIDE_X = 44, BTN_REDSTONE_X = 62, RATE_X = 80, BTN_OUTPUT_X = 134, BTN_ACCESS_X = 152;
	public static final int GRID_X = 5, GRID_Y = 40, CARD_W = 54, CARD_H = 36, CARD_PITCH_X = 56, CARD_PITCH_Y = 37;
	public static final int INVENTORY_Y = 174;

	public static final int ACTION_MODE = 0, ACTION_LIST = 1, ACTION_SIDE = 2, ACTION_ACCESS = 3,
			ACTION_KIND = 4, ACTION_LIMIT = 5, ACTION_SET_ITEM = 6, ACTION_CLEAR = 7, ACTION_OUTPUT = 8,
			ACTION_REDSTONE = 9, ACTION_RATE = 10, ACTION_SET_RATE = 11, ACTION_SET_LIMIT = 12, ACTION_RESET_LIMIT = 13;

	/**
	 * One zero-size container backs every virtual slot; their overrides replace all item reads and
	 * writes, so nothing is ever stored in it.
	 */
	private static final Container NO_STORAGE = new SimpleContainer(0);

	/** Screen X of a rule card's top-left corner; cards sit in a 3-wide grid. */
	public static int cardX(int card) {
		// Example: card 4 sits in column 4 % 3 = 1, so x = 5 + 56 = 61.
		return GRID_X + card % 3 * CARD_PITCH_X;
	}

	public static int cardY(int card) {
		// Example: card 4 sits in row 4 / 3 = 1, so y = 40 + 37 = 77.
		return GRID_Y + card / 3 * CARD_PITCH_Y;
	}

	private final ContainerLevelAccess access;
	private final ContainerData data;
	private final WellaVelBlockEntity be;
	private final Player player;

	/**
	 * Used only on the client, where be is null; it stays DEFAULT until a settings payload is
	 * installed.
	 */
	private QuotaSettings clientSettings = QuotaSettings.DEFAULT;
	/**
	 * Starts at Integer.MIN_VALUE, so the first server broadcast sends settings unless the block's
	 * version equals that value.
	 */
	private int lastSentVersion = Integer.MIN_VALUE;

	/** Client constructor. */
	public WellaVelMenu(int containerId, Inventory playerInventory) {
		// The client has no block entity and gets zeroed data that the server's data slots fill in
		// later; NULL access means no level position is checked.
		this(containerId, playerInventory, new SimpleContainerData(DATA_COUNT), ContainerLevelAccess.NULL, null);
	}

	/** Server constructor. */
	public WellaVelMenu(int containerId, Inventory playerInventory, WellaVelBlockEntity be) {
		this(containerId, playerInventory, be.createMenuData(playerInventory.player),
				ContainerLevelAccess.create(be.getLevel(), be.getBlockPos()), be);
	}

	private WellaVelMenu(int containerId, Inventory playerInventory, ContainerData data,
			ContainerLevelAccess access, WellaVelBlockEntity be) {
		super(QGRegistries.QUOTA_GATE_MENU.get(), containerId);
		// Throws if the supplied data is not exactly DATA_COUNT long, which keeps the index
		// constants valid on both sides.
		checkContainerDataCount(data, DATA_COUNT);

		this.data = data;
		this.access = access;
		this.be = be;
		this.player = playerInventory.player;

		// Data slots must be registered before any slot so the server's per-index sync reaches the
		// client's data array.
		addDataSlots(data);

		// Player inventory and hotbar.
		for (int row = 0; row < 3; row++)
			for (int col = 0; col < 9; col++)
				addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
		// The hotbar row is 58 px below the first main row: two 18 px rows plus a 4 px gap.
		for (int col = 0; col < 9; col++)
			addSlot(new Slot(playerInventory, col, 8 + col * 18, INVENTORY_Y + 58));

		// Rule icon display, inset 2px into each card.
		for (int card = 0; card < QuotaMath.MAX_RULES; card++)
			addSlot(new RuleSlot(card, cardX(card) + 2, cardY(card) + 2));
		// Per-card kind button, then two field buttons per card.
		for (int card = 0; card < QuotaMath.MAX_RULES; card++)
			addSlot(new ControlSlot(cardX(card) + 2, cardY(card) + CONTROLS_Y, card));
		// Each card gets two field slots side by side at +20 and +36 px, so card c owns indices
		// SLOT_FIELD + 2c and SLOT_FIELD + 2c + 1.
		for (int card = 0; card < QuotaMath.MAX_RULES; card++) {
			addSlot(new ControlSlot(cardX(card) + 20, cardY(card) + 2, card));
			addSlot(new ControlSlot(cardX(card) + 36, cardY(card) + 2, card));
		}

		// Global controls row.
		addSlot(new ControlSlot(BTN_MODE_X, CONTROLS_Y, -1)); // mode
		addSlot(new ControlSlot(BTN_LIST_X, CONTROLS_Y, -1)); // black/white
		addSlot(new ControlSlot(BTN_SIDE_X, CONTROLS_Y, -1)); // overflow side
		addSlot(new ControlSlot(BTN_ACCESS_X, CONTROLS_Y, -1)); // access mode
		addSlot(new TargetSlot(BTN_OUTPUT_X, CONTROLS_Y));
		addSlot(new ControlSlot(BTN_REDSTONE_X, CONTROLS_Y, -1)); // redstone mode
		addSlot(new ControlSlot(RATE_X, CONTROLS_Y, -1));       // rate limit
		// Placed 16 px right of RATE_X and counted by isRateSlot as SLOT_RATE + 1.
		addSlot(new ControlSlot(96, CONTROLS_Y, -1));           // second rate slot
	}

	// ---- accessors for GUI and server logic ---------------------------------------------------
	public QuotaSettings settings() {
		// The server reads the block entity's live settings; the client reads the last synced
		// copy.
		return be != null ? be.settings() : clientSettings;
	}

	/** Client: install received settings. */
	public void setClientSettings(QuotaSettings settings) {
		// Ignored on the server and for a null payload, so a stray packet cannot replace the
		// server's live settings reference.
		if (be == null && settings != null)
			clientSettings = settings;
	}

	private boolean flag(int bit) {
		return (data.get(D_FLAGS) & bit) != 0;
	}

	public boolean locked() {
		return flag(F_LOCKED);
	}

	public boolean hasItemTarget() {
		return flag(F_ITEM_TARGET);
	}

	public boolean hasFluidTarget() {
		return flag(F_FLUID_TARGET);
	}

	public boolean hasAnyTarget() {
		return hasItemTarget() || hasFluidTarget();
	}

	public boolean canManage() {
		return flag(F_MANAGE);
	}

	public boolean hasOverflowReceiver() {
		return flag(F_OVERFLOW_RECEIVER);
	}

	public boolean overflowAllowed() {
		return flag(F_OVERFLOW_ALLOWED);
	}

	public int accessMode() {
		return data.get(D_ACCESS);
	}

	/** The target block (synced as registry id + 1), or null when absent or air. */
	public Block targetBlock() {
		// The id is synced plus one so that 0, the value in fresh client data, means no target: 0
		// gives id -1 and returns null.
		int id = data.get(D_TARGET_BLOCK) - 1;
		if (id < 0)
			return null;
		Block block = BuiltInRegistries.BLOCK.byId(id);
		return block != null && block != Blocks.AIR ? block : null;
	}

	/** True while the synced pulse value is non-zero. */
	public boolean pulsing() {
		return data.get(D_PULSE) != 0;
	}

	public Direction outputSide() {
		// floorMod keeps the index within 0-5 even for negative or large synced values; for
		// example -1 becomes 5.
		return Direction.from3DDataValue(Math.floorMod(data.get(D_FACING), 6));
	}

	public Direction overflowSide() {
		return Direction.from3DDataValue(Math.floorMod(data.get(D_SIDE), 6));
	}

	public int maxRules() {
		// Zero, the value before the first sync, is read as the full card count; the value then
		// passes through clampMaxRules.
		return QuotaMath.clampMaxRules(data.get(D_MAX_RULES) == 0 ? QuotaMath.MAX_RULES : data.get(D_MAX_RULES));
	}

	public boolean isCardEnabled(int card) {
		return card >= 0 && card < maxRules();
	}

	public long count(int card) {
		int lo = D_COUNTS + card * 2, hi = lo + 1;
		// The low half is masked because a negative int would sign-extend across the high bits.
		// Example: card 1 reads data 9 as the low half and data 10 as the high half; lo = -1, hi =
		// 0 gives 4294967295.
		return ((long) data.get(hi) << 32) | (data.get(lo) & 0xFFFFFFFFL);
	}

	// ---- slot classification ------------------------------------------------------------------
	public static boolean isRuleSlot(int index) {
		return index >= SLOT_RULE && index < SLOT_KIND;
	}

	public static boolean isKindSlot(int index) {
		return index >= SLOT_KIND && index < SLOT_FIELD;
	}

	public static boolean isFieldSlot(int index) {
		return index >= SLOT_FIELD && index < SLOT_BTN_MODE;
	}

	public static boolean isButton(int index) {
		return index >= SLOT_BTN_MODE && index < SLOT_COUNT;
	}

	public static boolean isRateSlot(int index) {
		return index == SLOT_RATE || index == SLOT_RATE + 1;
	}

	/** Card number for a rule/kind/field slot index, else -1. */
	public static int cardOf(int index) {
		// Example: index 61 is a field slot, (61 - 54) / 2 = 3, so it belongs to card 3.
		if (isRuleSlot(index))
			return index - SLOT_RULE;
		if (isKindSlot(index))
			return index - SLOT_KIND;
		if (isFieldSlot(index))
			return (index - SLOT_FIELD) / 2;
		return -1;
	}

	// ---- sync ---------------------------------------------------------------------------------
	@Override
	public void broadcastChanges() {
		super.broadcastChanges();
		// Only the server menu sends, and only when the block's settings version differs from the
		// last one sent, so unchanged settings cost no traffic each tick.
		if (be != null && player instanceof ServerPlayer sp && be.settingsVersion() != lastSentVersion) {
			lastSentVersion = be.settingsVersion();
			PacketDistributor.sendToPlayer(sp, new SettingsSyncPayload(containerId, be.settings()));
		}
	}

	// ---- server-side action handling ----------------------------------------------------------

	/** Sets the card's rule from the carried stack, or clears it when nothing is carried. */
	public void handleRuleClick(ServerPlayer sender, int card) {
		// Rejects clients without access and card numbers outside 0 to MAX_RULES - 1; the
		// enabled-card limit is left to setRuleFromStack, whose false result gets the
		// card-disabled message.
		if (!allowed(sender) || card < 0 || card >= QuotaMath.MAX_RULES)
			return;
		// The carried stack only serves as a template and is neither consumed nor moved.
		ItemStack carried = getCarried();
		if (carried.isEmpty())
			be.clearRule(card);
		else if (!be.setRuleFromStack(card, carried))
			sender.sendOverlayMessage(Component.translatable("message.quota_gate.card_disabled"));
	}

	/**
	 * Applies a GUI action. {@code arg} is a card index or, for global cycling controls, the
	 * direction sign; {@code value} carries an item id, limit, rate or step.
	 */
	public void handleAction(ServerPlayer sender, int action, int arg, int value) {
		// On the client be is null, so allowed fails and every action is a no-op.
		if (!allowed(sender))
			return;
		switch (action) {
			// Cycling controls take only the sign of arg: negative steps back, zero or positive
			// steps forward.
			case ACTION_MODE -> be.cycleMode(arg < 0 ? -1 : 1);
			case ACTION_LIST -> be.toggleWhitelist();
			case ACTION_SIDE -> be.cycleOverflowSide(arg < 0 ? -1 : 1);
			case ACTION_ACCESS -> {
				// When cycle returns true the block is marked changed so the new access mode is
				// saved; when it returns false the sender gets the not-owner message.
				if (be.access().cycle(sender))
					be.setChanged();
				else
					sender.sendOverlayMessage(Component.translatable("message.quota_gate.not_owner"));
			}
			case ACTION_KIND -> {
				if (validCard(arg))
					be.cycleRuleKind(arg);
			}
			case ACTION_LIMIT -> {
				if (validCard(arg))
					be.adjustLimit(arg, value);
			}
			case ACTION_SET_ITEM -> {
				// value is an item registry id; null and air results are ignored, so a bad id
				// changes nothing.
				Item item = BuiltInRegistries.ITEM.byId(value);
				if (validCard(arg) && item != null && item != Items.AIR)
					be.setRuleFromStack(arg, new ItemStack(item));
			}
			case ACTION_CLEAR -> {
				if (validCard(arg))
					be.clearRule(arg);
			}
			case ACTION_OUTPUT -> be.cycleOutput(arg < 0 ? -1 : 1);
			case ACTION_REDSTONE -> be.cycleRedstoneMode(arg < 0 ? -1 : 1);
			// ACTION_RATE treats value as a step to add, while ACTION_SET_RATE treats it as the
			// new rate.
			case ACTION_RATE -> be.adjustRateLimit(value);
			case ACTION_SET_RATE -> be.setRateLimit(value);
			case ACTION_SET_LIMIT -> {
				if (validCard(arg))
					be.setLimit(arg, value);
			}
			case ACTION_RESET_LIMIT -> {
				if (validCard(arg))
					be.resetLimit(arg);
			}
			// Unknown action codes are ignored without error.
			default -> {}
		}
	}

	private static boolean validCard(int card) {
		return card >= 0 && card < QuotaMath.MAX_RULES;
	}

	/**
	 * Gates every server edit: the menu needs a block entity, the player must still pass
	 * stillValid, and canAccess must accept them.
	 */
	private boolean allowed(ServerPlayer sender) {
		return be != null && stillValid(sender) && be.canAccess(sender);
	}

	@Override
	public ItemStack quickMoveStack(Player quickMover, int index) {
		// Only shift-clicks on player slots act, and they copy the stack's item into a free card
		// without moving it; clicks on virtual slots do nothing.
		if (index >= 0 && index < PLAYER_END && be != null
				&& quickMover instanceof ServerPlayer sp && allowed(sp)) {
			ItemStack stack = slots.get(index).getItem();
			if (!stack.isEmpty() && !be.addRuleFromStack(stack))
				sp.sendOverlayMessage(Component.translatable("message.quota_gate.no_free_card"));
		}
		// Returning EMPTY ends the quick-move loop after one pass and leaves the inventory
		// untouched.
		return ItemStack.EMPTY;
	}

	@Override
	public boolean stillValid(Player p) {
		return stillValid(access, p, QGRegistries.QUOTA_GATE_BLOCK.get());
	}

	// Keep drag and pick-all mechanics away from the virtual slots.
	@Override
	public boolean canDragTo(Slot slot) {
		return !isVirtual(slot) && super.canDragTo(slot);
	}

	@Override
	public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
		return !isVirtual(slot) && super.canTakeItemForPickAll(carried, slot);
	}

	private static boolean isVirtual(Slot slot) {
		// Any index from PLAYER_END on is a virtual slot.
		return slot.index < 0 || slot.index >= PLAYER_END;
	}

	/** Display-only slot showing a card's rule icon; it stores nothing. */
	public final class RuleSlot extends Slot {
		private final int card;
		/**
		 * Compared by reference, so the icon is rebuilt only when settings return a different rule
		 * object for this card.
		 */
		private QuotaRule cachedRule;
		private ItemStack cachedStack = ItemStack.EMPTY;

		RuleSlot(int card, int x, int y) {
			super(NO_STORAGE, 0, x, y);
			this.card = card;
		}

		public int card() {
			return card;
		}

		@Override
		public ItemStack getItem() {
			QuotaRule rule = settings().rule(card);
			if (rule != cachedRule) {
				cachedRule = rule;
				cachedStack = iconOf(rule);
			}
			// Returns a copy so callers cannot alter the cached icon; an empty icon returns the
			// shared EMPTY stack.
			return cachedStack.isEmpty() ? ItemStack.EMPTY : cachedStack.copy();
		}

		/**
		 * These no-op and false overrides keep items from being placed into, taken from or written
		 * to the slot.
		 */
		@Override public void set(ItemStack stack) {}
		@Override public void setChanged() {}
		@Override public ItemStack remove(int amount) { return ItemStack.EMPTY; }
		@Override public boolean mayPlace(ItemStack stack) { return false; }
		@Override public boolean mayPickup(Player p) { return false; }
		@Override public boolean isFake() { return true; }
	}

	/**
	 * Icon for a rule: a fluid rule's bucket when it has one, otherwise the rule's icon item with
	 * its components, or a barrier when the icon item is unknown.
	 */
	public static ItemStack iconOf(QuotaRule rule) {
		if (rule == null)
			return ItemStack.EMPTY;
		// A fluid with no bucket, or an unknown fluid key, falls through to the icon item below.
		if (rule.isFluid()) {
			Fluid fluid = CompiledRules.fluid(rule.key());
			if (fluid != null && fluid.getBucket() != Items.AIR)
				return new ItemStack(fluid.getBucket());
		}
		Item icon = CompiledRules.item(rule.icon());
		// Unknown icon items show a barrier, so a card with a rule is never shown blank.
		if (icon == null)
			return new ItemStack(Items.BARRIER);
		// The icon keeps the rule's data components and always has a count of one.
		return ItemResource.of(icon, rule.components()).toStack(1);
	}

	/** Display-only slot showing the target block's item; it stores nothing. */
	public final class TargetSlot extends Slot {
		private Block cachedBlock;
		private ItemStack cachedStack = ItemStack.EMPTY;

		TargetSlot(int x, int y) {
			super(NO_STORAGE, 0, x, y);
		}

		@Override
		public ItemStack getItem() {
			Block block = targetBlock();
			// The stack is rebuilt only when the target block changes, compared by reference.
			if (block != cachedBlock) {
				cachedBlock = block;
				Item item = block == null ? Items.AIR : block.asItem();
				// Blocks without an item form show an empty slot.
				cachedStack = item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
			}
			return cachedStack.isEmpty() ? ItemStack.EMPTY : cachedStack.copy();
		}

		@Override public void set(ItemStack stack) {}
		@Override public void setChanged() {}
		@Override public ItemStack remove(int amount) { return ItemStack.EMPTY; }
		@Override public boolean mayPlace(ItemStack stack) { return false; }
		@Override public boolean mayPickup(Player p) { return false; }
		@Override public boolean isFake() { return true; }
		@Override public boolean isHighlightable() { return false; }
	}

	/** Empty, inert slot marking a control button; {@code card} is -1 for global controls. */
	public final class ControlSlot extends Slot {
		private final int card;

		ControlSlot(int x, int y, int card) {
			super(NO_STORAGE, 0, x, y);
			this.card = card;
		}

		public int card() {
			return card;
		}

		@Override
		public ItemStack getItem() {
			// Always empty; the button art and clicks come from the screen and handleAction.
			return ItemStack.EMPTY;
		}

		@Override public void set(ItemStack stack) {}
		@Override public void setChanged() {}
		@Override public ItemStack remove(int amount) { return ItemStack.EMPTY; }
		@Override public boolean mayPlace(ItemStack stack) { return false; }
		@Override public boolean mayPickup(Player p) { return false; }
		/**
		 * Unlike RuleSlot and TargetSlot, this slot does not override isFake.
		 */
		@Override public boolean isHighlightable() { return false; }
	}
}
