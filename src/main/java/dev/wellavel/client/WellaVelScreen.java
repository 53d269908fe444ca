/*
 * Draws the whole quota gate configuration panel itself and turns input on the menu's slots into
 * packets for the server. Clicks, scrolls and key presses on rule, kind, limit, rate and button
 * slots become MenuActionPayload or RuleClickPayload messages, so settings change only when the
 * server's synced values come back. A single digit-only EditBox is shared by every numeric field:
 * editTarget records which field owns it, startEdit places and shows it, and commitEdit or
 * stopEdit must run before other input is handled. Each frame the background pass paints the
 * title, controls, cards, hints and inventory wells, and the label pass then adds kind badges and
 * disabled tints.
 */
package dev.wellavel.client;

import dev.wellavel.client.ui.TechUi;
import dev.wellavel.config.QGClientConfig;
import dev.wellavel.logic.QuotaMath;
import dev.wellavel.menu.WellaVelMenu;
import dev.wellavel.network.MenuActionPayload;
import dev.wellavel.network.RuleClickPayload;
import dev.wellavel.rules.QuotaRule;
import dev.wellavel.rules.QuotaSettings;
import dev.wellavel.rules.RuleText;
import dev.wellavel.util.OwnerAccess;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The configurator GUI, a fully self-rendered tech panel.
 */
public class WellaVelScreen extends AbstractContainerScreen<WellaVelMenu> {

    /**
     * Panel size in pixels, passed to the superclass and used to centre the hint text and
     * right-align the status; package-private so other client classes can use it.
     */
    static final int IMAGE_W = 176;
    static final int IMAGE_H = 252;

    /**
     * Top of the hint area, relative to topPos; two-line hints start here and a single line is
     * drawn 4 pixels lower so it sits roughly centred.
     */
    private static final int HINT_Y = 153;
    private static final int HINT_W = 162;

    /**
     * Values for editTarget: a card index of zero or more means that card's limit is being edited,
     * so both sentinels are negative and cannot clash with a card.
     */
    private static final int EDIT_NONE = -1;
    private static final int EDIT_RATE = -2;
    /**
     * Ten digits also bounds what the typed text can hold, which keeps the parse in commitEdit
     * within long range.
     */
    private static final int EDIT_MAX_DIGITS = 10;

    /**
     * Shared by every numeric field and moved to whichever field is being edited; it is rebuilt in
     * init.
     */
    private EditBox editor;
    private int editTarget = EDIT_NONE;

