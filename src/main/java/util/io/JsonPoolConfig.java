/*
 * Sets an integer pool size once, when the class is initialized, from the
 * kotlinx.serialization.json.pool.size system property, and returns it from getPoolSize.
 */
package util.io;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

public abstract class JsonPoolConfig {
    private static final int POOL_SIZE;

    // Falls back to the default size when the property is missing, not a number or unreadable.
    static {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            String property = System.getProperty("kotlinx.serialization.json.pool.size");
            result = property != null ? StringsKt.toIntOrNull(property) : null;
        } catch (Throwable throwable) {
            Result.Companion companion = Result.Companion;
            result = ResultKt.createFailure(throwable);
        }
        // A captured failure maps to null, just like a missing or non-numeric property.
        Integer configured = (Integer) (result instanceof Result.Failure ? null : result);
        // For example, "4096" yields 4096, "-1" is kept as -1, and "abc" yields 2097152.
        POOL_SIZE = configured != null ? configured.intValue() : 2097152;
    }

    public static final int getPoolSize() {
        // The value is fixed at class initialization, so later changes to the property have no
        // effect.
        return POOL_SIZE;
    }
}
