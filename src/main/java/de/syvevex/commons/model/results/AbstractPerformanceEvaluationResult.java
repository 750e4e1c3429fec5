/*
 * Keeps performance measurements as lists of Distribution objects keyed by Metric, and lets
 * subclasses build an aggregated result from them. Callers fill the map with addDistributions,
 * read it through unmodifiable views, and can truncate every stored distribution in place with
 * filter. Subclasses implement aggregate and get summarized copies per metric from
 * aggregateDistributions. The object moves through Java serialization: serialize writes it to a
 * stream, and the deserialize overloads read it back, returning null when reading fails.
 */
package de.syvevex.commons.model.results;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractPerformanceEvaluationResult implements Serializable {

	private static final long serialVersionUID = -6793101238269491143L;

	private static final transient Logger LOGGER =
			Logger.getLogger(AbstractPerformanceEvaluationResult.class.getName());

	/**
	 * EnumMap iterates in Metric declaration order, which decides which list isAggregated looks at
	 * first.
	 */
	private EnumMap<Metric, List<? extends Distribution>> distributionMap;

	public AbstractPerformanceEvaluationResult() {
		distributionMap = new EnumMap<>(Metric.class);
	}

	/**
	 * Only the map is read-only; the lists inside it are the stored ones and are not wrapped.
	 */
	public Map<Metric, List<? extends Distribution>> getDistributionMap() {
		return Collections.unmodifiableMap(distributionMap);
	}

	public List<? extends Distribution> getDistributions(Metric metric) {
		List<? extends Distribution> distribution = distributionMap.get(metric);
		if (distribution != null) {
			return Collections.unmodifiableList(distribution);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Stores the caller's list without copying it and replaces any list already held for the
	 * metric.
	 */
	public void addDistributions(Metric metric, List<? extends Distribution> distributions) {
		distributionMap.put(metric, distributions);
	}

	/**
	 * Scans the metric's list and returns the first distribution whose id matches, or null if
	 * nothing matches or the metric has no entry.
	 */
	public Distribution getDistributionWithId(Metric metric, String id) {
		for (Distribution distribution : getDistributions(metric)) {
			if (distribution.getId().equals(id)) {
				return distribution;
			}
		}
		return null;
	}

	/**
	 * Takes the flag of the first element of the first non-empty list as the flag of the whole
	 * result; if the map is empty or every list is empty, it returns false.
	 */
	public boolean isAggregated() {
		for (List<? extends Distribution> distributions : distributionMap.values()) {
			Iterator<? extends Distribution> listIterator = distributions.iterator();
			if (listIterator.hasNext()) {
				return listIterator.next().isAggregated();
			}
		}
		return false;
	}

	public abstract AbstractPerformanceEvaluationResult aggregate();

	/**
	 * Calls aggregate on copy() of each stored distribution, not on the stored one; a metric with
	 * no entry yields an empty list.
	 */
	protected List<Distribution> aggregateDistributions(Metric metric) {
		List<Distribution> summaries = new ArrayList<>();

		List<? extends Distribution> distributions = distributionMap.get(metric);

		if (distributions != null) {
			for (Distribution distribution : distributions) {
				Distribution aggregatedDistribution = distribution.copy();
				aggregatedDistribution.aggregate();
				summaries.add(aggregatedDistribution);
			}
		}

		return summaries;
	}

	/**
	 * Works in place: each distribution under every metric gets filter(truncationTime).
	 */
	public void filter(double truncationTime) {
		for (Metric metric : distributionMap.keySet()) {
			filterDistributions(metric, truncationTime);
		}
	}

	private void filterDistributions(Metric metric, double truncationTime) {
		List<? extends Distribution> distributions = distributionMap.get(metric);

		if (distributions != null) {
			for (Distribution distribution : distributions) {
				distribution.filter(truncationTime);
			}
		}
	}

	/**
	 * Closing the wrapping streams also closes the caller's stream.
	 */
	public static AbstractPerformanceEvaluationResult deserialize(InputStream inputStream) {
		try (InputStream buffer = new BufferedInputStream(inputStream);
				ObjectInput input = new ObjectInputStream(buffer)) {

			return (AbstractPerformanceEvaluationResult) input.readObject();
		} catch (IOException | ClassNotFoundException e) {
			LOGGER.log(Level.SEVERE, "Error deserializing AbstractPerformanceEvaluationResult", e);
			return null;
		}
	}

	public static AbstractPerformanceEvaluationResult deserialize(File inputFile) {
		try (InputStream is = new FileInputStream(inputFile)) {
			return deserialize(is);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Error deserializing AbstractPerformanceEvaluationResult", e);
			return null;
		}
	}

	public static AbstractPerformanceEvaluationResult deserialize(byte[] data) {
		try (ByteArrayInputStream in = new ByteArrayInputStream(data);
			ObjectInputStream input = new ObjectInputStream(in)) {

			return  (AbstractPerformanceEvaluationResult) input.readObject();
			
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "Could not open AbstractPerformanceEvaluationResult", e);
		} catch (ClassNotFoundException e) {
			LOGGER.log(Level.SEVERE, "Could not find class of serialized object", e);
		}

		return null;
	}

	/**
	 * Closing the ObjectOutputStream also closes the caller's stream; unlike deserialize, a
	 * failure is rethrown as UncheckedIOException.
	 */
	public void serialize(OutputStream stream) {
		try (ObjectOutputStream output = new ObjectOutputStream(stream)) {

			output.writeObject(this);
			output.flush();
			output.reset();

		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, "OutputStream operation failed", e);
			throw new UncheckedIOException("OutputStream operation failed", e);
		}
	}
}
