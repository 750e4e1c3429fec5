/*
 * Builds a new SimulationResult that holds, for every metric in this result's distribution map,
 * what aggregateDistributions returns for that metric.
 */
package de.syvevex.commons.model.results;

public class SimulationResult extends AbstractPerformanceEvaluationResult {

	private static final long serialVersionUID = 1046450590545568379L;

	@Override
	public AbstractPerformanceEvaluationResult aggregate() {
		AbstractPerformanceEvaluationResult summary = new SimulationResult();
		for (Metric metric : getDistributionMap().keySet()) {
			summary.addDistributions(metric, this.aggregateDistributions(metric));
		}
		return summary;
	}
}
