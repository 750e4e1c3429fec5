/*
 * Holds the mutable state shared by distribution results: an id, a name, the metric, an
 * aggregation flag and the computed statistics, each with a plain getter and setter. Subclasses
 * can reach the fields directly because they are protected. The class is Serializable, so the
 * statistics object travels with it.
 */
package de.syvevex.commons.model.results;

import java.io.Serializable;

/**
 * Common state of all distributions: identity, metric, aggregation flag and statistics.
 */
public abstract class BaseDistribution implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier unreadable by Java deserialization.
	 */
	private static final long serialVersionUID = 2863104959286518270L;

	protected String id;

	protected String name;

	protected Metric metric;

	protected boolean aggregated;

	protected DistributionStatistics statistics;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Metric getMetric() {
		return metric;
	}

	public void setMetric(Metric metric) {
		this.metric = metric;
	}

	public boolean isAggregated() {
		return aggregated;
	}

	public void setAggregated(boolean aggregated) {
		this.aggregated = aggregated;
	}

	public DistributionStatistics getStatistics() {
		return statistics;
	}

	public void setStatistics(DistributionStatistics statistics) {
		this.statistics = statistics;
	}
}
