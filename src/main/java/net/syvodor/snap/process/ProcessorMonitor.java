package net.syvodor.snap.process;

import java.io.IOException;

/**
 * Callback that receives a target after it has been processed; implementations may throw
 * IOException.
 */
public interface ProcessorMonitor<T> {

  void onProcessed(T target) throws IOException;
}
