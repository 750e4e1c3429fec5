/*
 * Result type whose aggregate builds a new MeasurementResult holding, for each metric in this
 * result's distribution map, the distribution combined by aggregateDistributions.
 */
package de.syvevex.commons.model.results;

public class MeasurementResult extends AbstractPerformanceEvaluationResult {

	private static final long serialVersionUID = -3835169564942704964L;

	@Override
	public AbstractPerformanceEvaluationResult aggregate() {
		AbstractPerformanceEvaluationResult summary = new MeasurementResult();
		for(Metric metric : this.getDistributionMap().keySet()) {
			summary.addDistributions(
				metric, 
				aggregateDistributions(metric));
		}
		return summary;
	}
}
