package net.syvodor.snap.process;

import net.syvodor.snap.entity.Document;

public class DocumentProcessingMonitor implements ProcessorMonitor<Document> {

  @Override
  public void onProcessed(Document document) {
    document.setProcessed(true);
  }
}
