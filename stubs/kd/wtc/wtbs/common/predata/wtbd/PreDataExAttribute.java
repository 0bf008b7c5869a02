/*
 * Stand-in for the attendance base module's preset exception attributes: their fixed ids.
 */
package kd.wtc.wtbs.common.predata.wtbd;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PreDataExAttribute {

    public static final Set<Long> EX_ID_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            1010L, 1020L, 1030L, 1040L)));
}
