/* Stand-in of the server API. */
package org.bukkit.persistence;

public interface PersistentDataType<Z> {
    PersistentDataType<String> STRING = () -> String.class;
    PersistentDataType<Integer> INTEGER = () -> Integer.class;

    Class<Z> type();
}
