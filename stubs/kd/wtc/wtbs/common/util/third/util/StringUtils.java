/*
 * Stand-in for the attendance base module's string helpers, handed on to commons-lang3.
 */
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils {

    public static boolean equalsAny(CharSequence text, CharSequence... candidates) {
        return org.apache.commons.lang3.StringUtils.equalsAny(text, candidates);
    }

    public static boolean isBlank(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isBlank(text);
    }
}
