/* Stand-in of the server API. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Inventory inventory;
    private final HumanEntity whoClicked;
    private final int slot;
    private final boolean rightClick;
    private final ItemStack currentItem;
    private boolean cancelled;

    public InventoryClickEvent(Inventory inventory, HumanEntity whoClicked, int slot, boolean rightClick) {
        this.inventory = inventory;
        this.whoClicked = whoClicked;
        this.slot = slot;
        this.rightClick = rightClick;
        this.currentItem = inventory.getItem(slot);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public boolean isLeftClick() {
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    /**
     * Nothing reads this flag, where a server would leave the clicked item in place.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