    /**
     * The menu supplies the settings and the live state that every draw and hint method reads.
     */
    public WellaVelScreen(WellaVelMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, IMAGE_W, IMAGE_H);
    }

    @Override
    protected void init() {
        // init runs again whenever the screen is rebuilt, so the editor is recreated each time and
        // any edit in progress is dropped without being sent.
        super.init();
        editor = new EditBox(this.font, 0, 0, 30, 10,
                Component.translatable("gui.quota_gate.edit"));
        editor.setBordered(false);
        editor.setMaxLength(EDIT_MAX_DIGITS);
        editor.setTextColor(TechUi.NEON_ORANGE);
        // The filter accepts only digit characters, so commitEdit never sees a sign or a decimal
        // point; it does accept the empty string.
        editor.setFilter(text -> text.chars().allMatch(Character::isDigit));
        // Hidden until startEdit moves it over a field; adding it as a renderable widget means the
        // framework draws it while the background pass leaves out that field's value text.
        editor.setVisible(false);
        addRenderableWidget(editor);
        editTarget = EDIT_NONE;
    }

    /**
     * Screen coordinates come from the caller; they are leftPos and topPos plus the field's
     * offset. Setting both widget focus and screen focus lets the box receive typed characters.
     */
    private void startEdit(int target, long value, int sx, int sy, int w) {
        editTarget = target;
        editor.setX(sx);
        editor.setY(sy);
        editor.setWidth(w);
        editor.setValue(Long.toString(value));
        editor.setVisible(true);
        editor.setFocused(true);
        setFocused(editor);
    }

    /**
     * Does nothing when no edit is open, so the click, scroll and key paths can call it without
     * checking first.
     */
    private void commitEdit() {
        if (editTarget == EDIT_NONE) return;
        String text = editor.getValue();
        // Leaving the box empty cancels the edit: nothing is sent and the stored value stays as it
        // was.
        if (!text.isEmpty()) {
            long value;
            try {
                value = Long.parseLong(text);
            } catch (NumberFormatException tooLong) {
                // A number that does not fit in a long is treated as the largest value and then
                // clamped, so oversized input becomes the maximum allowed.
                value = Long.MAX_VALUE;
            }
            if (editTarget == EDIT_RATE) {
                // set rate limit
                send(WellaVelMenu.ACTION_SET_RATE, 0, QuotaMath.clampRate(value));
            } else {
                // set card limit
                send(WellaVelMenu.ACTION_SET_LIMIT, editTarget,
                        (int) QuotaMath.clampLimit(value));
            }
        }
        // Always closes the editor, whether a value was sent or not.
        stopEdit();
    }

    /**
     * Clearing editTarget first means a later commitEdit returns at once, so a value is never sent
     * twice.
     */
    private void stopEdit() {
        editTarget = EDIT_NONE;
        editor.setVisible(false);
        editor.setFocused(false);
        setFocused(null);
    }

    /**
     * While the editor is open every key is consumed, even ones it ignores, so inventory hotkeys
     * and the screen's own key handling cannot act during an edit.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (editTarget != EDIT_NONE) {
            int key = event.key();
            // Two key codes confirm the edit and one cancels it; every other key goes to the
            // editor.
            if (key == 257 || key == 335) {
                commitEdit();
                return true;
            }
            if (key == 256) {
                stopEdit();
                return true;
            }
            editor.keyPressed(event);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    protected void slotClicked(Slot slot, int slotId, int buttonNum, ContainerInput input) {
        // Clicking anywhere during an edit commits it first. sameField checks whether the click
        // landed on the field being edited; if so the click only commits, and it does not reopen
        // the editor.
        if (editTarget != EDIT_NONE) {
            boolean sameField = slot != null && (editTarget == EDIT_RATE
                    ? WellaVelMenu.isRateSlot(slot.index)
                    : WellaVelMenu.isFieldSlot(slot.index)
                    && WellaVelMenu.cardOf(slot.index) == editTarget);
            commitEdit();
            if (sameField) return;
        }
        if (slot != null) {
            int index = slot.index;
            // Only plain clicks and shift-clicks take effect; swaps, drags, throws and other
            // inputs on these virtual slots are swallowed by the early returns.
            boolean plain = input == ContainerInput.PICKUP || input == ContainerInput.QUICK_MOVE;
            int card = WellaVelMenu.cardOf(index);

            // Rule slots send the card index to the server, which uses its own view of the carried
            // stack to set or clear the rule.
            if (WellaVelMenu.isRuleSlot(index)) {
                if (plain) {
                    ClientPacketDistributor.sendToServer(
                            new RuleClickPayload(menu.containerId, card));
                }
                return;
            }
            if (WellaVelMenu.isKindSlot(index)) {
                // Kind cycling is offered only when the card already has a rule.
                if (plain && menu.settings().rule(card) != null) {
                    // cycle rule kind
                    send(WellaVelMenu.ACTION_KIND, card, 0);
                    clickSound();
                }
                return;
            }
            if (WellaVelMenu.isFieldSlot(index)) {
                QuotaRule rule = menu.settings().rule(card);
                if (plain && rule != null) {
                    // Button 1 is the right button. Example: right-clicking card 2's field sends
                    // ACTION_RESET_LIMIT with arg 2; a left click opens the editor with the
                    // current limit over the field, 21 pixels into the card and 30 pixels wide.
                    if (buttonNum == 1) {
                        // right click resets the limit field
                        send(WellaVelMenu.ACTION_RESET_LIMIT, card, 0);
                        clickSound();
                    } else {
                        startEdit(card, rule.limit(),
                                leftPos + WellaVelMenu.cardX(card) + 21,
                                topPos + WellaVelMenu.cardY(card) + 6, 30);
                    }
                }
                return;
            }
            if (WellaVelMenu.isRateSlot(index)) {
                if (plain) {
                    // A right click sends a rate of zero, which the drawing code shows as the rate
                    // being off.
                    if (buttonNum == 1) {
                        // right click turns the rate limit off
                        send(WellaVelMenu.ACTION_SET_RATE, 0, 0);
                        clickSound();
                    } else {
                        startEdit(EDIT_RATE, menu.settings().rateLimit(),
                                leftPos + WellaVelMenu.RATE_X + 2,
                                topPos + WellaVelMenu.CONTROLS_Y + 4, 28);
                    }
                }
                return;
            }
            if (WellaVelMenu.isButton(index)) {
                if (plain) onButton(index, buttonNum);
                return;
            }
        }
        // Inventory slots and clicks outside any slot get vanilla container handling.
        super.slotClicked(slot, slotId, buttonNum, input);
    }

    /**
     * A left click steps forward (+1) and a right click steps back (-1); the list and access
     * buttons take no direction and always send 0.
     */
    private void onButton(int index, int mouseButton) {
        int dir = mouseButton == 1 ? -1 : 1;
        switch (index) {
            // mode
            case WellaVelMenu.SLOT_BTN_MODE ->
                    send(WellaVelMenu.ACTION_MODE, dir, 0);
            // whitelist / blacklist
            case WellaVelMenu.SLOT_BTN_LIST ->
                    send(WellaVelMenu.ACTION_LIST, 0, 0);
            // overflow side
            case WellaVelMenu.SLOT_BTN_SIDE ->
                    send(WellaVelMenu.ACTION_SIDE, dir, 0);
            // access
            case WellaVelMenu.SLOT_BTN_ACCESS ->
                    send(WellaVelMenu.ACTION_ACCESS, 0, 0);
            // output side
            case WellaVelMenu.SLOT_BTN_OUTPUT ->
                    send(WellaVelMenu.ACTION_OUTPUT, dir, 0);
            // redstone mode
            case WellaVelMenu.SLOT_BTN_REDSTONE ->
                    send(WellaVelMenu.ACTION_REDSTONE, dir, 0);
            default -> {
            }
        }
        // The click sound also plays for an index that no case matches.
        clickSound();
    }

    /**
     * Asks QuotaMath for the step size of a fluid or item rule, with or without shift, and signs
     * it with dir. Example: a step of 10 with dir -1 sends -10 as the value. Cards without a rule
     * are ignored.
     */
    private void stepLimit(int card, int dir, boolean shift) {
        QuotaRule rule = menu.settings().rule(card);
        if (rule == null) return;
        long delta = QuotaMath.step(rule.isFluid(), shift) * dir;
        send(WellaVelMenu.ACTION_LIMIT, card, (int) delta);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0) {
            commitEdit();
            Slot hovered = getHoveredSlot();
            int dir = scrollY > 0 ? 1 : -1;
            if (hovered != null && WellaVelMenu.isRateSlot(hovered.index)) {
                // With shift held the rate step is multiplied by QuotaMath.SHIFT_MULTIPLIER;
                // otherwise it is one.
                send(WellaVelMenu.ACTION_RATE, 0, (int) (dir * (shiftDown() ? QuotaMath.SHIFT_MULTIPLIER : 1)));
                return true;
            }
            if (hovered != null && hovered.index == WellaVelMenu.SLOT_BTN_REDSTONE) {
                send(WellaVelMenu.ACTION_REDSTONE, -dir, 0);
                return true;
            }
            if (hovered != null && WellaVelMenu.isFieldSlot(hovered.index)) {
                stepLimit(WellaVelMenu.cardOf(hovered.index), dir, shiftDown());
                return true;
            }
            if (hovered != null && hovered.index == WellaVelMenu.SLOT_BTN_MODE) {
                send(WellaVelMenu.ACTION_MODE, -dir, 0);
                return true;
            }
            if (hovered != null && hovered.index == WellaVelMenu.SLOT_BTN_SIDE) {
                send(WellaVelMenu.ACTION_SIDE, -dir, 0);
                return true;
            }
            if (hovered != null && hovered.index == WellaVelMenu.SLOT_BTN_OUTPUT) {
                send(WellaVelMenu.ACTION_OUTPUT, -dir, 0);
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Returns false when the client is null, so the shift variants are then never used.
     */
    private boolean shiftDown() {
        return minecraft != null && minecraft.hasShiftDown();
    }

    /**
     * The only way this screen changes settings: each action goes to the server with this menu's
     * container id, and the screen redraws from the values the menu receives back.
     */
    private void send(int action, int arg, int value) {
        ClientPacketDistributor.sendToServer(new MenuActionPayload(menu.containerId, action, arg, value));
    }

    private void clickSound() {
        if (minecraft != null) {
            minecraft.getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
    }

    /**
     * The card's 16x16 rule well in absolute screen coordinates, two pixels inside the card's
     * corner; public so code outside this class can locate it.
     */
    public Rect2i ruleArea(int card) {
        return new Rect2i(
                leftPos + WellaVelMenu.cardX(card) + 2,
                topPos + WellaVelMenu.cardY(card) + 2,
                16, 16);
    }

    public boolean isCardEnabled(int card) {
        return menu.isCardEnabled(card);
    }

    /**
     * Sends the item's numeric registry id as the value. A null item or a disabled card sends
     * nothing.
     */
    public void acceptGhostItem(int card, Item item) {
        if (item != null && menu.isCardEnabled(card)) {
            send(WellaVelMenu.ACTION_SET_ITEM, card,
                    BuiltInRegistries.ITEM.getId(item));
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY,
                               float partialTick) {
        // The superclass call runs first, then everything else is drawn on top of it.
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;

        Slot hovered = getHoveredSlot();
        // -1 stands for no hovered slot; the draw methods compare it with slot indices to pick
        // highlight colours.
        int hoverIndex = hovered == null ? -1 : hovered.index;

        TechUi.panel(g, x, y, IMAGE_W, IMAGE_H);

        drawTitle(g, x, y);
        drawControls(g, x, y, hoverIndex);
        for (int card = 0; card < QuotaMath.MAX_RULES; card++) {
            drawCard(g, x, y, card, hoverIndex);
        }
        drawHints(g, x, y, hovered);
        drawInventoryWells(g, x, y);
    }

    /**
     * Builds a title that adds the list type in pass-only mode or the overflow side in overflow
     * mode, and a status word that reflects the first matching state: pulsing, then locked, then
     * no target, then online.
     */
    private void drawTitle(GuiGraphicsExtractor g, int x, int y) {
        QuotaSettings settings = menu.settings();
        int mode = settings.mode();
        Component caption = Component.translatable("gui.quota_gate.mode." + mode);
        if (mode == QuotaMath.MODE_PASS_ONLY) {
            caption = Component.translatable("gui.quota_gate.mode_with", caption,
                    Component.translatable(settings.whitelist()
                            ? "gui.quota_gate.list.white" : "gui.quota_gate.list.black"));
        } else if (mode == QuotaMath.MODE_OVERFLOW) {
            caption = Component.translatable("gui.quota_gate.mode_with", caption,
                    sideName(menu.overflowSide()));
        }
        Component title = Component.translatable("gui.quota_gate.title_with",
                Component.translatable("gui.quota_gate.title"), caption);

        Component status;
        int color;
        if (menu.pulsing()) {
            status = Component.translatable("gui.quota_gate.status.pulse");
            color = TechUi.NEON_RED;
        } else if (menu.locked()) {
            status = Component.translatable("gui.quota_gate.status.locked");
            // In the locked state the red channel follows TechUi.pulse over time, with the other
            // channels fixed.
            int pulse = 0xA0 + (int) (0x5F * TechUi.pulse(QGClientConfig.guiAnimations(), 220));
            color = 0xFF000000 | (pulse << 16) | 0x3030;
        } else if (!menu.hasAnyTarget()) {
            status = Component.translatable("gui.quota_gate.status.no_target");
            color = TechUi.NEON_ORANGE;
        } else {
            status = Component.translatable("gui.quota_gate.status.online");
            color = TechUi.NEON_GREEN;
        }
        int statusW = font.width(status);
        // The status is right-aligned 8 pixels from the panel edge, and the title is squeezed into
        // the space left of it, so a longer status shortens the title.
        TechUi.text(g, font, status, x + IMAGE_W - 8 - statusW, y + 4, color);
        TechUi.leftFit(g, font, title, x + 8, y + 4, TechUi.NEON_CYAN, 152 - statusW);
    }

    /**
     * Every control button is highlighted when hovered, and the list, side and redstone buttons
     * also stay highlighted while their setting is in effect.
     */
    private void drawControls(GuiGraphicsExtractor g, int x, int y, int hoverIndex) {
        QuotaSettings settings = menu.settings();
        int mode = settings.mode();
        int by = y + WellaVelMenu.CONTROLS_Y;
        int mx = x + WellaVelMenu.BTN_MODE_X;

        TechUi.button(g, mx, by, hoverIndex == WellaVelMenu.SLOT_BTN_MODE, TechUi.NEON_CYAN);
        switch (mode) {
            case QuotaMath.MODE_PASS_ONLY ->
                    TechUi.funnelIcon(g, mx + 8, by + 8, TechUi.NEON_CYAN);
            case QuotaMath.MODE_OVERFLOW ->
                    TechUi.splitIcon(g, mx + 8, by + 8, TechUi.NEON_CYAN, TechUi.NEON_ORANGE);
            default -> TechUi.capIcon(g, mx + 8, by + 8, TechUi.NEON_CYAN, TechUi.NEON_ORANGE);
        }

        int lx = x + WellaVelMenu.BTN_LIST_X;
        boolean listActive = mode == QuotaMath.MODE_PASS_ONLY;
        int listColor = !listActive ? TechUi.TEXT_MUTED
                : settings.whitelist() ? TechUi.NEON_GREEN : TechUi.NEON_RED;
        TechUi.button(g, lx, by, hoverIndex == WellaVelMenu.SLOT_BTN_LIST || listActive, listColor);
        if (settings.whitelist()) {
            TechUi.checkIcon(g, lx + 8, by + 8, listColor);
        } else {
            TechUi.crossIcon(g, lx + 8, by + 8, listColor);
        }

        int sx = x + WellaVelMenu.BTN_SIDE_X;
        // The side button is shown active only in overflow mode and only when the menu allows
        // overflow; its face turns red when there is no overflow receiver.
        boolean sideActive = mode == QuotaMath.MODE_OVERFLOW && menu.overflowAllowed();
        int faceColor = !sideActive ? TechUi.TEXT_MUTED
                : menu.hasOverflowReceiver() ? TechUi.NEON_ORANGE : TechUi.NEON_RED;
        TechUi.button(g, sx, by, hoverIndex == WellaVelMenu.SLOT_BTN_SIDE || sideActive, faceColor);
        TechUi.sideIcon(g, sx + 8, by + 8, sideActive ? TechUi.TEXT_LIGHT : TechUi.TEXT_MUTED, faceColor);

        int rx = x + WellaVelMenu.BTN_REDSTONE_X;
        int rsMode = settings.redstoneMode();
        TechUi.button(g, rx, by, hoverIndex == WellaVelMenu.SLOT_BTN_REDSTONE
                || rsMode != QuotaMath.REDSTONE_KILL,
                rsMode == QuotaMath.REDSTONE_IGNORE ? TechUi.TEXT_MUTED : TechUi.NEON_RED);
        TechUi.redstoneIcon(g, rx + 8, by + 8, rsMode, menu.pulsing());

        int fx = x + WellaVelMenu.RATE_X;
        boolean hoverRate = WellaVelMenu.isRateSlot(hoverIndex);
        int rate = settings.rateLimit();
        // Rate box 34 pixels wide; its frame is orange while editing or hovered, dim cyan when a
        // rate is set, and plain otherwise.
        g.fill(fx - 1, by - 1, fx + 33, by + 17,
                TechUi.SLOT_BG);
        TechUi.frame(g, fx - 1, by - 1, fx + 33, by + 17,
                editTarget == EDIT_RATE ? TechUi.NEON_ORANGE : hoverRate ? TechUi.NEON_ORANGE
                        : rate > 0 ? TechUi.CYAN_DIM : TechUi.SLOT_EDGE);
        // While the rate is being edited its text is left out so it does not overlap the EditBox
        // drawn over it.
        if (editTarget != EDIT_RATE) {
            Component rateText = rate > 0
                    ? Component.translatable("gui.quota_gate.rate_short", QuotaMath.formatCompact(rate))
                    : Component.translatable("gui.quota_gate.rate_off");
            TechUi.centeredFit(g, font, rateText, fx + 16, by + 4,
                    rate > 0 ? TechUi.NEON_CYAN : TechUi.TEXT_MUTED, 30);
        }

        int ox = x + WellaVelMenu.BTN_OUTPUT_X;
        int outColor = menu.hasAnyTarget() ? TechUi.NEON_CYAN : TechUi.NEON_ORANGE;
        TechUi.button(g, ox, by, hoverIndex == WellaVelMenu.SLOT_BTN_OUTPUT, outColor);
        // The output icon is drawn only when the target block is null or has no item form.
        if (menu.targetBlock() == null || menu.targetBlock().asItem() == Items.AIR) {
            TechUi.outputIcon(g, ox + 8, by + 8, outColor, TechUi.NEON_ORANGE);
        }

        int ax = x + WellaVelMenu.BTN_ACCESS_X;
        int lockColor = accessColor();
        TechUi.button(g, ax, by, hoverIndex == WellaVelMenu.SLOT_BTN_ACCESS, lockColor);
        TechUi.lockIcon(g, ax + 8, by + 8, lockColor,
                menu.accessMode() == OwnerAccess.ACCESS_OPEN);
    }

    /**
     * Draws one card relative to the card's own corner: the rule well at 1,1, the limit box at x
     * 19 to 53 on the top row, the kind slot under the well, and the count bar beside the kind
     * slot.
     */
    private void drawCard(GuiGraphicsExtractor g, int x, int y, int card, int hoverIndex) {
        QuotaSettings settings = menu.settings();
        QuotaRule rule = settings.rule(card);
        int cx = x + WellaVelMenu.cardX(card);
        int cy = y + WellaVelMenu.cardY(card);
        int w = WellaVelMenu.CARD_W;
        int h = WellaVelMenu.CARD_H;
        int kindColor = rule == null ? TechUi.SLOT_EDGE : kindColor(rule.kind());
        boolean hoverCard = WellaVelMenu.cardOf(hoverIndex) == card;
        boolean passOnly = settings.mode() == QuotaMath.MODE_PASS_ONLY;

        g.fill(cx, cy, cx + w, cy + h, TechUi.CARD_BG);
        TechUi.frame(g, cx, cy, cx + w, cy + h, hoverCard ? TechUi.CYAN_DIM : TechUi.PANEL_EDGE);
        // A one-pixel strip on the left edge shows the rule kind's colour.
        if (rule != null) g.fill(cx, cy + 1, cx + 1, cy + h - 1, kindColor);

        boolean hoverGhost = hoverIndex == WellaVelMenu.SLOT_RULE + card;
        TechUi.slotWell(g, cx + 1, cy + 1, hoverGhost ? TechUi.NEON_CYAN : kindColor, 18);
        // Empty cards show a plus sign in the rule well.
        if (rule == null) {
            g.fill(cx + 9, cy + 6, cx + 11, cy + 14, TechUi.CYAN_DIM);
            g.fill(cx + 6, cy + 9, cx + 14, cy + 11, TechUi.CYAN_DIM);
        }

        boolean hoverField = WellaVelMenu.isFieldSlot(hoverIndex)
                && WellaVelMenu.cardOf(hoverIndex) == card;
        g.fill(cx + 19, cy + 1, cx + 53, cy + 19, TechUi.SLOT_BG);
        TechUi.frame(g, cx + 19, cy + 1, cx + 53, cy + 19,
                (hoverField && rule != null) || editTarget == card ? TechUi.NEON_ORANGE : TechUi.SLOT_EDGE);
        Component limitText;
        int limitColor;
        // In pass-only mode the limit has no effect, so a dash is shown, just as for a card with
        // no rule.
        if (rule == null || passOnly) {
            limitText = Component.literal("-");
            limitColor = TechUi.TEXT_MUTED;
        } else {
            limitText = Component.literal(QuotaMath.formatCompact(rule.limit()));
            limitColor = TechUi.NEON_ORANGE;
        }
        // Hidden while this card's limit is being edited, so it does not show under the EditBox.
        if (editTarget != card) {
            TechUi.centeredFit(g, font, limitText, cx + 36, cy + 6, limitColor,
                    30);
        }

        boolean hoverKind = hoverIndex == WellaVelMenu.SLOT_KIND + card;
        g.fill(cx + 1, cy + 19, cx + 19, cy + 35,
                hoverKind && rule != null ? 0xFF16161F : TechUi.SLOT_BG);
        TechUi.frame(g, cx + 1, cy + 19, cx + 19, cy + 35,
                hoverKind && rule != null ? kindColor : TechUi.SLOT_EDGE);
        if (rule != null) {
            switch (rule.kind()) {
                case QuotaMath.KIND_ITEM_TAG -> TechUi.tagIcon(g, cx + 10, cy + 27, kindColor);
                case QuotaMath.KIND_FLUID -> TechUi.dropIcon(g, cx + 10, cy + 27, kindColor);
                case QuotaMath.KIND_ITEM_EXACT -> TechUi.exactIcon(g, cx + 10, cy + 27, kindColor);
                default -> TechUi.itemIcon(g, cx + 10, cy + 27, kindColor);
            }
        }

        // Everything below needs a rule.
        if (rule == null) return;

        if (passOnly) {
            boolean passes = settings.whitelist();
            TechUi.centeredFit(g, font,
                    Component.translatable(passes ? "gui.quota_gate.card.pass" : "gui.quota_gate.card.block"),
                    cx + 36, cy + 24, passes ? TechUi.NEON_GREEN : TechUi.NEON_RED, 32);
            return;
        }

        // A fluid rule needs a fluid target and an item rule needs an item target; without one the
        // count is shown as a question mark and no bar is drawn.
        boolean hasTarget = rule.isFluid() ? menu.hasFluidTarget() : menu.hasItemTarget();
        long count = menu.count(card);
        long limit = rule.limit();
        int bx0 = cx + 20;
        int bx1 = cx + 52;
        g.fill(bx0, cy + 21, bx1, cy + 25, TechUi.OLED_BLACK);
        TechUi.frame(g, bx0, cy + 21, bx1, cy + 25, TechUi.PANEL_EDGE);
        if (hasTarget && count > 0) {
            // Cyan below the limit, orange at exactly the limit, and red above it.
            int barColor = count > limit ? TechUi.NEON_RED
                    : count >= limit ? TechUi.NEON_ORANGE : TechUi.NEON_CYAN;
            // Width out of 30 pixels. Example: count 50 with limit 200 gives 50*30/200 = 7 pixels;
            // any count above the limit is capped at 30, and a limit of zero or less fills the
            // bar.
            int filled = limit <= 0 ? 30
                    : (int) Math.min(30L, count * 30L / limit);
            if (filled > 0) g.fill(bx0 + 1, cy + 22, bx0 + 1 + filled, cy + 24, barColor);
        }
        String now = hasTarget ? QuotaMath.formatCompact(count) : "?";
        TechUi.centeredFit(g, font,
                Component.literal(now + "/" + QuotaMath.formatCompact(limit)),
                cx + 36, cy + 26, hasTarget ? TechUi.TEXT_LIGHT : TechUi.TEXT_MUTED,
                32);
    }

    /**
     * Draws backgrounds for the 27 main inventory slots in three rows of 18-pixel pitch, then the
     * hotbar row 58 pixels below the start of the inventory.
     */
    private void drawInventoryWells(GuiGraphicsExtractor g, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                TechUi.slotWell(g,
                        x + 7 + col * 18,
                        y + WellaVelMenu.INVENTORY_Y - 1 + row * 18,
                        TechUi.SLOT_EDGE, 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            TechUi.slotWell(g,
                    x + 7 + col * 18,
                    y + WellaVelMenu.INVENTORY_Y - 1 + 58,
                    TechUi.SLOT_EDGE, 18);
        }
    }

    /**
     * Chooses one or two hint lines for the hovered slot. The checks run in a fixed order: a
     * disabled card wins over everything else, then the card slots, then each button, then an
     * inventory slot holding an item, and finally a general mode description.
     */
    private void drawHints(GuiGraphicsExtractor g, int x, int y, Slot hovered) {
        QuotaSettings settings = menu.settings();
        int index = hovered == null ? -1 : hovered.index;
        int card = WellaVelMenu.cardOf(index);
        QuotaRule rule = card >= 0 ? settings.rule(card) : null;
        Component line1 = null;
        Component line2 = null;
        int c1 = TechUi.TEXT_LIGHT;
        int c2 = TechUi.TEXT_MUTED;

        if (card >= 0 && !menu.isCardEnabled(card)) {
            line1 = Component.translatable("gui.quota_gate.hint.card_disabled");
            line2 = Component.translatable("gui.quota_gate.hint.card_disabled2", menu.maxRules());
            c1 = TechUi.NEON_RED;
        } else if (WellaVelMenu.isRuleSlot(index)) {
            // Carrying a stack takes priority over describing the existing rule, since clicking
            // would then set the rule from that stack.
            ItemStack carried = menu.getCarried();
            if (!carried.isEmpty()) {
                line1 = Component.translatable("gui.quota_gate.hint.set", carried.getHoverName());
                line2 = Component.translatable("gui.quota_gate.hint.set2");
                c1 = TechUi.NEON_ORANGE;
            } else if (rule != null) {
                line1 = RuleText.describe(rule);
                line2 = Component.translatable("gui.quota_gate.hint.clear");
                c1 = kindColor(rule.kind());
            } else {
                line1 = Component.translatable("gui.quota_gate.hint.empty");
                line2 = Component.translatable("gui.quota_gate.hint.empty2");
            }
        } else if (WellaVelMenu.isKindSlot(index)) {
            if (rule != null) {
                line1 = Component.translatable("gui.quota_gate.hint.kind",
                        Component.translatable("gui.quota_gate.kind." + rule.kind()),
                        RuleText.describe(rule));
                line2 = Component.translatable("gui.quota_gate.hint.kind2");
                c1 = kindColor(rule.kind());
            } else {
                line1 = Component.translatable("gui.quota_gate.hint.no_rule");
            }
        } else if (WellaVelMenu.isFieldSlot(index)) {
            if (rule == null) {
                line1 = Component.translatable("gui.quota_gate.hint.no_rule");
            } else if (settings.mode() == QuotaMath.MODE_PASS_ONLY) {
                line1 = Component.translatable("gui.quota_gate.hint.limit_off");
                c1 = TechUi.TEXT_MUTED;
            } else {
                String unit = rule.isFluid() ? "gui.quota_gate.unit.mb" : "gui.quota_gate.unit.items";
                line1 = Component.translatable("gui.quota_gate.hint.limit",
                        Component.translatable(unit, QuotaMath.formatFull(rule.limit())),
                        QuotaMath.formatFull(menu.count(card)));
                line2 = Component.translatable(rule.isFluid()
                        ? "gui.quota_gate.hint.limit2_fluid" : "gui.quota_gate.hint.limit2");
                c1 = TechUi.NEON_ORANGE;
            }
        } else if (index == WellaVelMenu.SLOT_BTN_MODE) {
            line1 = Component.translatable("gui.quota_gate.mode." + settings.mode());
            line2 = Component.translatable("gui.quota_gate.mode_desc." + settings.mode());
            c1 = TechUi.NEON_CYAN;
        } else if (index == WellaVelMenu.SLOT_BTN_LIST) {
            line1 = Component.translatable(settings.whitelist()
                    ? "gui.quota_gate.list.white_desc" : "gui.quota_gate.list.black_desc");
            line2 = Component.translatable(settings.mode() == QuotaMath.MODE_PASS_ONLY
                    ? "gui.quota_gate.hint.list2" : "gui.quota_gate.hint.list_inactive");
            c1 = settings.whitelist() ? TechUi.NEON_GREEN : TechUi.NEON_RED;
        } else if (index == WellaVelMenu.SLOT_BTN_SIDE) {
            line1 = Component.translatable("gui.quota_gate.hint.side",
                    sideName(menu.overflowSide()));
            if (!menu.overflowAllowed()) {
                line2 = Component.translatable("gui.quota_gate.hint.side_disabled");
                c2 = TechUi.NEON_RED;
            } else if (settings.mode() != QuotaMath.MODE_OVERFLOW) {
                line2 = Component.translatable("gui.quota_gate.hint.side_inactive");
            } else if (menu.hasOverflowReceiver()) {
                line2 = Component.translatable("gui.quota_gate.hint.side_ok");
                c2 = TechUi.NEON_GREEN;
            } else {
                line2 = Component.translatable("gui.quota_gate.hint.side_none");
                c2 = TechUi.NEON_RED;
            }
            c1 = TechUi.NEON_ORANGE;
        } else if (index == WellaVelMenu.SLOT_BTN_REDSTONE) {
            int rs = settings.redstoneMode();
            line1 = Component.translatable("gui.quota_gate.hint.redstone",
                    Component.translatable("gui.quota_gate.redstone." + rs));
            line2 = Component.translatable("gui.quota_gate.redstone_desc." + rs);
            c1 = TechUi.NEON_RED;
        } else if (WellaVelMenu.isRateSlot(index)) {
            int rate = settings.rateLimit();
            line1 = rate > 0
                    ? Component.translatable("gui.quota_gate.hint.rate", QuotaMath.formatFull(rate))
                    : Component.translatable("gui.quota_gate.hint.rate_off");
            line2 = Component.translatable("gui.quota_gate.hint.rate2");
            c1 = rate > 0 ? TechUi.NEON_CYAN : TechUi.TEXT_LIGHT;
        } else if (index == WellaVelMenu.SLOT_BTN_OUTPUT) {
            Block target = menu.targetBlock();
            Component where = menu.hasAnyTarget() && target != null
                    ? target.getName()
                    : Component.translatable(menu.hasAnyTarget()
                            ? "gui.quota_gate.hint.output_ok" : "gui.quota_gate.hint.output_none");
            line1 = Component.translatable("gui.quota_gate.hint.output",
                    sideName(menu.outputSide()), where);
            line2 = Component.translatable("gui.quota_gate.hint.output2");
            c1 = menu.hasAnyTarget() ? TechUi.NEON_CYAN : TechUi.NEON_ORANGE;
        } else if (index == WellaVelMenu.SLOT_BTN_ACCESS) {
            line1 = Component.translatable("gui.quota_gate.hint.access." + menu.accessMode());
            line2 = Component.translatable(menu.canManage()
                    ? "gui.quota_gate.hint.access_change" : "gui.quota_gate.hint.access_owner");
            c1 = accessColor();
        } else if (hovered != null && hovered.hasItem() && index < WellaVelMenu.PLAYER_END) {
            line1 = Component.translatable("gui.quota_gate.hint.inventory");
            c1 = TechUi.TEXT_MUTED;
        } else {
            line1 = Component.translatable("gui.quota_gate.mode_desc." + settings.mode());
            c1 = TechUi.TEXT_MUTED;
            if (menu.locked()) {
                line2 = Component.translatable("gui.quota_gate.hint.locked");
                c2 = TechUi.NEON_RED;
            } else if (!menu.hasAnyTarget()) {
                line2 = Component.translatable("gui.quota_gate.hint.no_target");
                c2 = TechUi.NEON_ORANGE;
            } else if (settings.rules().isEmpty()) {
                line2 = Component.translatable("gui.quota_gate.hint.empty2");
            } else if (menu.targetBlock() != null) {
                line2 = Component.translatable("gui.quota_gate.hint.feeding", menu.targetBlock().getName());
                c2 = TechUi.CYAN_DIM;
            }
        }
        int cx = x + IMAGE_W / 2;
        // Two lines start at HINT_Y and are 9 pixels apart; a single line is drawn 4 pixels lower,
        // and each line is fitted to HINT_W.
        if (line1 != null && line2 != null) {
            TechUi.centeredFit(g, font, line1, cx, y + HINT_Y, c1, HINT_W);
            TechUi.centeredFit(g, font, line2, cx, y + HINT_Y + 9, c2, HINT_W);
        } else if (line1 != null) {
            TechUi.centeredFit(g, font, line1, cx, y + HINT_Y + 4, c1, HINT_W);
        }
    }

    /**
     * Draws in panel-relative coordinates, without leftPos and topPos, unlike the background pass.
     * A tag badge and an exact badge use the same corner of the rule well, and a disabled card is
     * covered by a full-card tint.
     */
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        QuotaSettings settings = menu.settings();
        for (int card = 0; card < QuotaMath.MAX_RULES; card++) {
            int cx = WellaVelMenu.cardX(card);
            int cy = WellaVelMenu.cardY(card);
            QuotaRule rule = settings.rule(card);
            if (rule != null && rule.isTag()) {
                g.fill(cx + 12, cy + 2, cx + 18, cy + 8, 0xE0000000);
                TechUi.tagIcon(g, cx + 15, cy + 5, TechUi.NEON_ORANGE);
            }
            if (rule != null && rule.isExact()) {
                g.fill(cx + 12, cy + 2, cx + 18, cy + 8, 0xE0000000);
                TechUi.exactIcon(g, cx + 15, cy + 5, TechUi.NEON_CYAN);
            }
            if (!menu.isCardEnabled(card)) {
                g.fill(cx, cy, cx + WellaVelMenu.CARD_W, cy + WellaVelMenu.CARD_H, TechUi.DISABLED_TINT);
            }
        }
    }

    /**
     * Exact item rules fall to the default and share cyan with plain item rules.
     */
    private static int kindColor(int kind) {
        return switch (kind) {
            case QuotaMath.KIND_ITEM_TAG -> TechUi.NEON_ORANGE;
            case QuotaMath.KIND_FLUID -> TechUi.NEON_GREEN;
            default -> TechUi.NEON_CYAN;
        };
    }

    /**
     * Access modes other than team and private, open among them, show green.
     */
    private int accessColor() {
        return switch (menu.accessMode()) {
            case OwnerAccess.ACCESS_TEAM -> TechUi.NEON_ORANGE;
            case OwnerAccess.ACCESS_PRIVATE -> TechUi.NEON_RED;
            default -> TechUi.NEON_GREEN;
        };
    }

    /**
     * The translation key is built from the direction's lowercase name.
     */
    private static Component sideName(Direction side) {
        return Component.translatable("gui.quota_gate.side." + side.getName());
    }
}
