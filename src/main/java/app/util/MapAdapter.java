package app.util;

import Sc.a_2;

import java.util.Map;

/**
 * A Map that also offers getValue and a plain Map view through asMap.
 */
interface MapAdapter extends Map, a_2 {
    Object getValue(Object key);
    Map asMap();
}
