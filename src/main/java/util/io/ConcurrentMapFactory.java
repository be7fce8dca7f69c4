/*
 * Builds a ConcurrentHashMap presized to initialCapacity and returns it as a plain Map.
 */
package util.io;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentMapFactory {
    public static final Map newConcurrentMap(int initialCapacity) {
        // A negative initialCapacity makes ConcurrentHashMap throw IllegalArgumentException.
        return new ConcurrentHashMap<>(initialCapacity);
    }
}
