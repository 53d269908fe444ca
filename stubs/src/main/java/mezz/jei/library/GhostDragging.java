// Host part of the JEI stand-in: keeps ghost handlers by screen class and drops dragged items on their targets.
package mezz.jei.library;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

public final class GhostDragging implements IGuiHandlerRegistration {
    private final Map<Class<?>, IGhostIngredientHandler<?>> handlers = new HashMap<>();

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        handlers.put(guiClass, handler);
    }

    /** Drags the stack onto the screen and drops it at (x, y); true when a target there accepted it. */
    @SuppressWarnings("unchecked")
    public <T extends Screen> boolean drop(T screen, ItemStack stack, int x, int y) {
        IGhostIngredientHandler<T> handler = (IGhostIngredientHandler<T>) handlers.get(screen.getClass());
        if (handler == null) {
            return false;
        }
        ITypedIngredient<ItemStack> ingredient = () -> stack;
        List<IGhostIngredientHandler.Target<ItemStack>> targets = handler.getTargetsTyped(screen, ingredient, true);
        try {
            for (IGhostIngredientHandler.Target<ItemStack> target : targets) {
                if (target.getArea().contains(x, y)) {
                    target.accept(stack);
                    return true;
                }
            }
            return false;
        } finally {
            handler.onComplete();
        }
    }
}
