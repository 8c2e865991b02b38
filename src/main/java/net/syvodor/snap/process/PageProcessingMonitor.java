package net.syvodor.snap.process;

import net.syvodor.snap.entity.Page;

/**
 * Each page handed to onProcessed is marked processed; nothing is ever reset to false here.
 */
public class PageProcessingMonitor implements ProcessorMonitor<Page> {

  @Override
  public void onProcessed(Page page) {
    page.setProcessed(true);
  }
}
