package de.syvevex.commons.model;

import de.syvevex.commons.model.invocations.ComponentInvocation;
import de.syvevex.commons.persistence.Sharding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The measured data of one branch: one resource demand vector per invocation.
 */
public class PerformanceMetrics implements Serializable {

	/**
	 * Changing this makes metrics that were Java-serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 2811306468542300521L;

	private List<ResourceDemandVectorEntity> resourceDemands = new ArrayList<>();

	/**
	 * The metrics of a single invocation.
	 */
	public PerformanceMetrics(ComponentInvocation componentInvocation) {
		// Only the time, response time, CPU demand and heap bytes are set; every other demand
		// field stays 0.
		ResourceDemandVectorEntity resourceDemand = new ResourceDemandVectorEntity();
		resourceDemand.setTimestamp(componentInvocation.getTimestamp());
		resourceDemand.setResponseTime(componentInvocation.getResponseTime());
		resourceDemand.setCpuDemand(componentInvocation.getCpuDemand());
		resourceDemand.setAllocatedHeapBytes(componentInvocation.getAllocatedHeapBytes());
		resourceDemands.add(resourceDemand);
	}

	/**
	 * The metrics of a stored branch, one invocation per demand vector; null means none.
	 */
	public PerformanceMetrics(List<ResourceDemandVectorEntity> resourceDemands) {
		if (resourceDemands != null) {
			this.resourceDemands.addAll(resourceDemands);
		}
	}

	public List<ResourceDemandVectorEntity> getResourceDemands() {
		return resourceDemands;
	}

	public int getInvocationCount() {
		return resourceDemands.size();
	}

	public void merge(PerformanceMetrics other) {
		// A null argument changes nothing.
		if (other == null) {
			return;
		}
		// Demands are appended with no check for duplicates, so the invocation count grows by the
		// other's count.
		resourceDemands.addAll(other.resourceDemands);
	}

	/**
	 * Adds the branch row carrying these demands, in the shard of its timestamp.
	 */
	public void toBranchTableEntities(List<BranchDataEntity> resultList) {
		long timestamp = getTimestamp();
		// One row holds all demands, placed in the shard of the earliest timestamp, even when
		// later demands fall in another shard.
		toBranchTableEntities(resultList, Sharding.getShard("syvevex", "branchdata", timestamp), timestamp);
	}

	public void toBranchTableEntities(List<BranchDataEntity> resultList, long shard) {
		toBranchTableEntities(resultList, shard, getTimestamp());
	}

	private void toBranchTableEntities(List<BranchDataEntity> resultList, long shard, long timestamp) {
		BranchDataEntity entity = new BranchDataEntity();
		entity.setShard(shard);
		entity.setTimestamp(timestamp);
		entity.setResourceDemands(resourceDemands);
		resultList.add(entity);
	}

	/**
	 * The row's timestamp: the earliest of the demands, 0 when there are none.
	 */
	private long getTimestamp() {
		// An empty list gives 0, which places the row in the shard of time 0.
		return resourceDemands.stream().mapToLong(ResourceDemandVectorEntity::getTimestamp).min().orElse(0L);
	}
}
