/*
 * Maps a keyspace, a table and a timestamp to the start of the time shard that holds it. init
 * replaces the static volatile instance with a table built from sharding rows: for each
 * "keyspace.table" key, a TreeMap from the time a configuration starts to apply to its interval in
 * milliseconds. getShard rounds one timestamp down to a multiple of the interval in force at that
 * time. getShardsBetween lists the shard starts that cover a range and switches interval at each
 * configuration boundary. Both throw IllegalStateException until init has run.
 */
package de.syvevex.commons.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

public class Sharding {

	private static final Logger LOGGER = Logger.getLogger(Sharding.class.getName());

	private static volatile Sharding instance;

	private Map<String, TreeMap<Long, Integer>> shardingConfiguration;

	private Sharding() {

	}

	private Sharding(List<ShardingEntity> shardingEntities) {
		this.shardingConfiguration = new HashMap<>();

		for (ShardingEntity shardingEntity : shardingEntities) {
			String keyspaceTableName = getFullTableName(shardingEntity.getKeyspaceName(), shardingEntity.getTableName());

			// A second row with the same table and the same since value replaces the earlier
			// interval.
			if (shardingConfiguration.containsKey(keyspaceTableName)) {
				shardingConfiguration.get(keyspaceTableName).put(shardingEntity.getSince(),
						shardingEntity.getMillisecondInterval());
			} else {
				TreeMap<Long, Integer> timedShardingConfiguration = new TreeMap<>();
				timedShardingConfiguration.put(shardingEntity.getSince(), shardingEntity.getMillisecondInterval());
				this.shardingConfiguration.put(keyspaceTableName, timedShardingConfiguration);
			}
		}
	}

	public static void init(List<ShardingEntity> shardingEntities) {
		// The instance is fully built before it is assigned, so readers see the old configuration
		// or the new one, never a half-filled map.
		instance = new Sharding(shardingEntities);
	}

	public static boolean isInitialized() {
		return instance != null;
	}

	private static String getFullTableName(String keyspace, String table) {
		return keyspace + "." + table;
	}

	public static long getShard(String keyspace, String table, long timestamp) {
		if (instance == null) {
			throw new IllegalStateException("Sharding not initialized");
		}

		TreeMap<Long, Integer> timedShardingConfiguration = instance.shardingConfiguration
				.get(getFullTableName(keyspace, table));
		if (timedShardingConfiguration == null) {
			LOGGER.severe("No sharding configuration for " + keyspace + "." + table + " available");
			throw new IllegalStateException("No sharding configuration for requested table available");
		}

		// Zero maps to 1, which lies in the same shard for any interval above 1.
		timestamp = timestamp == 0L ? 1L : timestamp;

		// Picks the configuration that started at or before the timestamp.
		Entry<Long, Integer> entry = timedShardingConfiguration.floorEntry(timestamp);

		if (entry == null) {
			LOGGER.severe("No sharding configuration for " + keyspace + "." + table + " for " + timestamp
					+ " available");
			throw new IllegalStateException("No sharding configuration for requested time available");
		}
		return getShard(timestamp, entry.getValue());
	}

	// Modulo operation to make sure that timestamps are always divided into the same
	// partitions
	private static long getShard(long timestamp, int interval) {
		// Rounds down to a multiple of the interval: timestamp 125000 with interval 60000 gives
		// 125000 - 5000 = 120000. An interval of 0 throws ArithmeticException.
		return timestamp - (timestamp % interval);
	}

	public static List<Long> getShardsBetween(String keyspace, String table, long timestampA, long timestampB) {
		if (instance == null) {
			throw new IllegalStateException("Sharding not initialized");
		}

		if (timestampA > timestampB) {
			throw new IllegalArgumentException("timestampA needs to be less than or equal to timestampB");
		}

		TreeMap<Long, Integer> timedShardingConfiguration = instance.shardingConfiguration
				.get(getFullTableName(keyspace, table));
		if (timedShardingConfiguration == null) {
			LOGGER.severe("No sharding configuration for " + keyspace + "." + table + " available");
			throw new IllegalStateException("No sharding configuration for requested table available");
		}

		Set<Long> shards = new HashSet<>();

		// Non-positive starts become 1, which lies in the same shard as 0 for any interval above 1.
		timestampA = timestampA <= 0L ? 1L : timestampA;

		// These lookups unbox, so a timestamp with no configuration at or before it throws
		// NullPointerException.
		long lowerBound = timedShardingConfiguration.floorKey(timestampA);
		long upperBound = timedShardingConfiguration.floorKey(timestampB);

		long currentTimestamp = timestampA;

		// With a single configuration, the loop steps one interval at a time, aligns each step to
		// a shard start and stops after timestampB. Example with interval 100, A=250 and B=420:
		// the result is 200, 300, 400.
		if (lowerBound == upperBound) {
			int interval = timedShardingConfiguration.get(lowerBound);

			while (currentTimestamp <= timestampB) {
				currentTimestamp = getShard(currentTimestamp, interval);
				shards.add(currentTimestamp);
				currentTimestamp += interval;
			}
		} else {

			// With several configurations, each one adds shards from the current timestamp up to
			// the next configuration's since value, and stepping then restarts exactly at that
			// value. Example with {0:100, 1000:500}, A=850 and B=1600: the result is 800, 900,
			// then 1000, 1500.
			Map<Long, Integer> subMap = timedShardingConfiguration.subMap(lowerBound, true, upperBound, true);

			Iterator<Entry<Long, Integer>> configurationIterator = subMap.entrySet().iterator();

			Entry<Long, Integer> configuration = configurationIterator.next();

			while (configurationIterator.hasNext()) {
				Entry<Long, Integer> upperBoundConfiguration = configurationIterator.next();

				while (currentTimestamp < upperBoundConfiguration.getKey()) {
					currentTimestamp = getShard(currentTimestamp, configuration.getValue());
					shards.add(currentTimestamp);

					currentTimestamp += configuration.getValue();
				}

				currentTimestamp = upperBoundConfiguration.getKey();
				configuration = upperBoundConfiguration;

				if (!configurationIterator.hasNext()) {
					// Under the last configuration the bound is inclusive, as in the
					// single-configuration branch above.
					while (currentTimestamp <= timestampB) {
						currentTimestamp = getShard(currentTimestamp, configuration.getValue());
						shards.add(currentTimestamp);

						currentTimestamp += configuration.getValue();
					}
				}
			}
		}
		// The list comes from a HashSet, so it holds no duplicates and its order is unspecified.
		return new ArrayList<>(shards);
	}
}
