/* Stand-in of the server API. */
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public class Server {
    public PluginManager getPluginManager() {
        return Bukkit.getPluginManager();
    }
}
