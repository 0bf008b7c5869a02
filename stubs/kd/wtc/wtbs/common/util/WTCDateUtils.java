/*
 * Stand-in for the attendance base module's date helper.
 */
package kd.wtc.wtbs.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class WTCDateUtils {

    public static LocalDateTime toLocalDateTime(Date date) {
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
    }
}
