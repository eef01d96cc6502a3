package org.conqat.engine.index.shared;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Basic information about a project. */
public class ProjectInfo {

	@JsonProperty("internalId")
	private final InternalProjectId internalId;

	@JsonProperty("externalStorageProjectMappingId")
	private final @Nullable String externalStorageProjectMappingId;

	@JsonProperty("name")
	private final String name;

	@JsonProperty("publicIds")
	private final Set<PublicProjectId> publicIds;

	@JsonProperty("parentProjectId")
	private final @Nullable InternalProjectId parentProjectId;

	@JsonProperty("description")
	private final @Nullable String description;

	@JsonProperty("creationTimestamp")
	private final long creationTimestamp;

	@JsonProperty("preselectedUIBranch")
	private final @Nullable String preselectedUIBranch;

	/** Constructor. */
	@JsonCreator
	public ProjectInfo(@JsonProperty("internalId") InternalProjectId internalId,
			@JsonProperty("externalStorageProjectMappingId") @Nullable String externalStorageProjectMappingId,
			@JsonProperty("name") String name, @JsonProperty("publicIds") Set<PublicProjectId> publicIds,
			@JsonProperty("parentProjectId") @Nullable InternalProjectId parentProjectId,
			@JsonProperty("description") @Nullable String description,
			@JsonProperty("creationTimestamp") long creationTimestamp,
			@JsonProperty("preselectedUIBranch") @Nullable String preselectedUIBranch) {
		this.internalId = internalId;
		this.externalStorageProjectMappingId = externalStorageProjectMappingId;
		this.name = name;
		this.publicIds = Set.copyOf(publicIds);
		this.parentProjectId = parentProjectId;
		this.description = description;
		this.creationTimestamp = creationTimestamp;
		this.preselectedUIBranch = preselectedUIBranch;
	}

	/** Returns the internal id. */
	public InternalProjectId getInternalId() {
		return internalId;
	}

	/** Returns the id of the project's mapping in an external storage, if any. */
	public @Nullable String getExternalStorageProjectMappingId() {
		return externalStorageProjectMappingId;
	}

	/** Returns the display name. */
	public String getName() {
		return name;
	}

	/** Returns the public ids. */
	public Set<PublicProjectId> getPublicIds() {
		return publicIds;
	}

	/** Returns the parent project, if any. */
	public Optional<IProjectId> getParentProjectId() {
		return Optional.ofNullable(parentProjectId);
	}

	/** Returns the description, if any. */
	public @Nullable String getDescription() {
		return description;
	}

	/** Returns the creation time in milliseconds since 1970. */
	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	/** Returns the branch preselected in the UI, if any. */
	public @Nullable String getPreselectedUIBranch() {
		return preselectedUIBranch;
	}
}
