/*
 * Computes descriptive statistics once, at construction, and stores each figure as a plain field.
 * The input is either a list of time values or a map of raw value lists scaled by a metric. Both
 * constructors flatten their input to a double array and pass it to fill. fill uses Apache Commons
 * Math and also counts each distinct value into a sorted histogram. The no-argument constructor
 * and the setters let the mapper rebuild an instance from the distributionstatistics user defined
 * type; until they are set, the figures stay zero and the histogram stays null.
 */
package de.syvevex.commons.model.results;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.SchemaHint;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Descriptive statistics of a distribution's values, stored as a user defined type.
 */
@Entity
@SchemaHint(targetElement = SchemaHint.TargetElement.UDT)
@CqlName("distributionstatistics")
public class DistributionStatistics implements Serializable {

	private static final long serialVersionUID = -3507265429736405315L;

	private double mean;
	private double min;
	private double max;
	private double median;
	private double percentile25;
	private double percentile75;
	private double percentile90;
	private double variance;
	private double skewness;
	private double kurtosis;
	/**
	 * Fixes the CQL field name to standardDeviation instead of the name the mapper's naming
	 * convention would derive; the same applies to geometricMean.
	 */
	@CqlName("standardDeviation")
	private double standardDeviation;
	@CqlName("geometricMean")
	private double geometricMean;
	private double sum;
	private long n;
	/** Number of occurrences of each distinct value. */
	private Map<Double, Long> histogram;

	/**
	 * Leaves every figure at zero and the histogram null, for callers that set the values
	 * themselves, such as the mapper.
	 */
	public DistributionStatistics() {
	}

	/**
	 * Computes the statistics over the values of the given time values.
	 */
	public DistributionStatistics(List<TimeValue> values) {
		// Only the values count; the event times play no part. For example, values 2, 4 and 4 give
		// mean 10/3, n 3 and histogram {2.0=1, 4.0=2}.
		fill(values.stream().mapToDouble(TimeValue::getValue).toArray());
	}

	/**
	 * Computes the statistics over all raw values of the map, scaled by the metric's factor; null
	 * values are skipped.
	 */
	public DistributionStatistics(Map<Long, List<Long>> values, Metric metric) {
		// The map keys are discarded. For example, with factor 0.5 and values {1: [4, null], 2:
		// [6]}, the data is 2.0 and 3.0, so n is 2 and sum is 5.0.
		fill(values.values().stream().flatMap(List::stream).filter(Objects::nonNull)
				.mapToDouble(value -> value * metric.getFactor()).toArray());
	}

	private void fill(double[] data) {
		// On empty data the mean and the percentiles come back as NaN, and the histogram is empty.
		DescriptiveStatistics stats = new DescriptiveStatistics(data);
		mean = stats.getMean();
		min = stats.getMin();
		max = stats.getMax();
		// Percentiles use the library's default estimation, which interpolates. For example, the
		// median of 1, 2, 3 and 4 is 2.5.
		median = stats.getPercentile(50);
		percentile25 = stats.getPercentile(25);
		percentile75 = stats.getPercentile(75);
		percentile90 = stats.getPercentile(90);
		// This is the bias-corrected sample variance. For 2, 4 and 4 it is 4/3, not 8/9.
		variance = stats.getVariance();
		skewness = stats.getSkewness();
		kurtosis = stats.getKurtosis();
		standardDeviation = stats.getStandardDeviation();
		// Computed from logarithms, so the geometric mean is 0 when any value is 0 and NaN when
		// any value is negative.
		geometricMean = stats.getGeometricMean();
		sum = stats.getSum();
		n = stats.getN();
		// Equal values share a key, so the map has one entry per distinct value, in ascending
		// order. Its counts add up to n.
		histogram = new TreeMap<>();
		for (double value : data) {
			histogram.merge(value, 1L, Long::sum);
		}
	}

	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getMedian() {
		return median;
	}

	public void setMedian(double median) {
		this.median = median;
	}

	public double getPercentile25() {
		return percentile25;
	}

	public void setPercentile25(double percentile25) {
		this.percentile25 = percentile25;
	}

	public double getPercentile75() {
		return percentile75;
	}

	public void setPercentile75(double percentile75) {
		this.percentile75 = percentile75;
	}

	public double getPercentile90() {
		return percentile90;
	}

	public void setPercentile90(double percentile90) {
		this.percentile90 = percentile90;
	}

	public double getVariance() {
		return variance;
	}

	public void setVariance(double variance) {
		this.variance = variance;
	}

	public double getSkewness() {
		return skewness;
	}

	public void setSkewness(double skewness) {
		this.skewness = skewness;
	}

	public double getKurtosis() {
		return kurtosis;
	}

	public void setKurtosis(double kurtosis) {
		this.kurtosis = kurtosis;
	}

	public double getStandardDeviation() {
		return standardDeviation;
	}

	public void setStandardDeviation(double standardDeviation) {
		this.standardDeviation = standardDeviation;
	}

	public double getGeometricMean() {
		return geometricMean;
	}

	public void setGeometricMean(double geometricMean) {
		this.geometricMean = geometricMean;
	}

	public double getSum() {
		return sum;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	public long getN() {
		return n;
	}

	public void setN(long n) {
		this.n = n;
	}

	public Map<Double, Long> getHistogram() {
		return histogram;
	}

	public void setHistogram(Map<Double, Long> histogram) {
		this.histogram = histogram;
	}
}
