package de.syvevex.commons.model;

import de.syvevex.commons.model.invocations.ComponentInvocation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A component operation represents the behavior of a specific operation. The
 * behavior of an operation is always revealed by analysis of earlier captured
 * invocations performed by the operation under test. So the structure of the
 * component operation represents the behavior of the operation up to this point.
 * Further analysis may refine the performed calls or the behavior. Because
 * operations may be called using different parents and therefore call different
 * sub operations, the behavior differs for the same operation.
 * 
 * The ComponentOperationBehavior represents all possible paths of invocations
 * performed by a certain operation to pass the calls uniquely sorted by the
 * parent operation that has called the operation under test.
 * 
 */
public class ComponentOperationBehavior {

    private static final Logger logger = Logger.getLogger(ComponentOperationBehavior.class.getName());
	private OperationIdentifier operationIdentifier;
	/**
	 * Keys are the hash codes of the branches they map to, so a branch with an equal hash code
	 * from another behavior merges into the existing one instead of being added twice.
	 */
	private Map<Integer, ParentOperationBranch> parentOperationBranches = new ConcurrentHashMap<>();
	
	/**
	 * Create a new Instance
	 * 
	 * @param operationIdentifier  the operation represented by this behavior
	 */
	public ComponentOperationBehavior(OperationIdentifier operationIdentifier) {
		super();
		this.operationIdentifier = operationIdentifier;
	}
	/**
	 * Create a new Instance
	 *
	 * @param operationIdentifier  the operation represented by this behavior
	 * @param parentOperationBranches the map of parent operation branches that this behavior contains
	 */
	public ComponentOperationBehavior(OperationIdentifier operationIdentifier, Map<Integer, ParentOperationBranch> parentOperationBranches) {
		super();
		this.operationIdentifier = operationIdentifier;
		// The given map is used as it is, not copied; the merge and filter logic then depends on
		// how that map handles concurrent access.
		this.parentOperationBranches = parentOperationBranches;
	}

	/**
	 * Initialise the behavior with an initial parent branch
	 * 
	 * @param componentInvocation the invocation of this operation
	 * @param subInvocations list of subinvocations called by this operation
	 */
	public ComponentOperationBehavior(ComponentInvocation componentInvocation, List<ComponentInvocation> subInvocations) {
		this(componentInvocation.getOperationIdentifier());
		ParentOperationBranch parentOperationBranch = new ParentOperationBranch(componentInvocation, subInvocations);
		// Keyed by the branch's own hash code, matching the key rule used by merge.
		this.parentOperationBranches.put(parentOperationBranch.hashCode(), parentOperationBranch);		
	}

	/**
	 * Recover a behavior from the given branch data.
	 * 
	 * @param entity entity representing a persisted entry of this behavior
	 */
	public ComponentOperationBehavior(BranchDataEntity entity) {
		this(entity.getOperation());
		ParentOperationBranch parentOperationBranch = new ParentOperationBranch(entity);
		this.parentOperationBranches.put(parentOperationBranch.hashCode(), parentOperationBranch);			
	}	

	public OperationIdentifier getOperationIdentifier() {
		return operationIdentifier;
	}

	public Map<Integer, ParentOperationBranch> getParentOperationBranches() {
		return parentOperationBranches;
	}

	/**
	 * Merges a new component operation behavior to the existing one. So the
	 * branches are merged by parent operation or filled up if new.
	 * 
	 * @param other other behavior that will be merged
	 */
	public void merge(ComponentOperationBehavior other) {

		if (other == null || other.parentOperationBranches == null) {
			return;
		}

		for (Map.Entry<Integer, ParentOperationBranch> entry : other.parentOperationBranches.entrySet()) {
			ParentOperationBranch thisBranch = parentOperationBranches.get(entry.getKey());
			
			/*
			 * If there is no branch matching to the hashcode of the other
			 * branch we use the structure of the other. Don't forget
			 * synchronization because other threads may already added a branch
			 */ 
			if (thisBranch == null) {
				// Double-checked insert: the map is re-read under the lock so two threads merging
				// the same new key cannot both put a branch and silently replace one another's
				// branch.
				synchronized (parentOperationBranches) {
					thisBranch = parentOperationBranches.get(entry.getKey());
					if (thisBranch == null) {
						parentOperationBranches.put(entry.getKey(), entry.getValue());
						continue;
					}
				}
			}
			
			// Reached only when a branch already exists for the key; the other branch's data is
			// folded into it rather than replacing it.
			thisBranch.merge(entry.getValue());
			
		}
	}

