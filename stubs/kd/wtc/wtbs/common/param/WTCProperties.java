/*
 * Stand-in for the attendance base module's settings: read from system properties.
 */
package kd.wtc.wtbs.common.param;

public class WTCProperties {

    public Long getLong(String key, Long defaultValue) {
        return Long.getLong(key, defaultValue);
    }
}
