/*
 * Null-object ProcessingInfo: both queries return an immutable empty list, which keeps the
 * @NotNull contract when no drafts are present.
 */
package net.syvodor.snap.process;

import java.util.Collection;
import java.util.Collections;

import net.syvodor.snap.process.util.DocumentDraft;

import org.jetbrains.annotations.NotNull;

public class EmptyProcessingInfo implements ProcessingInfo {

  @Override
  @NotNull
  public Collection<DocumentDraft> getDrafts() {
    return Collections.emptyList();
  }

  @Override
  @NotNull
  public Collection<DocumentDraft> getPendingDrafts() {
    return Collections.emptyList();
  }
}
