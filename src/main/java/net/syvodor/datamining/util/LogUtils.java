package net.syvodor.datamining.util;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * java.util.logging set-up for the command-line tools.
 */
public final class LogUtils {

    private LogUtils() {}

    /**
     * Replaces the root logger's handlers by one console handler, root and handler at the given
     * level (a java.util.logging level name such as "INFO" or "FINE").
     */
    public static void initConsoleLogging(String level) {
        final Level logLevel = Level.parse(level);
        final Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        final ConsoleHandler consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(logLevel);
        root.addHandler(consoleHandler);
        root.setLevel(logLevel);
    }
}
