/*
 * Mutable set base whose final size() returns getSize(); subclasses must implement add and
 * getSize.
 */
package app.util;

import java.util.AbstractSet;
import java.util.Set;

public abstract class AbstractSizedSet extends AbstractSet implements Set, kotlin.jvm.internal.markers.KMutableSet {
    protected AbstractSizedSet() {
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public abstract boolean add(Object element);

    public abstract int getSize();
}
