/*
 * Stand-in for the host platform's log, handed on to SLF4J.
 */
package kd.bos.logging;

import org.slf4j.Logger;

/**
 * Only the debug and info levels are offered here.
 */
public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public void debug(String format, Object... args) {
        logger.debug(format, args);
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }
}
