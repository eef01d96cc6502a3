package com.melnevo.core.option;

/** Who an option belongs to. */
public enum EOptionType {

	/** An option per user. */
	USER,

	/** An option of the server, set by the administrator. */
	SERVER,

	/** An option per project. */
	PROJECT
}
