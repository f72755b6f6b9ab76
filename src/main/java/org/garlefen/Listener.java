/*
 * Handles clicks in the question menu and the chat input that follows them. Left-clicking a
 * question removes it from the database and caches it. It then registers a one-off chat listener
 * that takes the admin's next message as the reply, puts it into the configured console commands
 * and runs them on the main thread. A 30-second task puts the question back if no reply arrives.
 * The item in slot 50 either starts a similar chat capture for a text filter or clears the filter.
 * Per-player maps hold the pending question, timeout task and listeners, while a persistent
 * "asking_active" flag on the player marks a capture in progress so a second one is refused.
 * Quitting, timeout and plugin shutdown all return cached questions by reinserting them.
 */
package org.garlefen;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.garlefen.menu.AsksMenu;
import org.garlefen.utils.CachedQuestion;
import org.garlefen.utils.DatabaseUtil;
import org.garlefen.utils.Interactions;
import org.garlefen.utils.QuestionManager;

/**
 * Registered once by the plugin; all state below is per player and kept only in memory.
 */
public class Listener implements org.bukkit.event.Listener {
    // Key: player, Value: Question ID
    private final Map<Player, Integer> activeQuestions = new HashMap<>();
    /**
     * The pending 30-second timeout for each admin answering a question, cancelled when the reply
     * arrives or the admin quits.
     */
    private final Map<Player, BukkitRunnable> timeoutTasks = new HashMap<>();
    /**
     * Keyed by question id, this holds the deleted row's data so returnQuestion can reinsert it.
     * It is filled on every question click, including right-click deletes, and emptied on reply or
     * return.
     */
    private final Map<Integer, CachedQuestion> takenQuestions = new HashMap<>();
    /**
     * Reply listeners and filter listeners are kept apart so each can be unregistered by its own
     * cleanup method.
     */
    private final Map<Player, org.bukkit.event.Listener> chatListeners = new HashMap<>();
    private final Map<Player, org.bukkit.event.Listener> filterChatListeners = new HashMap<>();

