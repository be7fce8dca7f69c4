/*
 * Package-private Map type adding getValue by key and an asMap accessor.
 */
package app.util;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Map;

interface MapAdapter extends Map, KMappedMarker {
    Object getValue(Object key);
    Map asMap();
}
