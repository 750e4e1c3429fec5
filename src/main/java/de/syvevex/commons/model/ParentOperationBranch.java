package de.syvevex.commons.model;

import de.syvevex.commons.model.invocations.ComponentInvocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The behaviours of one operation when called by one parent operation, keyed by the hash codes of
 * their descriptors.
 */
public class ParentOperationBranch {

	/** The most behaviour descriptors one parent operation branch keeps. */
	public static final int BRANCH_LIMIT = 100;

	private OperationIdentifier parentOperation;

	/**
	 * A concurrent map, so filter can remove entries while it iterates over them, and the
	 * putIfAbsent in merge is atomic.
	 */
	private Map<Integer, BehaviorDescriptor> behaviorDescriptors = new ConcurrentHashMap<>();

	public ParentOperationBranch(ComponentInvocation componentInvocation, List<ComponentInvocation> subInvocations) {
		this.parentOperation = componentInvocation.getParentOperationIdentifier();
		addBehaviorDescriptor(BehaviorDescriptor.fromComponentInvocation(componentInvocation, subInvocations));
	}

	public ParentOperationBranch(BranchDataEntity entity) {
		this.parentOperation = entity.getParentOperation();
		addBehaviorDescriptor(BehaviorDescriptor.fromBranchTableEntity(entity));
	}

	private void addBehaviorDescriptor(BehaviorDescriptor behaviorDescriptor) {
		// Only the constructors call this, so the map starts with exactly one descriptor.
		behaviorDescriptors.put(behaviorDescriptor.hashCode(), behaviorDescriptor);
	}

	public OperationIdentifier getParentOperation() {
		return parentOperation;
	}

	public Map<Integer, BehaviorDescriptor> getBehaviorDescriptors() {
		return behaviorDescriptors;
	}

	/**
	 * Merges the other branch's descriptors into the equal ones of this branch and adds the others.
	 */
	public void merge(ParentOperationBranch other) {
		for (Map.Entry<Integer, BehaviorDescriptor> entry : other.behaviorDescriptors.entrySet()) {
			// The other branch's descriptor object itself is put in, not a copy, so both branches
			// then hold the same object.
			BehaviorDescriptor existing = behaviorDescriptors.putIfAbsent(entry.getKey(), entry.getValue());
			if (existing != null) {
				// Merged only when the hash code slot is already taken.
				existing.merge(entry.getValue());
			}
		}
	}

	public void toBranchTableEntities(List<BranchDataEntity> resultList) {
		// The list may already hold rows of other branches; only rows from firstAdded on belong to
		// this branch.
		int firstAdded = resultList.size();
		for (BehaviorDescriptor behaviorDescriptor : behaviorDescriptors.values()) {
			behaviorDescriptor.toBranchTableEntities(resultList);
		}
		commonToBranchTableEntities(resultList.subList(firstAdded, resultList.size()));
	}

	public void toBranchTableEntities(List<BranchDataEntity> resultList, long shard) {
		int firstAdded = resultList.size();
		for (BehaviorDescriptor behaviorDescriptor : behaviorDescriptors.values()) {
			behaviorDescriptor.toBranchTableEntities(resultList, shard);
		}
		commonToBranchTableEntities(resultList.subList(firstAdded, resultList.size()));
	}

	/**
	 * Sets the parent operation on the rows that this branch has added.
	 */
	private void commonToBranchTableEntities(List<BranchDataEntity> addedRows) {
		// This branch's hash code is that of the parent operation, 0 for a null parent.
		int hashCode = hashCode();
		for (BranchDataEntity entity : addedRows) {
			entity.setParentOperation(parentOperation);
			entity.setParentOperationHashcode(hashCode);
		}
	}

	/**
	 * Filters each descriptor and drops those left empty.
	 *
	 * @return the hash code of this branch if no descriptor is left, 0 otherwise
	 */
	public int filter(double truncationTime, boolean filterStart) {
		for (BehaviorDescriptor behaviorDescriptor : behaviorDescriptors.values()) {
			// A descriptor returns its hash code when nothing is left in it, and 0 when it stays.
			int hashCode = behaviorDescriptor.filter(truncationTime, filterStart);
			if (hashCode != 0) {
				behaviorDescriptors.remove(hashCode);
			}
		}
		return behaviorDescriptors.isEmpty() ? hashCode() : 0;
	}

	/**
	 * Keeps at most {@link #BRANCH_LIMIT} descriptors, dropping the least invoked first.
	 *
	 * @return the number of dropped descriptors
	 */
	public int enforceBranchLimit() {
		// With 103 descriptors the first 3 after sorting are removed; with 100 or fewer, none are.
		List<BehaviorDescriptor> byInvocationCount = new ArrayList<>(behaviorDescriptors.values());
		byInvocationCount.sort(new BehaviorDescriptor.InvocationCountComparator());
		int removed = 0;
		for (int i = 0; i < byInvocationCount.size() - BRANCH_LIMIT; i++) {
			behaviorDescriptors.remove(byInvocationCount.get(i).hashCode());
			removed++;
		}
		return removed;
	}

	@Override
	public boolean equals(Object obj) {
		// Only the parent operation counts; the descriptors are left out.
		return obj instanceof ParentOperationBranch
				&& Objects.equals(parentOperation, ((ParentOperationBranch) obj).parentOperation);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(parentOperation);
	}
}
