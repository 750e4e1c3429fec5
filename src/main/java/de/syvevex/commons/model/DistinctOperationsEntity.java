/*
 * Maps rows of the distinct_operations table through the DataStax object mapper annotations, as a
 * mutable bean whose fields are the columns. The primary key is a composite partition key of
 * datascope, datasource id and agent name, with rows in each partition ordered by operation
 * hashcode and then parent operation hashcode.
 */
package de.syvevex.commons.model;

import com.datastax.oss.driver.api.mapper.annotations.ClusteringColumn;
import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.PartitionKey;

import java.util.UUID;

/**
 * Stores operation-hashcodes related to each other in a hierarchy.
 */
@Entity
@CqlName(value = "distinct_operations")
public class DistinctOperationsEntity {
	
	/**
	 * The partition key components 0 to 2 together pick the partition, so a lookup by partition
	 * must bind all three.
	 */
	@PartitionKey(value = 0)
	@CqlName(value = "datascope")
	private UUID datascope;
	
	@PartitionKey(value = 1)
	@CqlName(value = "datasource_id")
	private UUID datasourceId;
	
	@PartitionKey(value = 2)
	@CqlName(value = "agentname")
	private String agentname;
	
	/**
	 * With the next clustering column this makes one row per operation and parent hashcode pair,
	 * so writing the same pair again overwrites that row.
	 */
	@ClusteringColumn(value = 0)
	@CqlName(value = "operationhashcode")
	private int operationHashcode;
	
	@ClusteringColumn(value = 1)
	@CqlName(value = "parentoperationhashcode")
	private int parentOperationHashcode;
	
	/**
	 * A regular column outside the primary key, holding the last value written for its row.
	 */
	@CqlName(value = "operation")
	private OperationIdentifier operation;

	public UUID getDatascope() {
		return datascope;
	}

	public UUID getDatasourceId() {
		return datasourceId;
	}

	public String getAgentname() {
		return agentname;
	}

	public int getOperationHashcode() {
		return operationHashcode;
	}

	public int getParentOperationHashcode() {
		return parentOperationHashcode;
	}

	public OperationIdentifier getOperation() {
		return operation;
	}
	
	public void setDatascope(UUID datascope) {
		this.datascope = datascope;
	}
	
	public void setDatasourceId(UUID datasourceId) {
		this.datasourceId = datasourceId;
	}
	
	public void setAgentname(String agentname) {
		this.agentname = agentname;
	}
	
	public void setOperationHashcode(int operationHashcode) {
		this.operationHashcode = operationHashcode;
	}
	
	public void setParentOperationHashcode(int parentOperationHashcode) {
		this.parentOperationHashcode = parentOperationHashcode;
	}
	
	public void setOperation(OperationIdentifier operation) {
		this.operation = operation;
	}
}
