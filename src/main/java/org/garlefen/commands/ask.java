/* /ask QUESTION: stores the question with its asker's name and the time, for staff to answer in /asks. */
package org.garlefen.commands;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.garlefen.utils.DatabaseUtil;
import org.garlefen.utils.Interactions;

public class ask implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-players are ignored, and returning true keeps Bukkit from sending plugin.yml's usage
        // text.
        if (!(sender instanceof Player player)) return true;
        if (args.length == 0) {
            Interactions.sendMessage(player, "ask-usage");
            return true;
        }

        String question = String.join(" ", args);
        // The id fills itself in; the millisecond time is what the menu sorts on, oldest first.
        DatabaseUtil.executeUpdate("INSERT INTO asks (player_name, question, timestamp) VALUES (?, ?, ?)",
                player.getName(), question, System.currentTimeMillis());
        Interactions.sendChangingMessage(player, "ask-sent", Map.of("%question%", question));
        return true;
    }
}
