package net.syvodor.snap.process.compose;

/**
 * Hands out the composer that writes a document draft into its document file.
 */
public interface ComposerFactory {

  SimpleComposer newComposer();
}
