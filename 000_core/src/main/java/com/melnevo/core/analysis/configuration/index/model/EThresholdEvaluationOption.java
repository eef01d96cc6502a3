package com.melnevo.core.analysis.configuration.index.model;

/** How the thresholds of an assessment metric rate it. */
public enum EThresholdEvaluationOption {

	/** The worst threshold that the metric's value violates gives the rating. */
	ASSESSMENT_METRIC_WORST_VIOLATED_THRESHOLD,

	/** The metric is rated red as soon as any of its thresholds is violated. */
	ASSESSMENT_METRIC_RED_IF_ANY_THRESHOLD_VIOLATED
}
