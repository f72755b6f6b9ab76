/* /asks: opens the menu of stored questions, with the player's filter, for holders of superasks.view. */
package org.garlefen.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.garlefen.menu.AsksMenu;
import org.garlefen.utils.Interactions;
import org.garlefen.utils.QuestionManager;

public class asks implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players are ignored; true suppresses plugin.yml's usage text.
        if (!(sender instanceof Player player)) return true;
        if (!player.hasPermission("superasks.view")) {
            Interactions.sendMessage(player, "no-permission");
            return true;
        }

        // The questions are read anew from the database at each opening; a null filter, for a
        // player who never set one, keeps them all.
        player.openInventory(new AsksMenu(player, QuestionManager.getQuestions(Interactions.getPlayerFilter(player))).getInventory());
        return true;
    }
}
