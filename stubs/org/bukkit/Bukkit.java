/* Stand-in of the server API. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import host.Host;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final CommandSender CONSOLE = () -> "CONSOLE";
    private static Map<String, Player> players;
    private static Map<String, PersistentDataContainer> containers;
    private static Map<String, PluginCommand> commands;
    private static PluginManager pluginManager;
    private static BukkitScheduler scheduler;

    public static void start() {
        players = new LinkedHashMap<>();
        containers = new HashMap<>();
        commands = new HashMap<>();
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
    }

    public static Player join(String name, Set<String> permissions) {
        Player player = new Player(name, permissions, containers.computeIfAbsent(name, n -> new PersistentDataContainer()));
        players.put(name, player);
        return player;
    }

    public static void quit(Player player) {
        players.remove(player.getName());
    }

    public static Player getPlayerExact(String name) {
        return players.get(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public static void addCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    public static PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /** Runs a plug-in's command; any other command line is shown as the server would be given it. */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // A command no plug-in registered is only printed, where a server would run it.
        if (command == null) {
            Host.out.println("[" + sender.getName() + " command] " + commandLine);
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        return command.execute(sender, words[0], args);
    }

    public static CommandSender getConsoleSender() {
        return CONSOLE;
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }
}
