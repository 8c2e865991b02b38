package net.syvodor.snap.entity;

/**
 * The kind of a document, as a DocumentClassifier finds it.
 */
public enum DocumentType {
    UNKNOWN
}
