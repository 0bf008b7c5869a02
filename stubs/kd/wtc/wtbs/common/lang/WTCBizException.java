/*
 * Stand-in for the attendance base module's business exception.
 */
package kd.wtc.wtbs.common.lang;

public class WTCBizException extends RuntimeException {

    public WTCBizException(String message) {
        super(message);
    }
}
