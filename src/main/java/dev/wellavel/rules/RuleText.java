/*
 * Builds the display Component for a rule according to its kind. Ids are resolved through
 * CompiledRules, and the raw id text is shown when an item or fluid can't be resolved.
 */
package dev.wellavel.rules;

import dev.wellavel.logic.QuotaMath;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.item.ItemResource;

/** Human-readable labels for rules. */
public final class RuleText {
    private RuleText() {
    }

    public static Component describe(QuotaRule rule) {
        return switch (rule.kind()) {
            // Tags are never resolved. They render as the id with a '#' prefix, for example
            // #minecraft:logs.
            case QuotaMath.KIND_ITEM_TAG -> Component.literal('#' + rule.key().toString());
            case QuotaMath.KIND_FLUID -> {
                Fluid fluid = CompiledRules.fluid(rule.key());
                yield fluid == null ? Component.literal(rule.key().toString())
                        : fluid.getFluidType().getDescription();
            }
            case QuotaMath.KIND_ITEM_EXACT -> {
                Item item = CompiledRules.item(rule.key());
                if (item == null) {
                    yield Component.literal(rule.key().toString());
                }
                // Exact rules wrap the hover name of a one-item stack that carries the rule's
                // components, so a custom name set in those components appears in the label.
                yield Component.translatable("gui.quota_gate.exact_name",
                        ItemResource.of(item, rule.components()).toStack(1).getHoverName());
            }
            // Plain item rules, and any other kind, show the item's stack name.
            default -> {
                Item item = CompiledRules.item(rule.key());
                yield item == null ? Component.literal(rule.key().toString())
                        : new ItemStack(item).getHoverName();
            }
        };
    }
}
