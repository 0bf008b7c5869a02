/*
 * Stand-in for the attendance base module's map helpers, handed on to Guava.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashMap;

public class Maps {

    public static <K, V> HashMap<K, V> newHashMapWithExpectedSize(int size) {
        return com.google.common.collect.Maps.newHashMapWithExpectedSize(size);
    }
}
