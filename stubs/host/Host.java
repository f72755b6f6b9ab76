/*
 * Stand-in of a server: the host. It loads the plug-in that plugin.yml names, enables it, takes typed
 * lines that act as players until "stop" or the end of input, then disables it. A tick passes after each line.
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Host {
    public static PrintStream out = System.out;

    public static void main(String[] args) throws Exception {
        run(new File(args.length > 0 ? args[0] : "."), new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    public static void run(File serverFolder, BufferedReader input, PrintStream output) throws Exception {
        out = output;
        Bukkit.start();
        Map<String, Object> description = new Yaml().load(Host.class.getResourceAsStream("/plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(serverFolder, "plugins/" + name));
        ((Map<?, ?>) description.get("commands")).keySet().forEach(command -> Bukkit.addCommand(new PluginCommand((String) command)));
        plugin.onEnable();
        out.println("[host] " + name + " enabled");
        // A tick passes after each line however long it took, unlike a server, which runs about
        // twenty ticks a second.
        for (String line; (line = input.readLine()) != null && !line.trim().equals("stop"); Bukkit.getScheduler().tick()) {
            try {
                handle(line.trim().split(" +", 3));
            } catch (RuntimeException e) {
                out.println("[host] can't do \"" + line + "\": " + e);
            }
        }
        plugin.onDisable();
        out.println("[host] " + name + " disabled");
    }

    private static void handle(String[] words) {
        if (words[0].equals("join")) {
            Bukkit.join(words[1], words.length > 2 ? Set.of(words[2].split(" +")) : Set.of());
            out.println("[host] " + words[1] + " joined");
        } else if (words[0].equals("wait")) {
            for (int tick = 0; tick < Integer.parseInt(words[1]); tick++) Bukkit.getScheduler().tick();
        } else {
            Player player = Bukkit.getPlayerExact(words[1]);
            if (player == null) throw new IllegalArgumentException(words[1] + " is not online");
            switch (words[0]) {
                case "chat" -> chat(player, words[2]);
                case "click" -> {
                    String[] click = words[2].split(" +");
                    Bukkit.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory().getTopInventory(), player,
                            Integer.parseInt(click[0]), click[1].equals("right")));
                }
                case "quit" -> {
                    Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
                    Bukkit.quit(player);
                    out.println("[host] " + words[1] + " left");
                }
                default -> throw new IllegalArgumentException("unknown line");
            }
        }
    }

    /** A text starting with / runs that command; any other is a chat line, shown unless a handler cancels it. */
    private static void chat(Player player, String text) {
        if (text.startsWith("/")) {
            Bukkit.dispatchCommand(player, text.substring(1));
            return;
        }
        // The event runs on this thread, where a server fires AsyncPlayerChatEvent off the main
        // thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) out.println("<" + player.getName() + "> " + text);
    }
}