    /**
     * The click is first handed to the menu itself; the slot-50 filter control and question items
     * are then handled here.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof AsksMenu) {
            ((AsksMenu) event.getInventory().getHolder()).handleMenuClick(event);
        }
        if (event.getWhoClicked() instanceof Player player) {
            PersistentDataContainer dataContainer = player.getPersistentDataContainer();
            // Check whether the player is already typing a reply or a filter in chat
            NamespacedKey askingActiveKey = new NamespacedKey(Superasks.plugin, "asking_active");
            // The flag is stored as the string "true" or "false"; a missing key counts as
            // inactive.
            boolean isActive = dataContainer.has(askingActiveKey, PersistentDataType.STRING) && Boolean.parseBoolean(dataContainer.get(askingActiveKey, PersistentDataType.STRING));
            // Only a non-empty item in slot 50 of the menu acts as the filter control.
            if (event.getInventory().getHolder() instanceof AsksMenu && event.getSlot() == 50 && (event.getCurrentItem() != null && event.getCurrentItem().getType() != Material.AIR)) {
                event.setCancelled(true);
                // Close the inventory
                player.closeInventory();
                if (event.isLeftClick()) {
                    if (isActive) {
                        // Send a message saying they cant use the filter while replying
                        Interactions.sendChangingMessage(player, "action-not-allowed", new HashMap<>());
                        // Returning here also skips the question handling further down.
                        return;
                    }
                    // If they left click, read for filter
                    awaitFilter(player);
                    return;
                } else if (event.isRightClick()) {
                    // If they right click, remove current filter
                    Interactions.sendChangingMessage(player, "filter-reset", new HashMap<>());
                    // An empty string clears the filter, and the menu is reopened with whatever
                    // getPlayerFilter now reports.
                    player.getPersistentDataContainer().set(new NamespacedKey(Superasks.plugin, "asks.filter"), PersistentDataType.STRING, "");
                    player.openInventory(new AsksMenu(player, QuestionManager.getQuestions(Interactions.getPlayerFilter(player))).getInventory());
                }
            }
            if (AsksMenu.isQuestionClicked(event)) {
                event.setCancelled(true); // Prevent item from being taken

                NamespacedKey questionKey = new NamespacedKey(Superasks.plugin, "askId");
                ItemMeta itemMeta = event.getCurrentItem().getItemMeta();
                PersistentDataContainer itemContainer = itemMeta.getPersistentDataContainer();

                // Get the question ID from the clicked item
                Integer questionId = itemContainer.get(questionKey, PersistentDataType.INTEGER);
                // Items without an askId tag are not questions, so nothing happens.
                if (questionId == null) return;

                // Fetch question details from the database
                String playerName = (String) DatabaseUtil.getValue("asks", "player_name", "id", questionId);
                String questionText = (String) DatabaseUtil.getValue("asks", "question", "id", questionId);
                Long timestampLong = (Long) DatabaseUtil.getValue("asks", "timestamp", "id", questionId);
                // A missing timestamp falls back to 0 so the cached copy can still be built.
                long originalTimestamp = (timestampLong != null) ? timestampLong : 0;

                // Replace null with default values
                if (questionText == null) questionText = "";
                if (playerName == null) playerName = "";

                // Cache the question for potential reinsertion
                takenQuestions.put(questionId, new CachedQuestion(playerName, questionText, originalTimestamp));

                // Right-click with the permission deletes for good: the menu is rebuilt without
                // the question and every online holder of superasks.notify-deleted is told.
                if (event.isRightClick() && player.hasPermission("superasks.delete")) {
                    // It's a right-click, and the user has the "superasks.delete" permission
                    player.closeInventory();
                    DatabaseUtil.executeUpdate("DELETE FROM asks WHERE id = " + questionId); // Delete the question

                    // Update question menu and send a message
                    player.openInventory(new AsksMenu(player, QuestionManager.getQuestions(Interactions.getPlayerFilter(player))).getInventory());
                    Interactions.sendMessage(player, "ask-deleted");
                    // LinkedHashMap keeps the placeholders in the order they were added.
                    Map<String, String> replacements = new LinkedHashMap<>();
                    replacements.put("%sender%", playerName);
                    replacements.put("%admin%", player.getName());
                    replacements.put("%ask_id%", String.valueOf(questionId));
                    Bukkit.getOnlinePlayers().forEach(onlinePlayer -> {
                        if (onlinePlayer.hasPermission("superasks.notify-deleted")) Interactions.sendChangingMessage(onlinePlayer, "ask-deleted-by-admin", replacements);
                    });
                }

                // Left-click takes the question to answer it, unless a reply or filter capture is
                // already running for this player.
                if (event.isLeftClick()) {
                    if (isActive) {
                        Interactions.sendMessage(player, "action-not-allowed");
                        return;
                    }
                    player.closeInventory();
                    // Recorded before the delete so the timeout, quit and shutdown paths can find
                    // and return this question.
                    activeQuestions.put(player, questionId);

                    // Remove the question from the db
                    DatabaseUtil.executeUpdate("DELETE FROM asks WHERE id = " + questionId);

                    // %asker% and %admin% are filled in now; %reply% stays in the list until
                    // awaitReply receives the message.
                    List<String> commands = Interactions.CONFIG.getStringList("on-question-solved");

                    // Copied because playerName was reassigned above, so it is not effectively
                    // final and can't be used in the lambdas.
                    String finalPlayerName = playerName;
                    commands.replaceAll(command -> command.replace("%asker%", finalPlayerName));
                    commands.replaceAll(command -> command.replace("%admin%", player.getName()));


                    // Prompt admin to type the reply in chat
                    Interactions.sendChangingMessage(player, "ask-await-reply", Map.of("%question%", questionText));

                    // Runs only if the player still holds this same question id. If the reply came
                    // first, or another question was taken, the task does nothing.
                    BukkitRunnable timeoutTask = new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (activeQuestions.containsKey(player) && activeQuestions.get(player).equals(questionId)) {
                                // Return the question to the database
                                returnQuestion(questionId);

                                // Clean up
                                activeQuestions.remove(player);
                                timeoutTasks.remove(player);

                                // Unregister the chat listener
                                unregisterChatListener(player);

                                // Inform the player
                                Interactions.sendMessage(player, "ask-timed-out");
                                player.getPersistentDataContainer().set(new NamespacedKey(Superasks.plugin, "asking_active"), PersistentDataType.STRING, "false");
                            }
                        }
                    };
                    // At the standard 20 ticks per second, 600 ticks is 30 seconds.
                    timeoutTask.runTaskLater(Superasks.plugin, 600L); // 600 ticks = 30 seconds
                    timeoutTasks.put(player, timeoutTask);

                    awaitReply(player, commands, questionId);
                }
            }
        }
    }

    /**
     * Registers an anonymous chat listener bound to this player, so their next chat message
     * becomes the reply. The listener is stored in chatListeners, and the asking_active flag is
     * raised.
     */
    private void awaitReply(Player player, List<String> commands, int questionId) {
        org.bukkit.event.Listener chatListener = new org.bukkit.event.Listener() {
            @EventHandler
            public void onPlayerChat(AsyncPlayerChatEvent event) {
                // Chat from other players passes through untouched.
                if (event.getPlayer().equals(player)) {
                    // Capture the reply
                    String reply = event.getMessage();
                    // The reply is substituted into the shared list before the commands are
                    // scheduled, so the main-thread task sees the final text.
                    commands.replaceAll(command -> command.replace("%reply%", reply)); // Insert the reply into the commands

                    // Prevent the reply from being sent as a chat message
                    event.setCancelled(true);

                    // Run the commands on the main thread
                    Bukkit.getScheduler().runTask(Superasks.plugin, () -> {
                        // Bukkit commands must run on the main thread, while this chat event may
                        // fire on an async thread; hence the runTask above.
                        commands.forEach(command -> {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command); // Execute the command
                        });
                        // Remove the player from active and stop the timeout
                        activeQuestions.remove(player);
                        // Dropping the cached copy means no later return path will reinsert an
                        // answered question.
                        takenQuestions.remove(questionId);

                        BukkitRunnable timeoutTask = timeoutTasks.remove(player);
                        if (timeoutTask != null) {
                            timeoutTask.cancel();
                        }
                        // Unregister the chat listener
                        unregisterChatListener(player);
                    });

                    // Unregister the chat listener
                    HandlerList.unregisterAll(this);
                }
            }
        };

