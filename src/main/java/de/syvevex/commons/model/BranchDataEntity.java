/*
 * Maps one row of the Cassandra table "branchdata" through the DataStax object mapper. Four
 * partition key columns (datascope, datasource id, agent name, shard) and four clustering columns
 * (timestamp and three hash codes) identify the row, and the operation identifiers, external
 * system URL and serialized branch calls are stored as regular columns. Loop counts and resource
 * demand vectors are transient, so the mapper neither reads nor writes them. equals and hashCode
 * use exactly the eight key columns, and addLoopCounts stamps that same key onto each attached
 * loop count, so the key fields must be set before it is called.
 */
package de.syvevex.commons.model;

import com.datastax.oss.driver.api.mapper.annotations.ClusteringColumn;
import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.PartitionKey;
import com.datastax.oss.driver.api.mapper.annotations.Transient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

@Entity
@CqlName("branchdata")
public class BranchDataEntity {

    /**
     * Partition key positions 0 to 3 form one composite key, so a query has to supply all four
     * values to address a single partition.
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
     * Clustering positions 0 to 3 order rows inside a partition: first by timestamp, then by the
     * three hash codes, which also tell apart rows that share a timestamp.
     */
    @ClusteringColumn(0)
    @CqlName("timestamp")
    private long timestamp;

    @ClusteringColumn(1)
    @CqlName("operationhashcode")
    private int operationHashcode;

    @ClusteringColumn(2)
    @CqlName("parentoperationhashcode")
    private int parentOperationHashcode;

    @ClusteringColumn(3)
    @CqlName("behaviordescriptorhashcode")
    private int behaviorDescriptorHashcode;

    /**
     * normal column fields
     */
    @CqlName("operation")
    private OperationIdentifier operation;

    @CqlName("parentoperation")
    private OperationIdentifier parentOperation;

    @CqlName("externalsystemurl")
    private String externalSystemURL;

    /**
     * Branch calls are persisted only as one opaque string; this entity does not parse it.
     */
    @CqlName("serializedbranchcalls")
    private String serializedBranchCalls;

    /**
     * native loop representation
     */
    @Transient
    private List<LoopCountEntity> loops;

    /**
     * native ResourceDemandVector representation
     */
    @Transient
    private List<ResourceDemandVectorEntity> resourceDemands;

    /**
     * Compares only the eight primary key fields and ignores the regular and transient columns. A
     * null argument fails the instanceof test and yields false. The null checks are made on the
     * other object, so two distinct instances whose datascope, datasource id or agent name is null
     * are never equal; only the identity check at the start can still return true for them.
     */
    @Override
    @Transient
    public boolean equals(Object other) {
        if (!(other instanceof BranchDataEntity)) {
            return false;
        }
        BranchDataEntity otherBDE = (BranchDataEntity) other;
        return (other == this)
            || (otherBDE.getDatascope() != null && otherBDE.getDatascope().equals(this.datascope)
                && otherBDE.getShard() == this.shard
                && otherBDE.getDatasourceId() != null && otherBDE.getDatasourceId().equals(this.datasourceId)
                && otherBDE.getAgentname() != null && otherBDE.getAgentname().equals(this.agentname)
                && otherBDE.getTimestamp() == this.getTimestamp()
                && otherBDE.getOperationHashcode() == this.operationHashcode
                && otherBDE.getParentOperationHashcode() == this.parentOperationHashcode
                && otherBDE.getBehaviorDescriptorHashcode() == this.getBehaviorDescriptorHashcode());
    }

    @Override
    @Transient
    public int hashCode() {
        // Hashes the same eight key fields that equals compares, so entities that are equal also
        // hash alike; Objects.hash accepts null fields.
        return Objects.hash(getDatascope(), getShard(), getDatasourceId(), getAgentname(), getTimestamp(),
            getOperationHashcode(), getParentOperationHashcode(), getBehaviorDescriptorHashcode());
    }

    /**
     * A null or empty argument returns at once and leaves loops as it was, possibly null.
     * Otherwise each loop count is changed in place: it receives this entity's current key values
     * and a fresh random id, replacing any id it had. Key fields set later do not reach loop
     * counts that were already added. Passing the same objects twice appends them twice, each time
     * with a new id.
     */
    @Transient
    public void addLoopCounts(List<LoopCountEntity> loopCounts) {
        if (loopCounts == null || loopCounts.isEmpty()) {
            return;
        }
        if (loops == null) {
            loops = new ArrayList<>();
        }
        for (LoopCountEntity loopCount : loopCounts) {
            loopCount.setDatascope(datascope);
            loopCount.setDatasourceId(datasourceId);
            loopCount.setAgentname(agentname);
            loopCount.setShard(shard);
            loopCount.setOperationHashcode(operationHashcode);
            loopCount.setParentOperationHashcode(parentOperationHashcode);
            loopCount.setTimestamp(timestamp);
            loopCount.setBehaviorDescriptorHashcode(behaviorDescriptorHashcode);
            // always generate new id
            loopCount.setId(UUID.randomUUID());
            // Appends to any existing list instead of replacing it.
            loops.add(loopCount);
        }
    }

    public UUID getDatascope() {
        return datascope;
    }

    public UUID getDatasourceId() {
        return datasourceId;
    }

    public String getAgentname() {
        return agentname;
    }

    public long getShard() {
        return shard;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getOperationHashcode() {
        return operationHashcode;
    }

    public int getParentOperationHashcode() {
        return parentOperationHashcode;
    }

    public int getBehaviorDescriptorHashcode() {
        return behaviorDescriptorHashcode;
    }

    public OperationIdentifier getOperation() {
        return operation;
    }

    public OperationIdentifier getParentOperation() {
        return parentOperation;
    }

    public String getExternalSystemURL() {
        return externalSystemURL;
    }

    public String getSerializedBranchCalls() {
        return serializedBranchCalls;
    }

    /**
     * Returns the live list, or null if neither addLoopCounts nor setLoops has supplied one.
     */
    public List<LoopCountEntity> getLoops() {
        return loops;
    }

    public List<ResourceDemandVectorEntity> getResourceDemands() {
        return resourceDemands;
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

    public void setShard(long shard) {
        this.shard = shard;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOperationHashcode(int operationHashcode) {
        this.operationHashcode = operationHashcode;
    }

    public void setParentOperationHashcode(int parentOperationHashcode) {
        this.parentOperationHashcode = parentOperationHashcode;
    }

    public void setBehaviorDescriptorHashcode(int behaviorDescriptorHashcode) {
        this.behaviorDescriptorHashcode = behaviorDescriptorHashcode;
    }

    public void setOperation(OperationIdentifier operation) {
        this.operation = operation;
    }

    public void setParentOperation(OperationIdentifier parentOperation) {
        this.parentOperation = parentOperation;
    }

    public void setExternalSystemURL(String externalSystemURL) {
        this.externalSystemURL = externalSystemURL;
    }

    public void setSerializedBranchCalls(String serializedBranchCalls) {
        this.serializedBranchCalls = serializedBranchCalls;
    }

    /**
     * Unlike addLoopCounts, stores the list as given, without copying key fields or assigning ids.
     */
    public void setLoops(List<LoopCountEntity> loops) {
        this.loops = loops;
    }

    public void setResourceDemands(List<ResourceDemandVectorEntity> resourceDemands) {
        this.resourceDemands = resourceDemands;
    }

}
