/*
 * Tests distributions and the results that hold them. It checks that aggregated values are
 * per-time means with counts, while statistics use every raw value. It also checks that raw
 * per-time lists are scaled by the metric and sorted by time. It covers aggregate copies that keep
 * subtype, identity, metric and extra fields, and time filtering that recomputes statistics.
 * Finally it covers serialization read back from a stream, bytes and a file, where unreadable
 * input yields null.
 */
package de.syvevex.commons.model.results;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DistributionTest {

	/**
	 * Tolerance for every floating-point comparison in these tests.
	 */
	private static final double EPS = 1e-9;

	/** Values 2, 4, 4, 10 at times 10, 10, 11, 12. */
	private static ResponseTimeDistribution rt() {
		return new ResponseTimeDistribution("rt", "checkout", Metric.TRANSACTION_RESPONSETIME,
				Arrays.asList(new TimeValue(10L, 2.0), new TimeValue(10L, 4.0), new TimeValue(11L, 4.0),
						new TimeValue(12L, 10.0)));
	}

	private static void assertTimeValue(TimeValue actual, long time, double value, int amount) {
		assertEquals(time, actual.getEventTime());
		assertEquals(value, actual.getValue(), EPS);
		assertEquals(amount, actual.getAmount());
	}

	@Test
	void timeValuesGiveMeansPerTimeAndTrueStatistics() {
		ResponseTimeDistribution d = rt();
		// Times 10, 11 and 12 give three groups. Time 10 averages 2 and 4 to 3.0 with amount 2,
		// and time 12 holds 10.0 alone.
		List<TimeValue> aggregated = d.getAggregatedValues();
		assertEquals(3, aggregated.size());
		assertTimeValue(aggregated.get(0), 10, 3.0, 2);
		assertTimeValue(aggregated.get(2), 12, 10.0, 1);

		// Statistics come from the four raw values, not the group means. The sum is 20, so the
		// mean is 5. The median of 2, 4, 4, 10 is 4. The 75th percentile is 8.5, which lies
		// between 4 and 10 rather than equalling a sample. The squared deviations 9, 1, 1 and 25
		// sum to 36, and 36 / 3 = 12, giving standard deviation √12.
		DistributionStatistics s = d.getStatistics();
		assertEquals(5.0, s.getMean(), EPS);
		assertEquals(4.0, s.getMedian(), EPS);
		assertEquals(2.0, s.getMin(), EPS);
		assertEquals(10.0, s.getMax(), EPS);
		assertEquals(4, s.getN());
		assertEquals(20.0, s.getSum(), EPS);
		assertEquals(8.5, s.getPercentile75(), EPS);
		assertEquals(Math.sqrt(12), s.getStandardDeviation(), EPS);
		assertEquals(Map.of(2.0, 1L, 4.0, 2L, 10.0, 1L), s.getHistogram());
	}

	@Test
	void rawValuesAreScaledByMetricFactorAndSortedByTime() {
		// The map keys are event times. HashMap order is not sorted, so the expected time order
		// below must come from the distribution.
		Map<Long, List<Long>> raw = new HashMap<>();
		raw.put(2L, Arrays.asList(2L, null));
		raw.put(1L, Arrays.asList(1L, 3L));
		// The expected numbers show a factor of 100 for CPU. Time 1 holds 1 and 3, whose mean 2
		// becomes 200. At time 2 the scaled sum 200 is divided by both entries, null included,
		// giving 100 with amount 2. Statistics count only the three non-null values 100, 200 and
		// 300, so the mean is 200.
		Distribution d = new Distribution("cpu", "host", Metric.CPU, raw);

		assertTrue(d.isAggregated());
		assertTimeValue(d.getValues().get(0), 1, 200.0, 2);
		assertTimeValue(d.getValues().get(1), 2, 100.0, 2);
		DistributionStatistics s = d.getStatistics();
		assertEquals(3, s.getN());
		assertEquals(200.0, s.getMean(), EPS);
		assertEquals(300.0, s.getMax(), EPS);
		assertEquals(Map.of(100.0, 1L, 200.0, 1L, 300.0, 1L), s.getHistogram());
	}

	@Test
	void aggregateKeepsIdentityAndMetric() {
		// The same checks run for both result subtypes.
		for (AbstractPerformanceEvaluationResult result : List.of(new MeasurementResult(), new SimulationResult())) {
			result.addDistributions(Metric.TRANSACTION_RESPONSETIME, List.of(rt()));
			// aggregate returns a new aggregated result and leaves the source result unaggregated.
			AbstractPerformanceEvaluationResult summary = result.aggregate();

			assertSame(result.getClass(), summary.getClass());
			assertTrue(summary.isAggregated());
			assertFalse(result.isAggregated());
			Distribution d = summary.getDistributionWithId(Metric.TRANSACTION_RESPONSETIME, "rt");
			assertInstanceOf(ResponseTimeDistribution.class, d);
			assertEquals("checkout", d.getName());
			assertEquals(Metric.TRANSACTION_RESPONSETIME, d.getMetric());
			// Three distinct times remain after aggregation.
			assertEquals(3, d.getValues().size());
			assertTimeValue(d.getAggregatedValues().get(0), 10, 3.0, 2);
		}

		// Two heap values at time 500 average to 200 with amount 2. The capacity set below must
		// survive aggregate.
		HeapUtilizationDistribution heap = new HeapUtilizationDistribution("heap-h1", "h1", Metric.HEAP,
				Arrays.asList(new TimeValue(500L, 100.0), new TimeValue(500L, 300.0), new TimeValue(502L, 250.0)));
		heap.setCapacity(4096);
		DiskUtilizationDistribution disk = new DiskUtilizationDistribution("disk-h1", "h1", Metric.DISK,
				Arrays.asList(new TimeValue(500L, 1.0)));
		// The disk rates are public fields set directly, and the assertions below expect aggregate
		// to carry them over.
		disk.diskReadRate = 300;
		disk.diskWriteRate = 120;
		MeasurementResult result = new MeasurementResult();
		result.addDistributions(Metric.HEAP, List.of(heap));
		result.addDistributions(Metric.DISK, List.of(disk));
		AbstractPerformanceEvaluationResult summary = result.aggregate();
		HeapUtilizationDistribution heapCopy = assertInstanceOf(HeapUtilizationDistribution.class,
				summary.getDistributionWithId(Metric.HEAP, "heap-h1"));
		assertEquals(4096, heapCopy.getCapacity());
		assertTimeValue(heapCopy.getAggregatedValues().get(0), 500, 200.0, 2);
		// Copying the heap copy through the constructor with true yields no aggregated values as a
		// double list.
		assertEquals(List.of(), new Distribution(heapCopy, true).getAggregatedValuesAsDoubleList());
		DiskUtilizationDistribution diskCopy = assertInstanceOf(DiskUtilizationDistribution.class,
				summary.getDistributionWithId(Metric.DISK, "disk-h1"));
		assertEquals(300, diskCopy.diskReadRate);
		assertEquals(120, diskCopy.diskWriteRate);
	}

	@Test
	void filterDropsEarlierValuesAndRecomputesStatistics() {
		MeasurementResult result = new MeasurementResult();
		result.addDistributions(Metric.TRANSACTION_RESPONSETIME, List.of(rt()));
		// Values before time 11 are dropped, leaving 4 and 10, so N is 2 and the mean is 7.
		result.filter(11);

		Distribution d = result.getDistributions(Metric.TRANSACTION_RESPONSETIME).get(0);
		assertEquals(2, d.getValues().size());
		assertEquals(11L, d.getValues().get(0).getEventTime());
		assertEquals(2, d.getStatistics().getN());
		assertEquals(7.0, d.getStatistics().getMean(), EPS);
	}

	@Test
	void serializedResultsReadBackFromStreamBytesAndFile(@TempDir Path dir) throws IOException {
		SimulationResult result = new SimulationResult();
		result.addDistributions(Metric.TRANSACTION_RESPONSETIME, List.of(rt()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The same result is written to memory and to a file, so each deserialize overload gets
		// its own input.
		result.serialize(bytes);
		File file = dir.resolve("result.ser").toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			result.serialize(out);
		}

		for (AbstractPerformanceEvaluationResult read : List.of(
				AbstractPerformanceEvaluationResult.deserialize(new ByteArrayInputStream(bytes.toByteArray())),
				AbstractPerformanceEvaluationResult.deserialize(bytes.toByteArray()),
				AbstractPerformanceEvaluationResult.deserialize(file))) {
			assertInstanceOf(SimulationResult.class, read);
			Distribution d = read.getDistributionWithId(Metric.TRANSACTION_RESPONSETIME, "rt");
			assertEquals(Metric.TRANSACTION_RESPONSETIME, d.getMetric());
			assertEquals(4, d.getValues().size());
			assertEquals(5.0, d.getStatistics().getMean(), EPS);
			assertEquals(rt().getStatistics().getHistogram(), d.getStatistics().getHistogram());
		}

		// Five arbitrary bytes make each overload return null instead of throwing.
		byte[] garbage = { 1, 2, 3, 4, 5 };
		Files.write(file.toPath(), garbage);
		assertNull(AbstractPerformanceEvaluationResult.deserialize(garbage));
		assertNull(AbstractPerformanceEvaluationResult.deserialize(new ByteArrayInputStream(garbage)));
		assertNull(AbstractPerformanceEvaluationResult.deserialize(file));
	}

	@Test
	void distributionClassPerMetric() {
		assertEquals(ResponseTimeDistribution.class, Distribution.getDistributionForMetric(Metric.TRANSACTION_RESPONSETIME));
		assertEquals(ResponseTimeDistribution.class, Distribution.getDistributionForMetric(Metric.METHOD_RESPONSETIME));
		assertEquals(CPUUtilizationDistribution.class, Distribution.getDistributionForMetric(Metric.CPU));
		assertEquals(HeapUtilizationDistribution.class, Distribution.getDistributionForMetric(Metric.HEAP));
		assertEquals(DiskUtilizationDistribution.class, Distribution.getDistributionForMetric(Metric.DISK));
		// A metric with no distribution class maps to null.
		assertNull(Distribution.getDistributionForMetric(Metric.MEASUREMENT_CPU_DEMAND));
	}

	@Test
	void additionalFieldsSetDeclaredFieldsAndSkipUnknownOnes() {
		CPUUtilizationDistribution d = new CPUUtilizationDistribution();
		// "missing" sorts first, so the declared field is set after the unknown one was skipped
		d.addAdditionalFields(new TreeMap<>(Map.of("missing", 1, "numberOfCores", 4)));
		assertEquals(4, d.getNumberOfCores());
	}
}
