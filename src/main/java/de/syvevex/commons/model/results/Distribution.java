package de.syvevex.commons.model.results;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.Transient;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@Entity
@CqlName("distribution")
public class Distribution extends BaseDistribution implements Serializable {

	private static final long serialVersionUID = 4020368499706081019L;

	/** Logger */
	private final static transient Logger LOGGER = Logger.getLogger(Distribution.class.getName());

	/** List containing the values */
	private List<TimeValue> values;

	/**
	 * Instantiates a new distribution.
	 */
	public Distribution() {
		super();
	}

	/**
	 * Instantiates a new distribution.
	 * 
	 * @param id
	 *            the id
	 * @param name
	 *            the name
	 * @param metric
	 *            the metric
	 */
	private Distribution(String id, String name, Metric metric) {
		this.id = id;
		this.name = name;
		this.metric = metric;
	}

	public Distribution(String id, String name, Metric metric, List<TimeValue> values) {
		this(id, name, metric);
		handleValues(values);
	}

	/**
	 * Instantiates a new distribution.
	 * 
	 * @param id
	 *            the id
	 * @param name
	 *            the name
	 * @param metric
	 *            the metric
	 * @param values
	 *            the values
	 */
	public Distribution(String id, String name, Metric metric, Map<Long, List<Long>> values) {
		this(id, name, metric);
		handleValues(values);
	}

	/**
	 * Instantiates a new distribution as copy.
	 * 
	 * @param distribution
	 *            the distribution
	 */
	public Distribution(Distribution distribution) {
		this.id = distribution.id;
		this.name = distribution.name;
		// Copies the list but shares the TimeValue objects and the statistics instance with the
		// source.
		this.values = new ArrayList<>(distribution.values);
		this.aggregated = distribution.aggregated;
		this.statistics = distribution.statistics;
		this.metric = distribution.metric;
	}

	/**
	 * Instantiates a new distribution as copy.
	 * 
	 * @param distribution
	 *            distribution
	 * @param aggregateOnly
	 *            true, if only the aggregated data should be copied without the
	 *            values
	 */
	public Distribution(Distribution distribution, boolean aggregateOnly) {
		// Without values, hasValues is false and the aggregation getters return the empty list.
		if (aggregateOnly) {
			this.id = distribution.id;
			this.name = distribution.name;
			this.aggregated = distribution.aggregated;
			this.statistics = distribution.statistics;
			this.metric = distribution.metric;
		} else {
			this.id = distribution.id;
			this.name = distribution.name;
			this.values = new ArrayList<>(distribution.values);
			this.aggregated = distribution.aggregated;
			this.statistics = distribution.statistics;
			this.metric = distribution.metric;
		}
	}

	public Distribution copy() {
		return new Distribution(this);
	}
	
	public static Class<? extends Distribution> getDistributionForMetric(Metric metric) {
		if (metric == Metric.TRANSACTION_RESPONSETIME || metric == Metric.METHOD_RESPONSETIME) {
			return ResponseTimeDistribution.class;
		} else if (metric == Metric.CPU) {
			return CPUUtilizationDistribution.class;
		} else if (metric == Metric.HEAP) {
			return HeapUtilizationDistribution.class;
		} else if (metric == Metric.DISK) {
			return DiskUtilizationDistribution.class;
		}
		// Null means the metric has no dedicated subclass.
		return null;
	}

