/*
 * Holds one numeric value together with the statistic it measures and the distribution it was
 * computed from; only the constructor sets the fields.
 */
package de.syvevex.commons.model.results;

public class StatisticValue {
	private Distribution distribution;
	private Statistic statistic;
	private double value;

	public StatisticValue(Distribution distribution, Statistic statistic, double value) {
		this.distribution = distribution;
		this.statistic = statistic;
		this.value = value;
	}

	public Distribution getDistribution() {
		return distribution;
	}

	public Statistic getStatistic() {
		return statistic;
	}

	public double getValue() {
		return value;
	}
}
