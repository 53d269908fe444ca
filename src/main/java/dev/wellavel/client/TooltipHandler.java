/*
 * Adds quota details to the tooltips of quota cards and gate items. A stack with no SETTINGS
 * component gets a single muted hint line. A card with settings always gets a usage line and the
 * summary. A gate item gets the summary only when the client config enables item tooltips. The
 * summary gives the mode and rule count, then lists up to MAX_LINES rules with their limits.
 */
package dev.wellavel.client;

import dev.wellavel.config.QGClientConfig;
import dev.wellavel.logic.QuotaMath;
import dev.wellavel.registry.QGRegistries;
import dev.wellavel.rules.QuotaRule;
import dev.wellavel.rules.QuotaSettings;
import dev.wellavel.rules.RuleText;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class TooltipHandler {
    /**
     * RGB colour values; CYAN is 0x00FFFF written without its leading zeros.
     */
    private static final int CYAN = 0xFFFF;
    private static final int ORANGE = 0xFF9F1C;
    private static final int MUTED = 0x7A7A88;
    /**
     * The most rules listed before the list is cut off with an ellipsis.
     */
    private static final int MAX_LINES = 4;

    private TooltipHandler() {
    }

    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // The isEmpty check runs first, so empty stacks are never treated as a card.
        boolean card = !stack.isEmpty() && stack.is(QGRegistries.QUOTA_CARD.get());
        if (stack.isEmpty() || !(card || stack.is(QGRegistries.QUOTA_GATE_ITEM.get()))) {
            return;
        }
        List<Component> tooltip = event.getToolTip();
        QuotaSettings settings = stack.get(QGRegistries.SETTINGS.get());
        if (settings == null) {
            tooltip.add(Component.translatable(card
                    ? "tooltip.quota_gate.card_empty"
                    : "tooltip.quota_gate.hint")
                    .withStyle(style -> style.withColor(MUTED)));
            return;
        }
        if (card) {
            tooltip.add(Component.translatable("tooltip.quota_gate.card_use")
                    .withStyle(style -> style.withColor(MUTED)));
        }
        if (!QGClientConfig.itemTooltips() && !card) {
            return;
        }

        tooltip.add(Component.translatable("tooltip.quota_gate.stored",
                        Component.translatable("gui.quota_gate.mode." + settings.mode()),
                        settings.rules().size())
                .withStyle(style -> style.withColor(CYAN)));

        int shown = 0;
        for (QuotaRule rule : settings.rules()) {
            // shown++ compares before it increments. Rules one to four are printed, and a fifth
            // rule adds "  ..." and stops the loop. With exactly four rules, no ellipsis appears.
            if (shown++ >= MAX_LINES) {
                tooltip.add(Component.literal("  ...").withStyle(style -> style.withColor(MUTED)));
                break;
            }
            // Pass-only mode shows no limit. In other modes, a fluid rule with limit L gets " <=
            // ", then formatCompact(L), then " mB".
            Component limit = settings.mode() == QuotaMath.MODE_PASS_ONLY
                    ? Component.literal("")
                    : Component.literal(" <= " + QuotaMath.formatCompact(rule.limit()) + (rule.isFluid() ? " mB" : ""));
            tooltip.add(Component.literal("  ")
                    .append(RuleText.describe(rule))
                    .append(limit)
                    .withStyle(style -> style.withColor(ORANGE)));
        }
    }
}
