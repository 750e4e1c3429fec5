/*
 * A Distribution for CPU utilization that adds a core count, mapped through DataStax mapper
 * annotations to the cpudistribution table with numberofcores as its column.
 */
package de.syvevex.commons.model.results;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;

import java.util.List;

@Entity
@CqlName("cpudistribution")
public class CPUUtilizationDistribution extends Distribution {

	private static final long serialVersionUID = -1980213605881564644L;
	
	@CqlName("numberofcores")
	public int numberOfCores;

	public CPUUtilizationDistribution() {
		super();
	}

	public CPUUtilizationDistribution(String id, String name, Metric metric, List<TimeValue> values) {
		super(id, name, metric, values);
		// A series built from id, name, metric and values is marked as already aggregated.
		aggregated = true;
	}

	public CPUUtilizationDistribution(CPUUtilizationDistribution other) {
		// copy() depends on this: the base state is copied first, then the core count.
		super(other);
		this.numberOfCores = other.numberOfCores;
	}

	@Override
	public Distribution copy() {
		return new CPUUtilizationDistribution(this);
	}

	public int getNumberOfCores() {
		return numberOfCores;
	}

	public void setNumberOfCores(int numberOfCores) {
		this.numberOfCores = numberOfCores;
	}

}
