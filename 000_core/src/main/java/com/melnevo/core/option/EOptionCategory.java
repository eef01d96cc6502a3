package com.melnevo.core.option;

/** The category of an option in the settings UI. */
public enum EOptionCategory {

	/** Options without a more specific category. */
	OTHER
}
