/*
 * Cassandra mapper entity for the timevalue table, holding a value and an amount at an event time.
 * It is serializable and has a comparator that sorts instances by event time.
 */
package de.syvevex.commons.model.results;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;

import java.io.Serializable;
import java.util.Comparator;

@Entity
@CqlName("timevalue")
public class TimeValue implements Serializable {

	private static final long serialVersionUID = -4059791594871952767L;

	@CqlName("eventtime")
	private Long eventTime;

	private Double value;

	private Integer amount;

	/**
	 * The mapper uses the no-argument constructor and the setters to build instances from rows.
	 */
	public TimeValue() {
	}

	/**
	 * When no amount is given, it is set to 0.
	 */
	public TimeValue(Long eventTime, Double value) {
		this(eventTime, value, 0);
	}

	public TimeValue(Long eventTime, Double value, Integer amount) {
		this.eventTime = eventTime;
		this.value = value;
		this.amount = amount;
	}

	public Long getEventTime() {
		return eventTime;
	}

	public Double getValue() {
		return value;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setEventTime(Long eventTime) {
		this.eventTime = eventTime;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public static class TimeValueComparator implements Comparator<TimeValue> {

		@Override
		public int compare(TimeValue o1, TimeValue o2) {
			// Signum turns the Long difference into -1, 0 or 1, which sorts by ascending event
			// time; both eventTime values must be non-null, since they are unboxed.
			return (int) Math.signum(o1.eventTime - o2.eventTime);
		}
	}
}
