/*
 * Maps a distribution to the "diskdistribution" table, adding disk read and write rates to the
 * inherited fields, and copies keep both the subclass type and the rates.
 */
package de.syvevex.commons.model.results;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;

import java.util.List;

@Entity
@CqlName("diskdistribution")
public class DiskUtilizationDistribution extends Distribution {

	private static final long serialVersionUID = 4625336823526930174L;

	@CqlName("disk_read_rate")
	public long diskReadRate;

	@CqlName("disk_write_rate")
	public long diskWriteRate;

	public DiskUtilizationDistribution() {
		super();
	}

	public DiskUtilizationDistribution(String id, String name, Metric metric,
			List<TimeValue> values) {
		super(id, name, metric, values);
		// The list constructor in the superclass sets aggregated to false, so this override makes
		// getAggregatedValues return the values unchanged.
		aggregated = true;
	}

	public DiskUtilizationDistribution(DiskUtilizationDistribution distribution) {
		super(distribution);
		// The superclass copy constructor does not know these rates, so they are copied here.
		this.diskReadRate = distribution.diskReadRate;
		this.diskWriteRate = distribution.diskWriteRate;
	}

	@Override
	public Distribution copy() {
		return new DiskUtilizationDistribution(this);
	}
}
