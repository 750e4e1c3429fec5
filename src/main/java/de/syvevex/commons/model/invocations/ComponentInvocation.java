/*
 * Holds one immutable record of a monitored call: the called operation, the operation that called
 * it, a start timestamp and three measured demands. Every field is final and is set once in the
 * constructor, so an instance never changes after it is built. ExternalSystemInvocation extends it
 * to add the URL of the called system.
 */
package de.syvevex.commons.model.invocations;

import de.syvevex.commons.model.OperationIdentifier;

/**
 * One monitored invocation of an operation: the operation, the operation that called it, when it
 * ran and the demands measured for it.
 */
public class ComponentInvocation {

	private final OperationIdentifier operationIdentifier;
	/**
	 * Can be null for a root call. The behaviour tests pass null here, and the branch rows of that
	 * call then keep a null parent.
	 */
	private final OperationIdentifier parentOperationIdentifier;
	private final long timestamp;
	private final long responseTime;
	private final long cpuDemand;
	private final long allocatedHeapBytes;

	public ComponentInvocation(OperationIdentifier operationIdentifier, OperationIdentifier parentOperationIdentifier,
			long timestamp, long responseTime, long cpuDemand, long allocatedHeapBytes) {
		this.operationIdentifier = operationIdentifier;
		this.parentOperationIdentifier = parentOperationIdentifier;
		this.timestamp = timestamp;
		this.responseTime = responseTime;
		this.cpuDemand = cpuDemand;
		this.allocatedHeapBytes = allocatedHeapBytes;
	}

	public OperationIdentifier getOperationIdentifier() {
		return operationIdentifier;
	}

	public OperationIdentifier getParentOperationIdentifier() {
		return parentOperationIdentifier;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public long getCpuDemand() {
		return cpuDemand;
	}

	public long getAllocatedHeapBytes() {
		return allocatedHeapBytes;
	}
}
