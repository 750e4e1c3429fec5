/*
 * Pairs a new and an old StatisticValue, passed to the constructor in that order, and gives their
 * difference either as an absolute value or in percent.
 */
package de.syvevex.commons.model.results;

public class StatisticValueChange {
	private StatisticValue oldValue;
	private StatisticValue newValue;

	public StatisticValueChange(StatisticValue newValue, StatisticValue oldValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public StatisticValue getOldValue() {
		return oldValue;
	}

	public StatisticValue getNewValue() {
		return newValue;
	}

	public double getAbsoluteChange() {
		return newValue.getValue() - oldValue.getValue();
	}

	/**
	 * Change in percent of the old value: old 50 and new 60 gives (1.2 - 1) * 100 = 20.
	 */
	public double getRelativeChange() {
		return ((newValue.getValue() / oldValue.getValue()) - 1.0d) * 100.0d;
	}
}
