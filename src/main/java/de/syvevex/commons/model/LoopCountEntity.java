package de.syvevex.commons.model;

import com.datastax.oss.driver.api.mapper.annotations.ClusteringColumn;
import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.PartitionKey;

import java.util.UUID;

/**
 * How often a looped external operation call of a branch ran a given number of times. The key is
 * the branch row's key plus an id, so one branch holds any number of loop counts.
 */
@Entity
@CqlName("loop_count")
public class LoopCountEntity {

	/**
	 * The partition key matches the branch row's, in the same order, so a branch and its loop
	 * counts share a partition.
	 */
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
	@CqlName("shard")
	private long shard;

	/**
	 * The operation, parent, time and descriptor hash codes select the branch, and rows sort in
	 * that order.
	 */
	@ClusteringColumn(0)
	@CqlName("operationhashcode")
	private int operationHashcode;

	@ClusteringColumn(1)
	@CqlName("parentoperationhashcode")
	private int parentOperationHashcode;

	@ClusteringColumn(2)
	@CqlName("timestamp")
	private long timestamp;

	@ClusteringColumn(3)
	@CqlName("behaviordescriptorhashcode")
	private int behaviorDescriptorHashcode;

	/**
	 * The rest of the key is the same for every loop count of one branch, so without a distinct id
	 * per row they would overwrite each other.
	 */
	@ClusteringColumn(4)
	@CqlName("id")
	private UUID id;

	/** Hash code of the looped call, the link back to it when the loops are expanded. */
	@CqlName("loopedexternaloperationcallhash")
	private int loopedExternalOperationCallHash;

	/** Number of consecutive calls in one run of the loop. */
	@CqlName("loopcount")
	private Integer loopcount;

	/** Number of runs that had this loop count. */
	@CqlName("occurrences")
	private Long occurrences;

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

	public int getParentOperationHashcode() {
		return parentOperationHashcode;
	}

	public void setParentOperationHashcode(int parentOperationHashcode) {
		this.parentOperationHashcode = parentOperationHashcode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getBehaviorDescriptorHashcode() {
		return behaviorDescriptorHashcode;
	}

	public void setBehaviorDescriptorHashcode(int behaviorDescriptorHashcode) {
		this.behaviorDescriptorHashcode = behaviorDescriptorHashcode;
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	/**
	 * Primitive, so a row without this column reads as 0.
	 */
	public int getLoopedExternalOperationCallHash() {
		return loopedExternalOperationCallHash;
	}

	public void setLoopedExternalOperationCallHash(int loopedExternalOperationCallHash) {
		this.loopedExternalOperationCallHash = loopedExternalOperationCallHash;
	}

	/**
	 * Boxed, so a row without this column reads as null rather than 0. The same holds for
	 * occurrences.
	 */
	public Integer getLoopcount() {
		return loopcount;
	}

	public void setLoopcount(Integer loopcount) {
		this.loopcount = loopcount;
	}

	public Long getOccurrences() {
		return occurrences;
	}

	public void setOccurrences(Long occurrences) {
		this.occurrences = occurrences;
	}
}
