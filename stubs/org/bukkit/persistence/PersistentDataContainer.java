/* Stand-in of the server API. */
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        values.put(key, value);
    }

    public <Z> Z get(NamespacedKey key, PersistentDataType<Z> type) {
        Object value = values.get(key);
        // Another type gives null here, where Bukkit throws.
        return type.type().isInstance(value) ? type.type().cast(value) : null;
    }

    public boolean has(NamespacedKey key, PersistentDataType<?> type) {
        return get(key, type) != null;
    }
}
