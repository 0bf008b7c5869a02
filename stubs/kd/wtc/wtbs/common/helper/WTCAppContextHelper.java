/*
 * Stand-in for the attendance base module's bean lookup: creates the bean of that class.
 */
package kd.wtc.wtbs.common.helper;

public class WTCAppContextHelper {

    public static <T> T getBean(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no bean " + type.getName(), e);
        }
    }
}
