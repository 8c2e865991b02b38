package net.syvodor.snap.util.log;

/**
 * Hands out the SDK's logger.
 */
public class LoggerProvider {

    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