	/**
	 * Fill the variables of the class with the values in the additional fields.
	 * 
	 * @param additionalFields
	 *            the additional fields
	 */
	public void addAdditionalFields(Map<String, Object> additionalFields) {
		for (Map.Entry<String, Object> entry : additionalFields.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();
			try {
				// Only fields declared on the runtime class are found, so inherited fields are
				// skipped and only logged as warnings.
				Field field = this.getClass().getDeclaredField(key);
				field.setAccessible(true);
				field.set(this, value);
			} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException e) {
				LOGGER.log(Level.WARNING, "Could not add additional field", e);
			}
		}
	}

	/**
	 * Checks for values
	 * 
	 * @return true, if values exist
	 */
	@Transient
	public boolean hasValues() {
		return (this.values != null) && !values.isEmpty();
	}

	/**
	 * Get the value of each entry as double
	 * 
	 * @return
	 */
	@Transient
	@JsonIgnore
	public List<Double> getValuesAsDoubleList() {
		if(!hasValues()) {
			return Collections.emptyList();
		}
		List<Double> result = new ArrayList<>(values.size());
		for (int i = 0; i < values.size(); i++) {
			result.add(values.get(i).getValue());
		}
		return result;
	}

	/**
	 * Get the mean value and count for each point in time. Already aggregated
	 * values are returned as they are.
	 * 
	 * @return
	 */
	@Transient
	@JsonIgnore
	public List<TimeValue> getAggregatedValues() {
		if(aggregated && hasValues()) {
			return values;
		}
		if(!hasValues()) {
			return Collections.emptyList();
		}
		// Starts at -1 so the first value with a floored time of zero or more opens a new bucket;
		// negative event times would all merge into this first bucket.
		Long currentTime = -1L;
		List<TimeValue> resultList = new ArrayList<>();
		double currentSum = 0;
		int count = 0;
		for (TimeValue value : values) {
			// Values must be sorted by event time: a time that is not greater than the current
			// bucket is merged into it, so unsorted input folds later buckets into earlier ones.
			if (Math.floor(value.getEventTime()) > currentTime) {
				if (count > 0) {
					// Emits the finished bucket as its mean and sample count, e.g. values 2 and 4
					// at 10.3 and 10.8 give one entry at time 10 with value 3 and count 2.
					resultList.add(new TimeValue(currentTime, currentSum / count, count));
				}
				currentSum = value.getValue();
				count = 1;
				currentTime = (long) Math.floor(value.getEventTime());
			} else {
				currentSum += value.getValue();
				count++;
			}
		}
		if (count > 0) {
			resultList.add(new TimeValue(currentTime, currentSum / count, count));
		}
		return resultList;
	}
	
	@Transient
	@JsonIgnore
	public List<Double> getAggregatedValuesAsDoubleList() {
		List<TimeValue> aggregatedValues = getAggregatedValues();
		List<Double> resultList = new ArrayList<>(aggregatedValues.size());
		for(TimeValue timeValue : aggregatedValues) {
			resultList.add(timeValue.getValue());
		}
		return resultList;
	}

	/**
	 * Replace the values by their aggregated values and mark the distribution
	 * as aggregated
	 */
	public void aggregate() {
		values = getAggregatedValues();
		aggregated = true;
	}

	/**
	 * Keep only the values whose event time is at least the provided
	 * truncation time and recalculate the statistics
	 * 
	 * @param truncationTime
	 *            the truncation time in MS
	 */
	public void filter(double truncationTime) {
		// Throws if values is null; statistics are rebuilt from the kept values only.
		List<TimeValue> filteredList = new ArrayList<>(this.values.size());
		for (TimeValue value : this.values) {
			if (value.getEventTime() >= truncationTime) {
				filteredList.add(value);
			}
		}
		this.values = filteredList;
		
		this.statistics = new DistributionStatistics(this.values);
	}

	/**
	 * Handle values for constructor.
	 * 
	 * @param values
	 *            the values
	 */
	private void handleValues(List<TimeValue> values) {
		statistics = new DistributionStatistics(values);
		aggregated = false;
		this.values = values;
	}

	/**
	 * Handle values for constructor.
	 * 
	 * @param values
	 *            the values
	 */
	private void handleValues(Map<Long, List<Long>> values) {
		statistics = new DistributionStatistics(values, metric);
		// The map already groups values by time, so each entry becomes one averaged point and
		// later aggregation is skipped.
		aggregated = true;
		List<TimeValue> resultList = new ArrayList<>();
		for (Map.Entry<Long, List<Long>> entry : values.entrySet()) {
			double currentSum = 0;
			for (Long value : entry.getValue()) {
				if (value != null) {
					currentSum += value * metric.getFactor();
				}
			}
			// Nulls are skipped in the sum but still counted in the size, so they pull the mean
			// toward zero; an empty list divides by zero and yields NaN.
			resultList.add(new TimeValue(entry.getKey(), currentSum / entry.getValue().size(), entry.getValue().size()));
		}
		this.values = resultList;
		// Sorted because map iteration order is not guaranteed to follow time.
		this.values.sort(new TimeValue.TimeValueComparator());
	}

	/**
	 * For identification and so that hashtables work as usual, compare the
	 * objects through the identifier only.
	 * 
	 * @param obj
	 * @return boolean
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(this.getClass().equals(obj.getClass()))) {
			return false;
		} else {
			// Equality and hashing use only the id, so a null id throws here; distributions of the
			// same class with equal ids collapse in sets and maps.
			return this.id.equals(((Distribution) obj).id);
		}
	}

	/**
	 * Redefines the hash function on the basis of the identifier only.
	 * 
	 * @return int
	 */
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
	
	public static class DistributionComparator implements Comparator<Distribution> {
		@Override
		public int compare(Distribution o1, Distribution o2) {
			// Orders by name only; null names throw.
			return o1.name.compareTo(o2.name);
		}
	}

	public List<TimeValue> getValues() {
		return values;
	}

	public void setValues(List<TimeValue> values) {
		this.values = values;
	}	
}
