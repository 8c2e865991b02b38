/*
 * Declares two queries for document drafts, one for all drafts and one for pending drafts. Both
 * are marked never to return null.
 */
package net.syvodor.snap.process;

import java.util.Collection;

import net.syvodor.snap.process.util.DocumentDraft;

import org.jetbrains.annotations.NotNull;

public interface ProcessingInfo {

  @NotNull
  Collection<DocumentDraft> getDrafts();

  @NotNull
  Collection<DocumentDraft> getPendingDrafts();
}
