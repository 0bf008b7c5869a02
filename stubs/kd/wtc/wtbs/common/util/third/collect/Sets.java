/*
 * Stand-in for the attendance base module's set helpers, handed on to Guava.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

public class Sets {

    public static <E> HashSet<E> newHashSetWithExpectedSize(int size) {
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(size);
    }
}
