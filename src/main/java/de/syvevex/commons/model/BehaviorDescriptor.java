package de.syvevex.commons.model;

import de.syvevex.commons.model.invocations.ComponentInvocation;
import de.syvevex.commons.model.invocations.ExternalSystemInvocation;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A behaviour description contains performance metrics for a topmost branch of information.
 */
public abstract class BehaviorDescriptor implements Serializable {
    private static final long serialVersionUID = -4137475005852380853L;

    protected PerformanceMetrics branchMetrics;

    /*
     * A new behavior descriptor. For the collecting of the data of the branch
     */
    protected BehaviorDescriptor() {
    }

    protected BehaviorDescriptor(PerformanceMetrics branchMetrics) {
        this.branchMetrics = branchMetrics;
    }

    /**
     * Any invocation that is not an ExternalSystemInvocation, including a plain
     * ComponentInvocation, becomes an internal descriptor built from the sub-invocations.
     */
    public static BehaviorDescriptor fromComponentInvocation(ComponentInvocation componentInvocation, List<ComponentInvocation> subInvocations) {
        // first check, if the top invocation is an external invocation
        if (!(componentInvocation instanceof ExternalSystemInvocation)) {
            return new InternalSystemBehaviorDescriptor(subInvocations, componentInvocation);
        } else {
            return new ExternalSystemBehaviorDescriptor((ExternalSystemInvocation) componentInvocation);
        }
    }

    public static BehaviorDescriptor fromBranchTableEntity(BranchDataEntity entity) {
        // first check, if the top invocation is an external invocation
        if (entity.getExternalSystemURL() == null) {
            return new InternalSystemBehaviorDescriptor(entity);
        } else {
            return new ExternalSystemBehaviorDescriptor(entity);
        }
    }

    public PerformanceMetrics getBranchMetrics() {
        return branchMetrics;
    }

    public void setBranchMetrics(PerformanceMetrics branchMetrics) {
        this.branchMetrics = branchMetrics;
    }

    public void merge(BehaviorDescriptor behaviorDescriptor) {
        // Only descriptors of exactly the same runtime class merge; a subclass or superclass
        // instance is silently ignored, as is null.
        if (behaviorDescriptor == null || !behaviorDescriptor.getClass().equals(this.getClass())) {
            return;
        }

        // Metrics are combined only when the two descriptors are equal, so merging an unrelated
        // descriptor of the same class leaves this one unchanged.
        if (this.equals(behaviorDescriptor)) {
            if (this.branchMetrics != null) {
                this.branchMetrics.merge(behaviorDescriptor.branchMetrics);
            }
        }


    }

    private void commonToBranchTableEntities(List<BranchDataEntity> resultList) {
        int hashCode = hashCode();

        for (BranchDataEntity entity: resultList) {
            // A row that already carries a nonzero descriptor hashcode keeps it; only rows still
            // at the default 0 receive this descriptor's hashcode.
            if (entity.getBehaviorDescriptorHashcode() != 0) continue;

            entity.setBehaviorDescriptorHashcode(hashCode);
            fillBranchTableEntity(entity);
        }
    }

    /**
     * Fills this descriptor's own part (its calls or its URL) into a row it has added.
     */
    protected abstract void fillBranchTableEntity(BranchDataEntity entity);

    /**
     * Requires branchMetrics to be non-null; rows are first produced by the metrics and then
     * stamped with this descriptor's hashcode.
     */
    public void toBranchTableEntities(List<BranchDataEntity> resultList) {
        branchMetrics.toBranchTableEntities(resultList);
        commonToBranchTableEntities(resultList);
    }

    public void toBranchTableEntities(List<BranchDataEntity> resultList, long shard) {
        branchMetrics.toBranchTableEntities(resultList, shard);
        commonToBranchTableEntities(resultList);
    }

    /**
     * Filters the timeseries data to the sliding filter's window start/end.
     *
     * @param truncationTime
     *          Timestamp at which the timeseries is truncated
     * @param filterStart
     *          True, if the start of the timeseries should be filtered, false,
     *          if the end of the timeseries should be filtered
     * @return the hashcode, if no entries remain, 0 otherwise
     */
    public int filter(double truncationTime, boolean filterStart) {
        // The list is filtered in place, so the removals change the metrics held by this
        // descriptor.
        List<ResourceDemandVectorEntity> resourceDemands = branchMetrics.getResourceDemands();

        // Filter the timeseries data
        Iterator<ResourceDemandVectorEntity> resourceDemandsIterator = resourceDemands.iterator();
        while (resourceDemandsIterator.hasNext()) {
            ResourceDemandVectorEntity resourceDemand = resourceDemandsIterator.next();

            // With filterStart, entries strictly before truncationTime are dropped; otherwise
            // entries at or after it are dropped, so an entry exactly at truncationTime survives
            // only when filtering the start.
            if (filterStart && resourceDemand.getTimestamp() < truncationTime) {
                resourceDemandsIterator.remove();
            }
            if (!filterStart && resourceDemand.getTimestamp() >= truncationTime) {
                resourceDemandsIterator.remove();
            }
        }

        // A nonzero result tells the caller this descriptor is now empty; a descriptor whose
        // hashCode is itself 0 cannot be told apart from one that kept entries.
        if (resourceDemands.isEmpty()) {
            return hashCode();
        }

        return 0;
    }

    /**
     * The Comparator for the invocation count compares the invocation count of two behavior instances. If either
     * BehaviorDescriptor does not contain branch metrics in which the invocation count can be found, both
     * are the same.
     *
     */
    public static class InvocationCountComparator implements Comparator<BehaviorDescriptor> {
        @Override
        public int compare(BehaviorDescriptor o1, BehaviorDescriptor o2) {
            if (o1.branchMetrics == null || o2.branchMetrics == null) {
                return 0;
            }

            // Subtraction gives ascending order by invocation count, e.g. 7 and 3 yield 4.
            return o1.branchMetrics.getInvocationCount() - o2.branchMetrics.getInvocationCount();
        }
    }
}
