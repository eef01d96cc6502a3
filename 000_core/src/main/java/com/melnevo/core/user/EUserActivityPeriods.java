package com.melnevo.core.user;

/** Periods over which activity is counted. */
public enum EUserActivityPeriods {

	/** The last 30 days. */
	LAST_30DAYS(30),

	/** The last 90 days. */
	LAST_90DAYS(90),

	/** The last 365 days. */
	LAST_365DAYS(365);

	/** The length in days. */
	public final int days;

	EUserActivityPeriods(int days) {
		this.days = days;
	}
}
