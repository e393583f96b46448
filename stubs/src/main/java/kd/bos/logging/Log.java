package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's log, over java.util.logging (standard error).
 */
public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) {
        logger.log(Level.INFO, message, args);
    }

    public void error(String message) {
        logger.severe(message);
    }
}
