/* Stand-in of the server API. */
package org.bukkit;

public enum Material {
    AIR, PAPER, ARROW, BARRIER, HOPPER
}
