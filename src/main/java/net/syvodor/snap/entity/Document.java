package net.syvodor.snap.entity;

/**
 * A document made of pages: its file is named by the document ID and name (see DocumentStoreStrategy).
 */
public class Document {

    private final String id;
    private final String name;
    private boolean processed;

    public Document(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
