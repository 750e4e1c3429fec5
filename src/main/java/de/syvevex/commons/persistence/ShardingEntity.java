/*
 * Maps one row of the sharding table. The keyspace is the partition key; within it, rows are
 * ordered by table name and then by the start time from which the interval applies. Example saves
 * one such row, with since 0 and an interval of 3,600,000 ms, and then passes every row of the
 * keyspace to Sharding.init.
 */
package de.syvevex.commons.persistence;

import com.datastax.oss.driver.api.mapper.annotations.ClusteringColumn;
import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.PartitionKey;

/**
 * One sharding configuration: from since on, the rows of keyspace_name.table_name are split into
 * partitions of millisecond_interval milliseconds.
 */
@Entity
@CqlName("sharding")
public class ShardingEntity {

	@PartitionKey
	private String keyspaceName;

	@ClusteringColumn(0)
	private String tableName;

	@ClusteringColumn(1)
	private long since;

	/**
	 * Stored as an int, so the longest interval is 2,147,483,647 ms, roughly 24.8 days.
	 */
	private int millisecondInterval;

	public String getKeyspaceName() {
		return keyspaceName;
	}

	public void setKeyspaceName(String keyspaceName) {
		this.keyspaceName = keyspaceName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public long getSince() {
		return since;
	}

	public void setSince(long since) {
		this.since = since;
	}

	public int getMillisecondInterval() {
		return millisecondInterval;
	}

	public void setMillisecondInterval(int millisecondInterval) {
		this.millisecondInterval = millisecondInterval;
	}
}
