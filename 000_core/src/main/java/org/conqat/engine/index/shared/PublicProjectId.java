package org.conqat.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.regex.Pattern;

/** A project id chosen by the user and shown in URLs; a project may have several. JSON: a plain string. */
public record PublicProjectId(@JsonValue String id) implements IProjectId, Comparable<PublicProjectId> {

	/** Pattern of valid public project ids. */
	public static final Pattern PROJECT_ID_REGEX = Pattern.compile("^[a-zA-Z0-9_.-]+$");

	/** Pattern of the characters that a public project id must not contain. */
	public static final Pattern PROJECT_ID_FORBIDDEN_CHARACTERS_REGEX = Pattern.compile("[^a-zA-Z0-9_.-]");

	/** Constructor; rejects ids that do not match {@link #PROJECT_ID_REGEX}. */
	@JsonCreator(mode = JsonCreator.Mode.DELEGATING)
	public PublicProjectId {
		if (id == null || !PROJECT_ID_REGEX.matcher(id).matches()) {
			throw new IllegalArgumentException("Invalid project id: " + id);
		}
	}

	@Override
	public int compareTo(PublicProjectId other) {
		return id.compareTo(other.id);
	}

	@Override
	public String toString() {
		return id;
	}
}
