/*
 * Holds the measured demands of one invocation as a row of resource_demand_vector, mapped by the
 * DataStax object mapper. Rows of one datascope, datasource, agent and shard share a partition.
 * Within it they are ordered by operation hash code, parent operation hash code, timestamp,
 * descriptor hash code and id. PerformanceMetrics builds one of these per invocation and fills
 * only the timestamp, response time, CPU demand and allocated heap bytes. The class is
 * Serializable so that it travels inside PerformanceMetrics.
 */
package de.syvevex.commons.model;

import com.datastax.oss.driver.api.mapper.annotations.ClusteringColumn;
import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.PartitionKey;

import java.io.Serializable;
import java.util.UUID;

/**
 * The measured demands of one invocation of a branch. The key is the branch row's key plus an id,
 * and the timestamp is the invocation's own time, so the demands of a branch are read by time range.
 */
@Entity
@CqlName("resource_demand_vector")
public class ResourceDemandVectorEntity implements Serializable {

	/**
	 * Kept fixed so that Java serialization accepts forms written before a field was added or
	 * removed; fields missing from the stream take their default value.
	 */
	private static final long serialVersionUID = 6052766532462745826L;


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
	 * This is the last partition key part, so a read must name it together with the three before
	 * it.
	 */
	@PartitionKey(3)
	@CqlName("shard")
	private long shard;

	@ClusteringColumn(0)
	@CqlName("operationhashcode")
	private int operationHashcode;

	@ClusteringColumn(1)
	@CqlName("parentoperationhashcode")
	private int parentOperationHashcode;

	/**
	 * This is the third clustering column, so a time range read needs the operation and parent
	 * operation hash codes fixed by equality. PerformanceMetrics takes the smallest of these
	 * timestamps as the time of its branch row.
	 */
	@ClusteringColumn(2)
	@CqlName("timestamp")
	private long timestamp;

	@ClusteringColumn(3)
	@CqlName("behaviordescriptorhashcode")
	private int behaviorDescriptorHashcode;

	/**
	 * This is the last key part, so two invocations equal in every other key column still make two
	 * rows. As a primary key column it must not be null when the row is written.
	 */
	@ClusteringColumn(4)
	@CqlName("id")
	private UUID id;

	@CqlName("cpudemand")
	private long cpuDemand;

	/**
	 * PerformanceMetrics does not set the network, disk, total response time, heap size, memory,
	 * thread or connection columns from an invocation, so rows built that way carry 0 in them.
	 */
	@CqlName("networkinbounddemand")
	private long networkInboundDemand;

	@CqlName("networkoutbounddemand")
	private long networkOutboundDemand;

	@CqlName("hddwritedemand")
	private long hddWriteDemand;

	@CqlName("hddreaddemand")
	private long hddReadDemand;

	/**
	 * PerformanceMetrics copies this from the invocation's response time.
	 */
	@CqlName("responsetime")
	private long responseTime;

	@CqlName("totalresponsetime")
	private long totalResponseTime;

	@CqlName("allocatedheapbytes")
	private long allocatedHeapBytes;

	@CqlName("totalheapsize")
	private long totalHeapsize;

	@CqlName("usedmemorybeforegc")
	private long usedMemoryBeforeGC;

	@CqlName("allocatedthreads")
	private long allocatedThreads;

	@CqlName("maximumthreadcount")
	private long maximumThreadCount;

	@CqlName("allocatedconnections")
	private long allocatedConnections;

	@CqlName("maximumconnectioncount")
	private long maximumConnectionCount;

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

	/**
	 * PerformanceMetrics copies the invocation's timestamp here. A different value moves the row
	 * in clustering order and can change the branch row's time, which is the smallest of these
	 * timestamps.
	 */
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

	public long getCpuDemand() {
		return cpuDemand;
	}

	/**
	 * This is one of the four demand values that PerformanceMetrics copies from an invocation, in
	 * the invocation's own unit.
	 */
	public void setCpuDemand(long cpuDemand) {
		this.cpuDemand = cpuDemand;
	}

	public long getNetworkInboundDemand() {
		return networkInboundDemand;
	}

	public void setNetworkInboundDemand(long networkInboundDemand) {
		this.networkInboundDemand = networkInboundDemand;
	}

	public long getNetworkOutboundDemand() {
		return networkOutboundDemand;
	}

	public void setNetworkOutboundDemand(long networkOutboundDemand) {
		this.networkOutboundDemand = networkOutboundDemand;
	}

	public long getHddWriteDemand() {
		return hddWriteDemand;
	}

	public void setHddWriteDemand(long hddWriteDemand) {
		this.hddWriteDemand = hddWriteDemand;
	}

	public long getHddReadDemand() {
		return hddReadDemand;
	}

	public void setHddReadDemand(long hddReadDemand) {
		this.hddReadDemand = hddReadDemand;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}

	public long getTotalResponseTime() {
		return totalResponseTime;
	}

	public void setTotalResponseTime(long totalResponseTime) {
		this.totalResponseTime = totalResponseTime;
	}

	public long getAllocatedHeapBytes() {
		return allocatedHeapBytes;
	}

	public void setAllocatedHeapBytes(long allocatedHeapBytes) {
		this.allocatedHeapBytes = allocatedHeapBytes;
	}

	public long getTotalHeapsize() {
		return totalHeapsize;
	}

	public void setTotalHeapsize(long totalHeapsize) {
		this.totalHeapsize = totalHeapsize;
	}

	public long getUsedMemoryBeforeGC() {
		return usedMemoryBeforeGC;
	}

	public void setUsedMemoryBeforeGC(long usedMemoryBeforeGC) {
		this.usedMemoryBeforeGC = usedMemoryBeforeGC;
	}

	public long getAllocatedThreads() {
		return allocatedThreads;
	}

	public void setAllocatedThreads(long allocatedThreads) {
		this.allocatedThreads = allocatedThreads;
	}

	public long getMaximumThreadCount() {
		return maximumThreadCount;
	}

	public void setMaximumThreadCount(long maximumThreadCount) {
		this.maximumThreadCount = maximumThreadCount;
	}

	/**
	 * The connection counts, like the thread counts above, stay 0 unless a caller sets them after
	 * PerformanceMetrics builds the row.
	 */
	public long getAllocatedConnections() {
		return allocatedConnections;
	}

	public void setAllocatedConnections(long allocatedConnections) {
		this.allocatedConnections = allocatedConnections;
	}

	public long getMaximumConnectionCount() {
		return maximumConnectionCount;
	}

	public void setMaximumConnectionCount(long maximumConnectionCount) {
		this.maximumConnectionCount = maximumConnectionCount;
	}
}
