/*
 * Builds the items of the questions menu from the items section of config.yml: one item per stored
 * question, carrying its id under "askId", and the menu's buttons.
 */
package org.garlefen.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.garlefen.Superasks;

public class QuestionManager {
    /** The stored questions, oldest first; a filter keeps those whose asker or text holds it, ignoring case. */
    public static List<ItemStack> getQuestions(String filter) {
        List<ItemStack> items = new ArrayList<>();
        String wanted = filter == null ? "" : filter.toLowerCase();
        String sql = "SELECT id, player_name, question FROM asks ORDER BY timestamp, id";

        try (Connection connection = DatabaseUtil.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql);
             ResultSet result = statement.executeQuery()) {
            while (result.next()) {
                int id = result.getInt("id");
                String asker = result.getString("player_name");
                String question = result.getString("question");
                if (!asker.toLowerCase().contains(wanted) && !question.toLowerCase().contains(wanted)) continue;

                Map<String, String> replacements = Map.of("%id%", String.valueOf(id), "%asker%", asker, "%question%", question);
                ItemStack item = buildNavigationButton("question", replacements, replacements);
                ItemMeta meta = item.getItemMeta();
                meta.getPersistentDataContainer().set(new NamespacedKey(Superasks.plugin, "askId"), PersistentDataType.INTEGER, id);
                item.setItemMeta(meta);
                items.add(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return items;
    }

    /** The item under items.KEY in config.yml, with the placeholders of each map, if any, replaced. */
    public static ItemStack buildNavigationButton(String key, Map<String, String> nameReplacements, Map<String, String> loreReplacements) {
        String path = "items." + key + ".";
        ItemStack item = new ItemStack(Material.valueOf(Interactions.CONFIG.getString(path + "material", "PAPER")));
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Interactions.replacePlaceholders(Interactions.CONFIG.getString(path + "name", key), nameReplacements));
        List<String> lore = Interactions.CONFIG.getStringList(path + "lore");
        lore.replaceAll(line -> Interactions.replacePlaceholders(line, loreReplacements));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
