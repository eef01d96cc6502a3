package com.melnevo.index.user;

import java.util.stream.Stream;

/** The sizes in which avatar images are stored. */
public enum EAvatarSize {

	/** The uploaded image, not scaled down. */
	ORIGINAL(0),

	/** Small thumbnail. */
	SMALL(32),

	/** Medium thumbnail. */
	MEDIUM(64),

	/** Large thumbnail. */
	LARGE(128);

	/** The largest thumbnail size in pixels; smaller uploads are scaled up to it. */
	public static final int MAX_SIZE = Stream.of(values()).mapToInt(EAvatarSize::getSize).max().orElseThrow();

	private final int size;

	EAvatarSize(int size) {
		this.size = size;
	}

	/** Returns whether this is a scaled-down thumbnail. */
	public boolean isThumbnail() {
		return this != ORIGINAL;
	}

	/** Returns the thumbnail's edge length in pixels (0 for {@link #ORIGINAL}). */
	public int getSize() {
		return size;
	}
}
