/*
 * Lets items dragged from JEI be dropped onto the enabled rule rows of the gate screen. The
 * handler offers one drop target per enabled row; each target asks the screen for that row's area
 * and, on drop, hands the row index and the dragged item back to the screen. Ingredients that are
 * not items, or are empty stacks, get no targets at all.
 */
package dev.wellavel.integration.jei;

import dev.wellavel.WellaVel;
import dev.wellavel.client.WellaVelScreen;
import dev.wellavel.logic.QuotaMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

// Lets items be dragged from JEI onto the rule rows of the gate screen.
@JeiPlugin
public class WellaVelJeiPlugin implements IModPlugin {
	@Override
	public Identifier getPluginUid() {
		return WellaVel.id("jei_plugin");
	}

	@Override
	public void registerGuiHandlers(IGuiHandlerRegistration registration) {
		registration.addGhostIngredientHandler(WellaVelScreen.class, new IGhostIngredientHandler<>() {
			@Override
			public <I> List<Target<I>> getTargetsTyped(WellaVelScreen screen, ITypedIngredient<I> ingredient,
					boolean doStart) {
				// The ghost slot is an item widget, so it takes items only.
				Optional<ItemStack> item = ingredient.getItemStack();
				if (item.isEmpty() || item.get().isEmpty()) return List.of();

				// Only enabled rows are targets.
				List<Target<I>> targets = new ArrayList<>(QuotaMath.MAX_RULES);
				// Taken once, before the loop, so every target drops the item from the drag
				// itself; the value JEI passes to accept is ignored.
				Item dropped = item.get().getItem();
				for (int row = 0; row < QuotaMath.MAX_RULES; row++) {
					if (!screen.isCardEnabled(row)) continue;
					// The loop counter changes, so each anonymous target needs its own fixed copy
					// of the row index.
					int target = row;
					targets.add(new Target<>() {
						@Override
						public Rect2i getArea() {
							return screen.ruleArea(target);
						}

						@Override
						public void accept(I ignored) {
							screen.acceptGhostItem(target, dropped);
						}
					});
				}
				return targets;
			}

			// The handler keeps no state between drags, so nothing is done when one ends.
			@Override
			public void onComplete() {
			}
		});
	}
}
