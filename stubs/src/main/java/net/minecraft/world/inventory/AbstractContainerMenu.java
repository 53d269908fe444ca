// Stand-in for Minecraft's AbstractContainerMenu: slots, data values, the carried stack, clicks and sync to the client menu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    public final List<Slot> slots = new ArrayList<>();
    private final List<ContainerData> data = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    /** Host: the client's copy of this server menu, kept in step by broadcastChanges. */
    private AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData values) {
        data.add(values);
    }

    protected static void checkContainerDataCount(ContainerData values, int count) {
        if (values.getCount() < count) {
            throw new IllegalArgumentException("Container data count " + values.getCount() + " is smaller than expected " + count);
        }
    }

    /** Sets data value id, counting across all added data. */
    public void setData(int id, int value) {
        for (ContainerData values : data) {
            if (id < values.getCount()) {
                values.set(id, value);
                return;
            }
            id -= values.getCount();
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        // Checks only that the block is still there; Minecraft's version also requires the player
        // to be within reach of the position.
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block), true);
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    public boolean canTakeItemForPickAll(ItemStack carried, Slot slot) {
        return true;
    }

    public void setRemote(AbstractContainerMenu remote) {
        this.remote = remote;
    }

    /** Copies the data values, slot contents and carried stack to the client menu. */
    public void broadcastChanges() {
        if (remote == null) {
            return;
        }
        int id = 0;
        for (ContainerData values : data) {
            for (int i = 0; i < values.getCount(); i++) {
                remote.setData(id++, values.get(i));
            }
        }
        for (int i = 0; i < slots.size(); i++) {
            if (!slots.get(i).isFake()) {
                remote.slots.get(i).set(slots.get(i).getItem().copy());
            }
        }
        remote.setCarried(carried.copy());
    }

    /** A slot click: pick up, place, merge or swap; shift-click moves the stack. */
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        // A click outside the menu returns here without dropping the carried stack, unlike
        // Minecraft, which throws it on PICKUP with slot -999.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        if (input == ContainerInput.QUICK_MOVE) {
            quickMoveStack(player, slotId);
            return;
        }
        // SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL do nothing in this stub, whereas
        // Minecraft's menu handles each of them.
        if (input != ContainerInput.PICKUP) {
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                carried = slot.remove(button == 1 ? (inSlot.getCount() + 1) / 2 : inSlot.getCount());
            }
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty()) {
                slot.set(carried.copyWithCount(button == 1 ? 1 : carried.getCount()));
                carried.shrink(button == 1 ? 1 : carried.getCount());
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int moved = Math.min(button == 1 ? 1 : carried.getCount(), inSlot.getMaxStackSize() - inSlot.getCount());
                inSlot.grow(moved);
                carried.shrink(moved);
            } else if (slot.mayPickup(player)) {
                slot.set(carried);
                carried = inSlot;
            }
            if (carried.isEmpty()) {
                carried = ItemStack.EMPTY;
            }
        }
    }
}
