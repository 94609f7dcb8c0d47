/*
 * Thin wrapper over a java.util.logging logger: debug maps to FINE, info to INFO, warn to WARNING
 * and error to SEVERE, and every level goes through one private method that joins the parts and
 * logs them.
 */
package com.ge.ams.common.service;

import java.util.logging.Level;

/**
 * Writes to java.util.logging; the message parts are concatenated.
 */
public class Logger {

    private final java.util.logging.Logger delegate;

    /**
     * Package-private, so instances come from LoggerFactory.
     */
    Logger(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }

    public void debug(Object... parts) {
        log(Level.FINE, null, parts);
    }

    public void debug(Throwable t, Object... parts) {
        log(Level.FINE, t, parts);
    }

    public void info(Object... parts) {
        log(Level.INFO, null, parts);
    }

    public void info(Throwable t, Object... parts) {
        log(Level.INFO, t, parts);
    }

    public void warn(Throwable t, Object... parts) {
        log(Level.WARNING, t, parts);
    }

    public void error(Throwable t, Object... parts) {
        log(Level.SEVERE, t, parts);
    }

    private void log(Level level, Throwable t, Object[] parts) {
        // Returns early so the parts are not concatenated for a disabled level.
        if (!delegate.isLoggable(level)) {
            return;
        }
        StringBuilder message = new StringBuilder();
        // Parts are appended as they are, with no separator: ("a", 1, null) gives "a1null".
        for (Object part : parts) {
            message.append(part);
        }
        delegate.logp(level, delegate.getName(), null, message.toString(), t);
    }
}
