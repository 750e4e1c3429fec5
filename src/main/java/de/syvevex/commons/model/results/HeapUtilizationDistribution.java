/*
 * Heap-utilization distribution stored in the "heapdistribution" table: it adds a long capacity to
 * the inherited Distribution state, and both the copy constructor and copy() carry that value
 * over.
 */
package de.syvevex.commons.model.results;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;

import java.util.List;

@Entity
@CqlName("heapdistribution")
public class HeapUtilizationDistribution extends Distribution {

	private static final long serialVersionUID = -7967379541492829229L;

	private long capacity;

	public HeapUtilizationDistribution() {
		super();
	}

	/**
	 * Leaves capacity at 0; callers set it separately.
	 */
	public HeapUtilizationDistribution(String id, String name, Metric metric, List<TimeValue> values) {
		super(id, name, metric, values);
	}

	public HeapUtilizationDistribution(HeapUtilizationDistribution other) {
		super(other);
		this.capacity = other.capacity;
	}

	@Override
	public Distribution copy() {
		return new HeapUtilizationDistribution(this);
	}

	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

}
