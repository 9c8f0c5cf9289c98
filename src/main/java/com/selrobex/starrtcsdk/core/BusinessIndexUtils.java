package com.selrobex.starrtcsdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each business key (a peer's user id, "preview", "loopback" ...) a small stream index. A
 * key keeps its index until removeIndex; a freed index is handed out again.
 */
public class BusinessIndexUtils {

    private static final Map<String, Integer> indexes = new HashMap<>();

    /**
     * The key's index; a new key gets the smallest index (from 1) that no key holds.
     */
    public static synchronized int getIndex(String key) {
        Integer index = indexes.get(key);
        if (index == null) {
            int candidate = 1;
            while (indexes.containsValue(candidate)) {
                candidate++;
            }
            index = candidate;
            indexes.put(key, index);
        }
        return index;
    }

    public static synchronized void removeIndex(String key) {
        indexes.remove(key);
    }
}
