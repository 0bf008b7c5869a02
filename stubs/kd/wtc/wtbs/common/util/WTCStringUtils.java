/*
 * Stand-in for the attendance base module's string helper.
 */
package kd.wtc.wtbs.common.util;

import java.util.List;

public class WTCStringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String joinStr(String[] texts) {
        return String.join("", texts);
    }

    public static String join(List<String> texts, String separator) {
        return String.join(separator, texts);
    }
}
