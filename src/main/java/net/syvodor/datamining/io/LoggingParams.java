/*
 * Carries the -logLevel value that JCommander sets from the command line, or INFO when the flag is
 * absent; the name is not checked here.
 */
package net.syvodor.datamining.io;

import com.beust.jcommander.Parameter;

/**
 * The logging option of the command-line tools.
 */
public class LoggingParams {

    @Parameter(names = "-logLevel",
            description = "The java.util.logging level of the console output, e.g. SEVERE, WARNING, INFO, FINE.")
    private String logLevel = "INFO";

    public String getLogLevel() {
        return logLevel;
    }
}
