/*
 * Extends the invocation record with the URL of the external system that was called, and passes
 * every other value unchanged to the parent constructor. In the behaviour tests such an invocation
 * becomes an ExternalSystemBehaviorDescriptor, keyed by the URL's hash code.
 */
package de.syvevex.commons.model.invocations;

import de.syvevex.commons.model.OperationIdentifier;

/**
 * An invocation that calls an external system, identified by its URL.
 */
public class ExternalSystemInvocation extends ComponentInvocation {

	private final String externalSystemURL;

	public ExternalSystemInvocation(OperationIdentifier operationIdentifier,
			OperationIdentifier parentOperationIdentifier, long timestamp, long responseTime, long cpuDemand,
			long allocatedHeapBytes, String externalSystemURL) {
		super(operationIdentifier, parentOperationIdentifier, timestamp, responseTime, cpuDemand, allocatedHeapBytes);
		this.externalSystemURL = externalSystemURL;
	}

	public String getExternalSystemURL() {
		return externalSystemURL;
	}
}
