package com.melnevo.service.license;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;

/** Holds the licence information shown in the UI. */
public class LicenseInfoService {

	/** The licence, where it was read from, and the errors found reading it. */
	public record LicenseInfo(@JsonProperty("license") @Nullable String license,
			@JsonProperty("location") @Nullable String location, @JsonProperty("errors") List<String> errors) {
	}
}
