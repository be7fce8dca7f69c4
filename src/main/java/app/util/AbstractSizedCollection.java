/*
 * Mutable collection base whose final size() returns getSize(), so subclasses report their size
 * only through getSize.
 */
package app.util;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class AbstractSizedCollection extends AbstractCollection implements Collection, kotlin.jvm.internal.markers.KMutableCollection {
    protected AbstractSizedCollection() {
    }

    @Override
    public final int size() {
        return getSize();
    }

    public abstract int getSize();
}
