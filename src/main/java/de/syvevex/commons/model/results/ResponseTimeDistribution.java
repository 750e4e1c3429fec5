/*
 * Distribution subtype mapped to the "rtdistribution" table; it adds no state of its own, and copy
 * calls the copy constructor so copies keep this concrete type.
 */
package de.syvevex.commons.model.results;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;

import java.util.List;

@Entity
@CqlName("rtdistribution")
public class ResponseTimeDistribution extends Distribution {

	private static final long serialVersionUID = -6716710548395459358L;

	/**
	 * The object mapper needs this no-argument constructor to create instances when reading rows.
	 */
	public ResponseTimeDistribution() {
	}

	public ResponseTimeDistribution(String id, String name, Metric metric, List<TimeValue> values) {
		super(id, name, metric, values);
	}

	public ResponseTimeDistribution(ResponseTimeDistribution other) {
		super(other);
	}

	@Override
	public Distribution copy() {
		return new ResponseTimeDistribution(this);
	}
}
