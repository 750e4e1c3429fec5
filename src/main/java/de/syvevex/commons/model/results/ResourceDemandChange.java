/*
 * Holds one item's resource demand before and after a change, exposes the signed difference and
 * offers a comparator that orders changes by it.
 */
package de.syvevex.commons.model.results;

import java.util.Comparator;

public class ResourceDemandChange {
	private String id;
	private String name;
	private double oldResourceDemand;
	private double newResourceDemand;

	public ResourceDemandChange(String id, String name, double oldResourceDemand, double newResourceDemand) {
		this.id = id;
		this.name = name;
		this.oldResourceDemand = oldResourceDemand;
		this.newResourceDemand = newResourceDemand;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public double getOldResourceDemand() {
		return this.oldResourceDemand;
	}

	public double getNewResourceDemand() {
		return this.newResourceDemand;
	}

	/**
	 * Positive when demand grew and negative when it fell: old 2.5 and new 4.0 give 1.5.
	 */
	public double getChange() {
		return this.newResourceDemand - this.oldResourceDemand;
	}

	/**
	 * Sorts ascending by change, so the largest decreases come first; Double.compare also places
	 * NaN after every other value.
	 */
	public static class ResourceDemandChangeComparator implements Comparator<ResourceDemandChange> {

		@Override
		public int compare(ResourceDemandChange o1, ResourceDemandChange o2) {
			return Double.compare(o1.getChange(), o2.getChange());
		}
	}
}
