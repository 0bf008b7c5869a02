/*
 * Stand-in for the attendance base module's list helpers, handed on to Guava.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

public class Lists {

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayListWithCapacity(int capacity) {
        return com.google.common.collect.Lists.newArrayListWithCapacity(capacity);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int size) {
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(size);
    }
}
