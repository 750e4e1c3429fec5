/*
 * Unit tests for the in-memory Sharding lookup, which Sharding.init fills with per-table
 * configurations of a start time and a millisecond interval. getShard maps a timestamp to a shard
 * start under the latest configuration begun at or before it, and getShardsBetween collects the
 * shards over a range. Results are sorted before they are compared, so the tests do not depend on
 * the order getShardsBetween returns. The configuration helper is also used by the Cassandra tests
 * to build rows.
 */
package de.syvevex.commons.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

public class ShardingTest {

	/**
	 * Builds a row in the syvevex keyspace, the keyspace every lookup in these tests queries.
	 */
	public static ShardingEntity configuration(String table, long since, int interval) {
		ShardingEntity entity = new ShardingEntity();
		entity.setKeyspaceName("syvevex");
		entity.setTableName(table);
		entity.setSince(since);
		entity.setMillisecondInterval(interval);
		return entity;
	}

	private static List<Long> sorted(List<Long> shards) {
		// Copies first so the sort never touches the list Sharding returned.
		List<Long> result = new ArrayList<>(shards);
		Collections.sort(result);
		return result;
	}

	@AfterAll
	static void reset() {
		// Leaves the shared static state empty so later test classes do not see these
		// configurations.
		Sharding.init(Collections.emptyList());
	}

	@Test
	void getShardRoundsDownUnderTheConfigurationStartedBefore() {
		Sharding.init(List.of(configuration("t", 0, 1000), configuration("t", 10_000, 5000)));
		// shards are aligned to multiples of the interval
		assertEquals(10_000, Sharding.getShard("syvevex", "t", 12_345));
		// 2999 falls under the first configuration and rounds down to a multiple of 1000.
		assertEquals(2000, Sharding.getShard("syvevex", "t", 2999));
		assertEquals(0, Sharding.getShard("syvevex", "t", 0));
		// a configuration applies from its start time on
		assertEquals(10_000, Sharding.getShard("syvevex", "t", 10_000));
		assertEquals(10_000, Sharding.getShard("syvevex", "t", 10_001));
		// 19_999 under the 5000 interval rounds down to 15_000.
		assertEquals(15_000, Sharding.getShard("syvevex", "t", 19_999));
	}

	@Test
	void getShardsBetweenUnderOneConfigurationIncludesBothEnds() {
		Sharding.init(List.of(configuration("t", 0, 1000)));
		assertEquals(List.of(1000L, 2000L, 3000L), sorted(Sharding.getShardsBetween("syvevex", "t", 1500, 3000)));
	}

	@Test
	void getShardsBetweenAcrossConfigurationsIncludesTheShardAtTimestampB() {
		Sharding.init(List.of(configuration("t", 0, 1000), configuration("t", 4000, 2000)));
		List<Long> shards = sorted(Sharding.getShardsBetween("syvevex", "t", 1500, 8000));
		// 1000 to 3000 come from the first configuration and 4000, 6000 and 8000 from the second;
		// 8000 is included because it equals the range end.
		assertEquals(List.of(1000L, 2000L, 3000L, 4000L, 6000L, 8000L), shards);
		assertEquals(Sharding.getShard("syvevex", "t", 8000), shards.get(shards.size() - 1));

		// the later configuration starts off its own and the earlier interval's boundaries
		Sharding.init(List.of(configuration("t", 0, 1000), configuration("t", 4500, 3000)));
		// 4000 still belongs to the first configuration, and the second adds only 6000 (6500
		// rounded down to a multiple of 3000), with no shard at 4500.
		assertEquals(List.of(1000L, 2000L, 3000L, 4000L, 6000L), sorted(Sharding.getShardsBetween("syvevex", "t", 1500, 6500)));
	}

	@Test
	void errors() throws Exception {
		Field instance = Sharding.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static field by reflection simulates a lookup made before init was
		// called.
		instance.set(null, null);
		assertThrows(IllegalStateException.class, () -> Sharding.getShard("syvevex", "t", 1));
		assertThrows(IllegalStateException.class, () -> Sharding.getShardsBetween("syvevex", "t", 1, 2));

		Sharding.init(List.of(configuration("t", 1000, 1000)));
		assertThrows(IllegalStateException.class, () -> Sharding.getShard("syvevex", "unknown", 5000));
		assertThrows(IllegalStateException.class, () -> Sharding.getShardsBetween("syvevex", "unknown", 1, 2));
		// 500 precedes the only configuration start at 1000, so no shard applies.
		assertThrows(IllegalStateException.class, () -> Sharding.getShard("syvevex", "t", 500));
		assertThrows(NullPointerException.class, () -> Sharding.getShardsBetween("syvevex", "t", 500, 5000));
		// A range whose start lies after its end is rejected.
		assertThrows(IllegalArgumentException.class, () -> Sharding.getShardsBetween("syvevex", "t", 5000, 4000));
	}
}
