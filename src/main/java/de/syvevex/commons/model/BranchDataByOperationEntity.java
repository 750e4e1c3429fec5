package de.syvevex.commons.model;

import com.datastax.oss.driver.api.mapper.annotations.ClusteringColumn;
import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.PartitionKey;
import com.datastax.oss.driver.api.mapper.annotations.Transient;

import java.util.Objects;
import java.util.UUID;

/**
 * Table for storing and listing branch data by Operation.
 *
 * The four partition key columns together pick the partition; the four clustering columns order
 * rows inside it and complete the primary key. Columns without the @CqlName-annotation map by
 * their field name.
 */
@Entity
@CqlName("branchdata_by_operation_full")
public class BranchDataByOperationEntity {
    /**
     * Common connection between all describing table entities, should be an UUID.
     */
    @PartitionKey(0)
    private UUID datascope;

    /**
     * Connects the Branch to the Datasource.
     */
    @PartitionKey(1)
    @CqlName("datasource_id")
    private UUID datasourceId;

    /** Name of the agent. */
    @PartitionKey(2)
    private String agentname;

    /** Shard. */
    @PartitionKey(3)
    private long shard;

    /**
     * First clustering column, portion of the unique identifier for a branch overall -> Operation entry point
     */
    @ClusteringColumn(0)
    @CqlName("operationhashcode")
    private int operationHashcode;

    /**
     * Second clustering column, portion of the unique identifier for a branch overall -> Entry Point Operation / StackTrace
     */
    @ClusteringColumn(1)
    @CqlName("parentoperationhashcode")
    private int parentOperationHashcode;

    /**
     * Third clustering column, portion of the unique identifier for a branch overall -> Timestamp
     */
    @ClusteringColumn(2)
    private long timestamp;

    /**
     * Fourth clustering column, portion of the unique identifier for a branch overall -> Behavior hashcode
     */
    @ClusteringColumn(3)
    @CqlName("behaviordescriptorhashcode")
    private int behaviorDescriptorHashcode;

    /**
     * The URL of the external System this operation ultimately calls. Only set on outgoing requests, might be
     * null if a request is only received.
     */
    @CqlName("externalsystemurl")
    private String externalSystemURL;

    /**
     * The serialized list of all calls in this branch.
     */
    @CqlName("serializedbranchcalls")
    private String serializedBranchCalls;

    /**
     * Copies every column one to one, including the non-key URL and serialized calls, so the two
     * entity types can be converted without loss.
     */
    public BranchDataEntity toBranchDataEntity() {
        BranchDataEntity branchDataEntity = new BranchDataEntity();
        branchDataEntity.setDatascope(datascope);
        branchDataEntity.setShard(shard);
        branchDataEntity.setDatasourceId(datasourceId);
        branchDataEntity.setAgentname(agentname);
        branchDataEntity.setTimestamp(timestamp);
        branchDataEntity.setOperationHashcode(operationHashcode);
        branchDataEntity.setParentOperationHashcode(parentOperationHashcode);
        branchDataEntity.setBehaviorDescriptorHashcode(behaviorDescriptorHashcode);
        branchDataEntity.setExternalSystemURL(externalSystemURL);
        branchDataEntity.setSerializedBranchCalls(serializedBranchCalls);

        return branchDataEntity;
    }

    /**
     * Equality covers exactly the eight primary key columns; the external system URL and
     * serialized calls are ignored, so two rows for the same key compare equal even when their
     * payloads differ.
     */
    @Override
    @Transient
    public boolean equals(Object other) {
        // The instanceof check also rejects null before the cast.
        if (!(other instanceof BranchDataByOperationEntity)) {
            return false;
        }
        BranchDataByOperationEntity otherBDE = (BranchDataByOperationEntity) other;
        // The identity test comes first, so an instance equals itself even when its datascope,
        // datasource id or agent name is null; between distinct instances a null in any of these
        // three on the other side makes them unequal.
        return other == this
                || otherBDE.getDatascope() != null && otherBDE.getDatascope().equals(datascope)
                && otherBDE.getShard() == shard
                && otherBDE.getDatasourceId() != null && otherBDE.getDatasourceId().equals(datasourceId)
                && otherBDE.getAgentname() != null && otherBDE.getAgentname().equals(agentname)
                && otherBDE.getTimestamp() == this.getTimestamp()
                && otherBDE.getOperationHashcode() == operationHashcode
                && otherBDE.getParentOperationHashcode() == this.parentOperationHashcode
                && otherBDE.getBehaviorDescriptorHashcode() == this.getBehaviorDescriptorHashcode();
    }

    @Override
    @Transient
    public int hashCode() {
        // Hashes the same eight key columns that equals compares, keeping the two consistent; the
        // primitive values are boxed for Objects.hash.
        return Objects.hash(getDatascope(), getShard(), getDatasourceId(),
                getAgentname(), getTimestamp(), getOperationHashcode(), getParentOperationHashcode(),
                getBehaviorDescriptorHashcode());
    }

    // getters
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
    public int getOperationHashcode() {
        return operationHashcode;
    }
    public int getParentOperationHashcode() {
        return parentOperationHashcode;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public int getBehaviorDescriptorHashcode() {
        return behaviorDescriptorHashcode;
    }
    public String getExternalSystemURL() {
        return externalSystemURL;
    }
    public String getSerializedBranchCalls() {
        return serializedBranchCalls;
    }

    // setters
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
    public void setOperationHashcode(int operationHashcode) {
        this.operationHashcode = operationHashcode;
    }
    public void setParentOperationHashcode(int parentOperationHashcode) {
        this.parentOperationHashcode = parentOperationHashcode;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public void setBehaviorDescriptorHashcode(int behaviorDescriptorHashcode) {
        this.behaviorDescriptorHashcode = behaviorDescriptorHashcode;
    }
    public void setExternalSystemURL(String externalSystemURL) {
        this.externalSystemURL = externalSystemURL;
    }
    public void setSerializedBranchCalls(String serializedBranchCalls) {
        this.serializedBranchCalls = serializedBranchCalls;
    }
}