        // Register the chat listener
        Bukkit.getPluginManager().registerEvents(chatListener, Superasks.plugin);

        // Store the listener to unregister later if needed
        chatListeners.put(player, chatListener);
        // Set after registering, so further menu clicks by this player are refused until a cleanup
        // method resets the flag.
        player.getPersistentDataContainer().set(new NamespacedKey(Superasks.plugin, "asking_active"), PersistentDataType.STRING, "true");
    }

    /**
     * Same pattern as awaitReply, but the captured message is saved as the player's "asks.filter"
     * value and the menu reopens filtered by it.
     */
    private void awaitFilter(Player player) {
        org.bukkit.event.Listener chatListener = new org.bukkit.event.Listener() {
            @EventHandler
            public void onPlayerChat(AsyncPlayerChatEvent event) {
                if (event.getPlayer().equals(player)) {
                    // Capture the filter
                    String filter = event.getMessage();
                    Interactions.sendChangingMessage(player, "filter-set", Map.of("%filter%", filter));

                    // The data write and inventory opening are done on the main thread rather than
                    // in the chat event.
                    Bukkit.getScheduler().runTask(Superasks.plugin, () -> {
                        // Save the filter
                        player.getPersistentDataContainer().set(new NamespacedKey(Superasks.plugin, "asks.filter"), PersistentDataType.STRING, filter);
                        player.openInventory(new AsksMenu(player, QuestionManager.getQuestions(Interactions.getPlayerFilter(player))).getInventory());
                        // Unregister the chat listener
                        unregisterFilterListener(player);
                    });

                    // Unregister the chat listener
                    HandlerList.unregisterAll(this);
                    // Cancelled so the filter text is not broadcast as chat.
                    event.setCancelled(true);
                }
            }
        };

        // Register the chat listener
        Bukkit.getPluginManager().registerEvents(chatListener, Superasks.plugin);

        // Store the listener to unregister later if needed
        filterChatListeners.put(player, chatListener);
        Interactions.sendChangingMessage(player, "await-filter", new LinkedHashMap<>());
        player.getPersistentDataContainer().set(new NamespacedKey(Superasks.plugin, "asking_active"), PersistentDataType.STRING, "true");
    }


    /**
     * Returns any question the player was answering, cancels the timeout, drops both kinds of
     * listener and clears the flag.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (activeQuestions.containsKey(player)) {
            // Read before removal; the id is needed to find the cached copy.
            int questionId = activeQuestions.get(player);
            // Return the question to the database
            returnQuestion(questionId);
            // Remove from active questions
            activeQuestions.remove(player);
            // Cancel the timeout task
            BukkitRunnable timeoutTask = timeoutTasks.remove(player);
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
            // Unregister the chat listener
            unregisterChatListener(player);
        }
        if (filterChatListeners.containsKey(player)) {
            unregisterFilterListener(player);
        }

        // Cleared unconditionally because the container is saved with the player, and a stale
        // "true" would block them after rejoining.
        player.getPersistentDataContainer().set(new NamespacedKey(Superasks.plugin, "asking_active"), PersistentDataType.STRING, "false");
    }

    /**
     * Clears the flag as well, so the reply, timeout and quit paths all leave the player free to
     * act again. Safe to call when no listener is stored.
     */
    private void unregisterChatListener(Player player) {
        player.getPersistentDataContainer().set(new NamespacedKey(Superasks.plugin, "asking_active"), PersistentDataType.STRING, "false");
        org.bukkit.event.Listener chatListener = chatListeners.remove(player);
        if (chatListener != null) {
            HandlerList.unregisterAll(chatListener);
        }
    }

    /**
     * Like unregisterChatListener but for the filter capture; package-private rather than private.
     */
    void unregisterFilterListener(Player player) {
        player.getPersistentDataContainer().set(new NamespacedKey(Superasks.plugin, "asking_active"), PersistentDataType.STRING, "false");
        org.bukkit.event.Listener chatListener = filterChatListeners.remove(player);
        if (chatListener != null) {
            HandlerList.unregisterAll(chatListener);
        }
    }

    /** Returns the questions still awaiting a reply to the database, as when their admins quit. */
    void returnActiveQuestions() {
        // Each active question id goes through returnQuestion, so only ids still in the cache are
        // reinserted.
        activeQuestions.values().forEach(this::returnQuestion);
    }

    /**
     * Reinserts a cached question and refreshes open menus. Nothing happens if the id is no longer
     * cached, for example after a reply.
     */
    private void returnQuestion(int questionId) {
        // Retrieve the cached question
        CachedQuestion question = takenQuestions.remove(questionId);
        if (question != null) {
            // Reinsert the question into the database
            String reinsertQuery = "INSERT INTO asks (player_name, timestamp, question) VALUES (?, ?, ?)";
            // The old id is not part of the insert, so the row gets whatever id the table assigns;
            // the original timestamp is kept.
            DatabaseUtil.executeUpdate(reinsertQuery, question.getPlayerName(), question.getTimestamp(), question.getQuestionText());

            // Refresh the question menu for players who have it open
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                // Anyone viewing the question menu gets it rebuilt with their own filter, so the
                // returned question shows up at once.
                if (onlinePlayer.getOpenInventory().getTopInventory().getHolder() instanceof AsksMenu) {
                    onlinePlayer.openInventory(new AsksMenu(onlinePlayer, QuestionManager.getQuestions(Interactions.getPlayerFilter(onlinePlayer))).getInventory());
                }
            }
        }
    }
}
