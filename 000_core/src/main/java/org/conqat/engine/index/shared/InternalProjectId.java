package org.conqat.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.UUID;

/** The fixed internal id of a project; also names the project's storage system. JSON: a plain string. */
public record InternalProjectId(@JsonValue UUID id) implements IProjectId {

	/** Constructor. */
	@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
	public InternalProjectId {
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
