/*
 * Contract pairing lookup by element with an iterator over values.
 */
package app.util;

import java.util.Iterator;

public interface KeyedIterable {
    Object lookup(Object element);
    Iterator valueIterator();
}
