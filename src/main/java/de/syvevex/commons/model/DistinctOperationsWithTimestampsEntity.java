/*
 * Maps one row of distinct_operations_with_timestamps through the DataStax object mapper, and the
 * row holds only key columns. The four partition key parts put all rows of one datascope,
 * datasource, agent and shard in one partition. The two clustering columns order those rows by
 * operation hash code, then by timestamp. With no other columns, writing the same operation and
 * time twice leaves a single row.
 */
package de.syvevex.commons.model;

import com.datastax.oss.driver.api.mapper.annotations.ClusteringColumn;
import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.PartitionKey;

import java.util.UUID;

/**
 * The operations of an agent seen in a shard, one row per operation and time.
 */
@Entity
@CqlName("distinct_operations_with_timestamps")
public class DistinctOperationsWithTimestampsEntity {

	@PartitionKey(0)
	@CqlName("datascope")
	private UUID datascope;

	@PartitionKey(1)
	@CqlName("datasource_id")
	private UUID datasourceId;

	@PartitionKey(2)
	@CqlName("agentname")
	private String agentname;

	/**
	 * A read of one partition must name the shard as well as the three parts before it.
	 */
	@PartitionKey(3)
	@CqlName("shard")
	private long shard;

	@ClusteringColumn(0)
	@CqlName("operationhashcode")
	private int operationHashcode;

	/**
	 * This is the second clustering column, so a timestamp range can be read only with the
	 * operation hash code fixed.
	 */
	@ClusteringColumn(1)
	@CqlName("timestamp")
	private long timestamp;

	public UUID getDatascope() {
		return datascope;
	}

	public void setDatascope(UUID datascope) {
		this.datascope = datascope;
	}

	public UUID getDatasourceId() {
		return datasourceId;
	}

	public void setDatasourceId(UUID datasourceId) {
		this.datasourceId = datasourceId;
	}

	public String getAgentname() {
		return agentname;
	}

	public void setAgentname(String agentname) {
		this.agentname = agentname;
	}

	public long getShard() {
		return shard;
	}

	public void setShard(long shard) {
		this.shard = shard;
	}

	public int getOperationHashcode() {
		return operationHashcode;
	}

	public void setOperationHashcode(int operationHashcode) {
		this.operationHashcode = operationHashcode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
