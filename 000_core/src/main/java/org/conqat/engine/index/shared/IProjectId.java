package org.conqat.engine.index.shared;

/** Identifies a project, either by one of its public ids or by its internal id. */
public sealed interface IProjectId permits PublicProjectId, InternalProjectId {
}
