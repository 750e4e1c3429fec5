package de.syvevex.commons.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.syvevex.commons.model.invocations.ComponentInvocation;

import java.util.List;

/**
 * A branch inside the monitored system, told apart by the calls it makes. Consecutive calls of one
 * operation are one looped call whose loop count is the length of the run.
 */
public class InternalSystemBehaviorDescriptor extends BehaviorDescriptor {

	private static final long serialVersionUID = 1913480237408123167L;

	/**
	 * One mapper serves all instances. It is never reconfigured here, and a configured
	 * ObjectMapper may be shared between threads.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	/** One looped call per run of consecutive calls of the same operation. */
	private CompositeExternalOperationCall externalOperationCalls = new CompositeExternalOperationCall();

	public InternalSystemBehaviorDescriptor(List<ComponentInvocation> subInvocations,
			ComponentInvocation componentInvocation) {
		super(new PerformanceMetrics(componentInvocation));
		// Example: calls A, A, B, A give three loops, A with loop count 2, B with 1 and A with 1.
		// The two runs of A are not joined.
		ExternalOperationCall previousCall = null;
		int runLength = 0;
		for (ComponentInvocation subInvocation : subInvocations) {
			ExternalOperationCall call = new ExternalOperationCall(subInvocation.getOperationIdentifier());
			if (call.equals(previousCall)) {
				runLength++;
			} else {
				addLoop(previousCall, runLength);
				previousCall = call;
				runLength = 1;
			}
		}
		// Closes the last run. With no sub-invocations previousCall stays null and no loop is
		// added.
		addLoop(previousCall, runLength);
	}

	/**
	 * Reads the calls from the row's text form and restores their loop counts from its loops.
	 */
	public InternalSystemBehaviorDescriptor(BranchDataEntity entity) {
		super(new PerformanceMetrics(entity.getResourceDemands()));
		// With no text form the calls stay empty, and the loops are still expanded into them.
		if (entity.getSerializedBranchCalls() != null) {
			try {
				externalOperationCalls = OBJECT_MAPPER.readValue(entity.getSerializedBranchCalls(),
						CompositeExternalOperationCall.class);
			} catch (JsonProcessingException e) {
				throw new IllegalArgumentException("Could not read the branch calls", e);
			}
		}
		// Must come after reading, because the text form holds no loop counts.
		externalOperationCalls.expandLoops(entity.getLoops());
	}

	private void addLoop(ExternalOperationCall call, int runLength) {
		// Skips the null previousCall of the first iteration.
		if (call == null) {
			return;
		}
		CompositeExternalOperationCall loop = new CompositeExternalOperationCall();
		loop.add(call);
		loop.getOperationCallLoopCounts().put(runLength, 1L);
		externalOperationCalls.add(loop);
	}

	public CompositeExternalOperationCall getExternalOperationCalls() {
		return externalOperationCalls;
	}

	/**
	 * Equal descriptors also add up the loop counts of their calls.
	 */
	@Override
	public void merge(BehaviorDescriptor behaviorDescriptor) {
		super.merge(behaviorDescriptor);
		// The metrics are always merged; the call loop counts only when both descriptors hold the
		// same calls.
		if (equals(behaviorDescriptor)) {
			externalOperationCalls.merge(((InternalSystemBehaviorDescriptor) behaviorDescriptor).externalOperationCalls);
		}
	}

	@Override
	protected void fillBranchTableEntity(BranchDataEntity entity) {
		try {
			// The text form leaves the loop counts out, so they are written as separate loop rows.
			entity.setSerializedBranchCalls(OBJECT_MAPPER.writeValueAsString(externalOperationCalls));
		} catch (JsonProcessingException e) {
			throw new IllegalStateException("Could not write the branch calls", e);
		}
		entity.addLoopCounts(externalOperationCalls.flattenLoops());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof InternalSystemBehaviorDescriptor
				&& externalOperationCalls.equals(((InternalSystemBehaviorDescriptor) obj).externalOperationCalls);
	}

	@Override
	public int hashCode() {
		// This is the key in the parent branch's map, so changing the calls after insertion leaves
		// the entry under a stale key.
		return externalOperationCalls.hashCode();
	}
}
