/*
 * Describes a branch that calls an external system, built either from one live invocation or from
 * a stored branch row, and told apart from other branches only by the URL. Equal URLs give equal
 * descriptors and equal hash codes, whatever their metrics, so such descriptors share one key in a
 * branch's descriptor map.
 */
package de.syvevex.commons.model;

import de.syvevex.commons.model.invocations.ExternalSystemInvocation;

import java.util.Objects;

/**
 * A branch that calls an external system, told apart by the system's URL.
 */
public class ExternalSystemBehaviorDescriptor extends BehaviorDescriptor {

	private static final long serialVersionUID = -6375240119395744514L;

	private String externalSystemURL;

	public ExternalSystemBehaviorDescriptor(ExternalSystemInvocation externalSystemInvocation) {
		super(new PerformanceMetrics(externalSystemInvocation));
		this.externalSystemURL = externalSystemInvocation.getExternalSystemURL();
	}

	public ExternalSystemBehaviorDescriptor(BranchDataEntity entity) {
		super(new PerformanceMetrics(entity.getResourceDemands()));
		this.externalSystemURL = entity.getExternalSystemURL();
	}

	public String getExternalSystemURL() {
		return externalSystemURL;
	}

	/**
	 * Adds the URL, the only field of this subclass, to the row.
	 */
	@Override
	protected void fillBranchTableEntity(BranchDataEntity entity) {
		entity.setExternalSystemURL(externalSystemURL);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ExternalSystemBehaviorDescriptor
				&& Objects.equals(externalSystemURL, ((ExternalSystemBehaviorDescriptor) obj).externalSystemURL);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(externalSystemURL);
	}
}
