package com.melnevo.core.utils;

import java.util.regex.Pattern;

/** Helpers for commits given in requests. */
public class UnresolvedCommitDescriptorUtils {

	/** A commit in a request: {@code [branch:](HEAD|timestamp)[pN]}, e.g. {@code master:1601637680000p1}. */
	public static final Pattern SERVICE_COMMIT_PATTERN = Pattern.compile("^(?:.+:)?(?:HEAD|\\d+)(?:p\\d+)?$");
}
