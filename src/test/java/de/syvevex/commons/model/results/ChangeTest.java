/*
 * Checks the arithmetic of statistic value changes and the order that the resource demand change
 * comparator gives.
 */
package de.syvevex.commons.model.results;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChangeTest {

	@Test
	void statisticValueChangeIsNewMinusOld() {
		// The new value comes first. Absolute change is 250 − 200 = 50, and relative change is 50
		// / 200 = 25 percent.
		StatisticValueChange change = new StatisticValueChange(new StatisticValue(null, Statistic.MEAN, 250),
				new StatisticValue(null, Statistic.MEAN, 200));
		assertEquals(50.0, change.getAbsoluteChange(), 1e-9);
		assertEquals(25.0, change.getRelativeChange(), 1e-9);
	}

	@Test
	void resourceDemandChangesSortFromLargestDecreaseToLargestIncrease() {
		// The change is the second value minus the first: up 4.0 − 2.5 = 1.5, down 2.0 − 5.0 =
		// −3.0, small 0.5.
		ResourceDemandChange up = new ResourceDemandChange("up", "a", 2.5, 4.0);
		ResourceDemandChange down = new ResourceDemandChange("down", "b", 5.0, 2.0);
		ResourceDemandChange small = new ResourceDemandChange("small", "c", 1.0, 1.5);
		assertEquals(1.5, up.getChange(), 1e-9);
		assertEquals(-3.0, down.getChange(), 1e-9);

		List<ResourceDemandChange> changes = new ArrayList<>(List.of(up, down, small));
		// Ascending by change gives −3.0, 0.5, 1.5.
		changes.sort(new ResourceDemandChange.ResourceDemandChangeComparator());
		assertEquals(List.of(down, small, up), changes);
	}
}
