package com.melnevo.ui.base;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Contains a summary of warnings, such as insufficient memory or an enabled default admin account, that should be shown
 * to the user on pop-up, to help them discover setting/configuration problems.
 */
public record MelnevoGlobalWarnings(@JsonProperty("numberOfWorkers") int numberOfWorkers,
									  @JsonProperty("hasSufficientRam") boolean hasSufficientRam,
									  @JsonProperty("availableMemory") String availableMemory,
									  @JsonProperty("showInMemoryWarning") boolean showInMemoryWarning,
									  @JsonProperty("warnForDefaultAdminEnabled") boolean warnForDefaultAdminEnabled,
									  @JsonProperty("shadowMode") boolean shadowMode,
									  @JsonProperty("showDefaultBackupSettingsWarning") boolean showDefaultBackupSettingsWarning,
									  @JsonProperty("numberOfActiveUsers") int numberOfActiveUsers) {
}