    /**
     * Adds the common data of this behavior (agent name, operation and
     * operation hashcode) to all entities in the list that have no operation
     * hashcode yet.
     *
     * @param resultList list of entities that will be completed
     */
	private void commonToBranchTableEntities(List<BranchDataEntity> resultList) {
		// Entities filled in by earlier calls already carry an operation hash code and are
		// skipped, so one result list can collect the entities of several behaviors in turn.
		int hashCode = hashCode();
		for (BranchDataEntity entity : resultList) {
			if (entity.getOperationHashcode() != 0) {
				continue;
			}
			entity.setAgentname(this.operationIdentifier.getComponentIdentifier().getAgentName());
			entity.setOperation(this.operationIdentifier);
			entity.setOperationHashcode(hashCode);
		}
	}

    /**
     * Convert this operation behavior into branch entities to insert them into
     * DB.
     *
     * @param resultList list that will be completed by this operation behavior
     */
    public void toBranchTableEntities(List<BranchDataEntity> resultList) {
        for (ParentOperationBranch parentOperationBranch : parentOperationBranches.values()) {
            parentOperationBranch.toBranchTableEntities(resultList);
        }
        // Must run after the branches have added their entities, because it only completes
        // entities that still have an operation hash code of zero.
        commonToBranchTableEntities(resultList);
    }

    /**
     * Convert this operation behavior into branch entities of the given shard
     * to insert them into DB.
     *
     * @param resultList list that will be completed by this operation behavior
     * @param shard shard passed to the parent operation branches
     */
    public void toBranchTableEntities(List<BranchDataEntity> resultList, long shard) {
        for (ParentOperationBranch parentOperationBranch : parentOperationBranches.values()) {
            parentOperationBranch.toBranchTableEntities(resultList, shard);
        }
        commonToBranchTableEntities(resultList);
    }

	/**
	 * Filters all parent operation branches and removes those reported by
	 * the filtering.
	 * 
	 * @param truncationTime timestamp for filtering
	 * @param filterStart passed to the filtering of the parent operation branches
	 */
	public void filter(double truncationTime, boolean filterStart) {
		for (ParentOperationBranch parentOperation : parentOperationBranches.values()) {
			// A non-zero result is the key of the branch to drop; zero means keep it. Removing
			// while iterating is allowed here because the backing map is a ConcurrentHashMap.
			int hashCode = parentOperation.filter(truncationTime, filterStart);
			if(hashCode!=0) {
				parentOperationBranches.remove(hashCode);
                logger.log(Level.INFO, "A parent operation branch has been removed due to filtering");
			}
		}
	}

	
	@Override
	public boolean equals(Object obj) {

		// Exact class comparison, so a subclass instance never equals a base instance.
		if (obj == null || !obj.getClass().equals(this.getClass())) {
			return false;
		}

		ComponentOperationBehavior other = (ComponentOperationBehavior) obj;
		
		if(this.operationIdentifier == null) {
			return other.operationIdentifier == null;
		}
		
		return this.operationIdentifier.equals(other.operationIdentifier);
	}

	@Override
	public int hashCode() {

		// Throws if the operation identifier is null, although equals accepts a null identifier.
		return operationIdentifier.hashCode();
	}
	
    /**
     * Enforce the branch limit for each parent operation in the set of parent
     * operations.
     * 
     * @return number of removed branches
     * 
     * @see ParentOperationBranch
     */
    public long enforceBranchLimit() {
        long removedBranches = 0;
        // Returns the total number of branches removed across all parent operation branches.
        for (ParentOperationBranch branch : parentOperationBranches.values()) {
            removedBranches += branch.enforceBranchLimit();
        }
       return removedBranches;
    }
}
