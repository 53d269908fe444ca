// Stand-in for Minecraft's AbstractContainerScreen: a menu's screen, its slots under the mouse and slot clicks.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Inventory playerInventory;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    private Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
    }

    public Slot getHoveredSlot() {
        return hoveredSlot;
    }

    private Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        hoveredSlot = slotAt(mouseX, mouseY);
    }

    /** A click on a slot: shift makes it a quick move. A click outside the panel drops what is carried. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        mouseMoved(mouseX, mouseY);
        // Shift quick moves are the only special click here; Minecraft also handles drags across
        // slots, double-click collection and middle-click cloning.
        ContainerInput input = minecraft.hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP;
        if (hoveredSlot != null) {
            slotClicked(hoveredSlot, hoveredSlot.index, button, input);
        } else if (mouseX < leftPos || mouseY < topPos || mouseX >= leftPos + imageWidth || mouseY >= topPos + imageHeight) {
            slotClicked(null, -999, button, input);
        }
        return true;
    }

    /** Applies the click to the client menu and to the server's menu of the same id. */
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        // Minecraft sends a slot click to the server as a packet through the game mode; here the
        // linked server player's open menu is clicked directly, and only when its container id
        // matches.
        menu.clicked(slotId, button, input, minecraft.player);
        ServerPlayer server = minecraft.player.server;
        if (server.containerMenu != null && server.containerMenu.containerId == menu.containerId) {
            server.containerMenu.clicked(slotId, button, input, server);
        }
    }

    /** Draws the background, the slot items, the labels over them and then the widgets. */
    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        mouseMoved(mouseX, mouseY);
        extractBackground(graphics, mouseX, mouseY, partialTick);
        // The slot highlight, the item carried on the cursor and tooltips, all drawn by
        // Minecraft's screen, are not drawn here.
        for (Slot slot : menu.slots) {
            graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.player.server.closeContainer();
        super.onClose();
    }
}
