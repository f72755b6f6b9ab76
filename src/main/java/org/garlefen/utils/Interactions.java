/*
 * Messages to players from the messages section of config.yml, and the player's filter for the
 * questions menu.
 */
package org.garlefen.utils;

import java.io.File;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;
import org.garlefen.Superasks;

public class Interactions {
    /** The config.yml in the plug-in's data folder, read when this class is first used, after onEnable saved it. */
    public static final YamlConfiguration CONFIG = YamlConfiguration.loadConfiguration(new File(Superasks.plugin.getDataFolder(), "config.yml"));

    public static void sendMessage(Player player, String key) {
        sendChangingMessage(player, key, Map.of());
    }

    /** Sends the message under key with each placeholder of the map replaced by its value. */
    public static void sendChangingMessage(Player player, String key, Map<String, String> replacements) {
        player.sendMessage(replacePlaceholders(CONFIG.getString("messages." + key, key), replacements));
    }

    /** The filter that Listener keeps in the player's container; null when none was ever set. */
    public static String getPlayerFilter(Player player) {
        return player.getPersistentDataContainer().get(new NamespacedKey(Superasks.plugin, "asks.filter"), PersistentDataType.STRING);
    }

    static String replacePlaceholders(String text, Map<String, String> replacements) {
        if (replacements == null) return text;
        for (Map.Entry<String, String> replacement : replacements.entrySet()) {
            text = text.replace(replacement.getKey(), replacement.getValue());
        }
        return text;
    }
}
