/*
 * Maps a row of operation_by_shards, an index of the shards in which one operation of an agent has
 * data. The partition key ends with the operation hash code, and the shard is the only clustering
 * column, so one partition read lists every shard of that operation.
 */
package de.syvevex.commons.model;

import com.datastax.oss.driver.api.mapper.annotations.ClusteringColumn;
import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.PartitionKey;

import java.util.UUID;

/**
 * The shards in which an operation of an agent has data, one row per shard.
 */
@Entity
@CqlName("operation_by_shards")
public class OperationByShardsEntity {

	@PartitionKey(0)
	@CqlName("datascope")
	private UUID datascope;

	@PartitionKey(1)
	@CqlName("datasource_id")
	private UUID datasourceId;

	@PartitionKey(2)
	@CqlName("agentname")
	private String agentname;

	@PartitionKey(3)
	@CqlName("operationhashcode")
	private int operationHashcode;

	/**
	 * With no other columns, storing a shard already listed rewrites the same row, so each shard
	 * appears once per operation.
	 */
	@ClusteringColumn(0)
	@CqlName("shard")
	private long shard;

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

	public int getOperationHashcode() {
		return operationHashcode;
	}

	public void setOperationHashcode(int operationHashcode) {
		this.operationHashcode = operationHashcode;
	}

	public long getShard() {
		return shard;
	}

	public void setShard(long shard) {
		this.shard = shard;
	}
}
