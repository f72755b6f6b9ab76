/*
 * Plugin entry point. On enable it stores the shared instance that other classes use for keys and
 * scheduling. It then makes sure the config and, for h2, the database file exist, registers both
 * commands, loads the database settings, creates tables, registers the Listener and resets every
 * online player's asking_active flag. On disable it returns questions still awaiting a reply and
 * clears the flag again.
 */
package org.garlefen;

import java.io.File;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.garlefen.commands.ask;
import org.garlefen.commands.asks;
import org.garlefen.utils.DatabaseUtil;
import org.garlefen.utils.Interactions;

public final class Superasks extends JavaPlugin {

    /**
     * Null until onEnable runs; other classes build NamespacedKeys and schedule tasks with it.
     */
    public static JavaPlugin plugin;
    private final Listener listener = new Listener();

    @Override
    public void onEnable() {
        // Plugin startup logic
        plugin = this;

        getLogger().warning("SuperAsks will only work on the 1.18.2 and higher versions");

        File configFile = new File(getDataFolder(), "config.yml");

        // A missing, non-file or empty config is replaced by the bundled copy, overwriting it.
        if (!configFile.exists() || !configFile.isFile() || configFile.length() == 0) {
            saveResource("config.yml", true);
        }

        String databaseType = Interactions.CONFIG.getString("database.type", "h2");
        if (databaseType.equalsIgnoreCase("h2")) {
            // With replace set to false, an existing database file is kept.
            saveResource("asks.db", false);
        }

        // Register commands using Objects.requireNonNull to assert non-null values
        Objects.requireNonNull(this.getCommand("ask")).setExecutor(new ask());
        Objects.requireNonNull(this.getCommand("asks")).setExecutor(new asks());

        DatabaseUtil.loadDatabaseConfig();

        DatabaseUtil.createTables();
        getServer().getPluginManager().registerEvents(listener, this);

        // The flag is saved with each player, so it is reset here in case a capture was cut off by
        // a reload.
        Bukkit.getOnlinePlayers().forEach(player -> {
            player.getPersistentDataContainer().set(
                    new NamespacedKey(plugin, "asking_active"),
                    PersistentDataType.STRING,
                    "false"
            );
        });
    }

    @Override
    public void onDisable() {
        listener.returnActiveQuestions();
        Bukkit.getOnlinePlayers().forEach(player -> {
            player.getPersistentDataContainer().set(
                    new NamespacedKey(plugin, "asking_active"),
                    PersistentDataType.STRING,
                    "false"
            );
        });
    }
}
