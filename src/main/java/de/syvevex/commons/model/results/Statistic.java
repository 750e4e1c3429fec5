package de.syvevex.commons.model.results;

/**
 * The single figures of {@link DistributionStatistics}.
 */
public enum Statistic {
	/**
	 * The same figures as the fields of DistributionStatistics, without its histogram.
	 */
	MEAN, MIN, MAX, MEDIAN, PERCENTILE25, PERCENTILE75, PERCENTILE90, VARIANCE, SKEWNESS, KURTOSIS,
	STANDARD_DEVIATION, GEOMETRIC_MEAN, SUM, N
}
