/* Stand-in of the server API: a player; the host prints what the player gets, opens and closes. */
package org.bukkit.entity;

import java.util.Set;

import host.Host;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class Player implements HumanEntity, CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final PersistentDataContainer container;
    private final Inventory crafting = new Inventory(null, 5, "Crafting");
    private Inventory open;

    public Player(String name, Set<String> permissions, PersistentDataContainer container) {
        this.name = name;
        this.permissions = permissions;
        this.container = container;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Only permissions named at join count, with no operators or defaults.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    public void sendMessage(String message) {
        Host.out.println("[" + name + "] " + message);
    }

    /**
     * Fires no open event and replaces an open menu without closing it, unlike a server.
     */
    public void openInventory(Inventory inventory) {
        open = inventory;
        Host.out.println("[" + name + " opens] " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            Host.out.println("  " + slot + ": " + item.getType() + " \"" + meta.getDisplayName() + "\" " + meta.getLore());
        }
    }

    /**
     * Fires no close event.
     */
    public void closeInventory() {
        if (open == null) return;
        open = null;
        Host.out.println("[" + name + " closes]");
    }

    /** Never null: with no inventory open, the top one is the player's own crafting grid, which has no holder. */
    public InventoryView getOpenInventory() {
        return new InventoryView(open != null ? open : crafting);
    }
}
