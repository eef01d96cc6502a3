package org.conqat.engine.index.shared;

/** Identifies a merge request by the id of its connector and its number within it. */
public record MergeRequestIdentifier(String connectorId, String mergeRequestNumber) {
}
