/*
 * Shows stored questions to one player as a paged 54-slot chest menu and reacts to clicks in it.
 * The constructor and every page change call buildInventory, which replaces the Inventory object,
 * fills the question slots for the current page and then places the previous, next, clear-all and
 * filter buttons. handleMenuClick relies on those fixed button slots, and after a page change or a
 * mass delete it reopens the rebuilt inventory.
 */
package org.garlefen.menu;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.garlefen.Superasks;
import org.garlefen.utils.DatabaseUtil;
import org.garlefen.utils.Interactions;
import org.garlefen.utils.QuestionManager;

public class AsksMenu implements InventoryHolder {
    private Inventory inventory;
    private final Player player;
    private List<ItemStack> questions;
    private int currentPage;
    /**
     * Rows two to four, columns two to eight of the chest; their count of 21 sets how many
     * questions fit on one page.
     */
    private static final int[] QUESTION_SLOTS = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31,
            32, 33, 34};
    private final static int MAX_ITEMS_PER_PAGE = QUESTION_SLOTS.length;

    public AsksMenu(Player player, List<ItemStack> questions) {
        this.player = player;
        this.questions = questions;
        this.currentPage = 0;
        buildInventory();
    }

    /**
     * Creates a fresh inventory each time so the title shows the current page, so callers holding
     * the old one must reopen it.
     */
    public void buildInventory() {
        inventory = Bukkit.createInventory(this, 54, String.format("Questions (Page %s of %s)", currentPage + 1, getTotalPages()));
        addQuestions();
        addNavigationButtons();
    }

    /**
     * Returns true only for a click on a question slot of an AsksMenu whose item carries an
     * integer askId tag in its persistent data.
     */
    public static boolean isQuestionClicked(InventoryClickEvent e) {
        NamespacedKey askIdKey = new NamespacedKey(Superasks.plugin, "askId");
        if (!(e.getInventory().getHolder() instanceof AsksMenu)) return false;

        for (int i : QUESTION_SLOTS) {
            if (i != e.getSlot()) continue;
            if (e.getCurrentItem() == null) continue;

            if (e.getCurrentItem().getItemMeta().getPersistentDataContainer().has(askIdKey, PersistentDataType.INTEGER)) {
                return true;
            }
        }

        return false;
    }

    private void addQuestions() {
        inventory.clear();
        // For page index 1 with 30 questions, startIndex is 21 and endIndex is 30, so entries 21
        // to 29 fill the first nine slots.
        int startIndex = currentPage * MAX_ITEMS_PER_PAGE;
        int endIndex = Math.min(startIndex + MAX_ITEMS_PER_PAGE, questions.size());

        for (int i = startIndex; i < endIndex; i++) {
            inventory.setItem(QUESTION_SLOTS[i - startIndex], questions.get(i));
        }
    }

    private void addNavigationButtons() {
        // The labels are one-based: on page index 2 the previous button reads 2 and the next
        // button reads 4.
        if (currentPage > 0) {
            ItemStack prevButton = QuestionManager.buildNavigationButton("asks-prev-page", Map.of("%page%", String.valueOf(currentPage)), null);
            inventory.setItem(46, prevButton);
        }

        if (currentPage < getTotalPages() - 1) {
            ItemStack nextButton = QuestionManager.buildNavigationButton("asks-next-page", Map.of("%page%", String.valueOf(currentPage + 2)), null);
            inventory.setItem(52, nextButton);
        }

        if (player.hasPermission("superasks.delete")) {
            ItemStack delAllAsksButton = QuestionManager.buildNavigationButton("asks-clear-all", null, null);
            inventory.setItem(48, delAllAsksButton);
        }

        ItemStack filterButton = QuestionManager.buildNavigationButton("asks-filter", null, Map.of("%filter%", (Interactions.getPlayerFilter(player) == null || Interactions.getPlayerFilter(player).isEmpty()) ? "None" : Interactions.getPlayerFilter(player)));
        inventory.setItem(50, filterButton);
    }

    private int getTotalPages() {
        // Never below one, so an empty list still gives a single page: 0 questions yield 1, and 22
        // yield 2.
        return Math.max((int) Math.ceil((double) questions.size() / MAX_ITEMS_PER_PAGE), 1);
    }

    public void nextPage() {
        if (currentPage < getTotalPages() - 1) {
            currentPage++;
            buildInventory();
        }
    }

    public void previousPage() {
        if (currentPage > 0) {
            currentPage--;
            buildInventory();
        }
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void handleMenuClick(InventoryClickEvent event) {
        // Cancelled first so no item can be taken out of the menu, even when the click hits an
        // empty slot.
        event.setCancelled(true);
        ItemStack clickedItem = event.getCurrentItem();
        if (clickedItem == null || !clickedItem.hasItemMeta()) return;

        // An empty slot returned above, so this runs only when the button exists; the page change
        // replaced the inventory, hence the reopen.
        if (event.getSlot() == 46) {
            previousPage();
            player.openInventory(inventory);
        }

        if (event.getSlot() == 52) {
            nextPage();
            player.openInventory(inventory);
        }

        // Deletes every row of the asks table, not just the filtered ones, then reports the row
        // count to the clicker and to online holders of the notify permission.
        if (event.getSlot() == 48 && player.hasPermission("superasks.delete")) {
            String sql = "DELETE FROM asks";

            try (Connection connection = DatabaseUtil.getConnection();
                 PreparedStatement statement = connection.prepareStatement(sql)) {
                int rowsDeleted = statement.executeUpdate();

                Interactions.sendChangingMessage(player, "deleted-all-asks", Map.of("%count%", String.valueOf(rowsDeleted)));

                for (Player target : Bukkit.getOnlinePlayers()) {
                    if (!target.hasPermission("superasks.notify-deleted")) continue;

                    Interactions.sendChangingMessage(target, "notify-deleted-all-asks", Map.of("%count%", String.valueOf(rowsDeleted), "%admin%", player.getName()));
                }
            } catch (SQLException e) {
                e.printStackTrace();
                Interactions.sendMessage(player, "delete-all-asks-failed");
            }

            // Reloads using the player's filter and returns to the first page, since the old page
            // index may no longer exist.
            questions = QuestionManager.getQuestions(Interactions.getPlayerFilter(player));
            currentPage = 0;
            buildInventory();

            player.openInventory(inventory);
        }
    }
}
