/*
 * Stand-in for the attendance base module's row helper.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    /**
     * The id that the value at that name gives: a reference's id, a number, or 0.
     */
    public static long getBaseDataId(DynamicObject row, String name) {
        Object value = row.get(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
