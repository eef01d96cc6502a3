package org.conqat.engine.index.shared;

import org.checkerframework.checker.nullness.qual.Nullable;

/** A commit given as {@code [branch:](HEAD|timestamp)[pN]}, not yet resolved to a real commit. */
public record UnresolvedCommitDescriptor(@Nullable String branchName, String timestampOrHead, int parentOffset) {
}
