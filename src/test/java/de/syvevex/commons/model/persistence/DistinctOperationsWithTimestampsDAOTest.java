/*
 * Tests distinct operations with timestamps, where queries take a list of agents for one shard.
 * Each row records an agent, an operation hash and a timestamp. The tests check that the operation
 * lookup filters by the listed agents and that the entry lookup for one operation includes both
 * bounds. They also check that the range delete touches only the named agent's rows of that
 * operation, and that delete removes a single row.
 */
package de.syvevex.commons.model.persistence;

import static de.syvevex.commons.model.persistence.Fixtures.AGENT;
import static de.syvevex.commons.model.persistence.Fixtures.OPERATION;
import static de.syvevex.commons.model.persistence.Fixtures.SHARD;
import static de.syvevex.commons.model.persistence.Fixtures.execute;
import static de.syvevex.commons.model.persistence.Fixtures.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.syvevex.commons.LocalCassandra;
import de.syvevex.commons.model.DistinctOperationsWithTimestampsEntity;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DistinctOperationsWithTimestampsDAOTest {

	private final DistinctOperationsWithTimestampsDAO dao = LocalCassandra.mapper().distinctOperationsWithTimestampsDAO();
	private final UUID scope = UUID.randomUUID();
	private final UUID source = UUID.randomUUID();

	/**
	 * The agent is a parameter because queries here filter by a list of agents.
	 */
	private DistinctOperationsWithTimestampsEntity row(String agent, int operation, long timestamp) {
		DistinctOperationsWithTimestampsEntity entity = new DistinctOperationsWithTimestampsEntity();
		entity.setDatascope(scope);
		entity.setDatasourceId(source);
		entity.setAgentname(agent);
		entity.setShard(SHARD);
		entity.setOperationHashcode(operation);
		entity.setTimestamp(timestamp);
		return entity;
	}

	/** How many rows of the operation the agents have in the inclusive range. */
	private int entries(List<String> agents, long start, long end) {
		// Only the row count matters; the hash column is read just so values can collect one entry
		// per row.
		return values(dao.getEntryInShardForOperation(scope, source, agents, SHARD, OPERATION, start, end),
				row -> row.getInt("operationhashcode")).size();
	}

	@Test
	void getOperationsForShardReturnsOnlyTheListedAgents() {
		dao.save(row(AGENT, 1, 10));
		execute(dao.saveToBoundStatement(row("b", 2, 10)));
		dao.save(row("c", 3, 10));

		List<Long> operations = values(dao.getOperationsForShard(scope, source, List.of(AGENT, "b"), SHARD),
				row -> row.getInt("operationhashcode"));
		// Rows from different agents are sorted by natural order before comparing, so the
		// assertion does not depend on the order the rows come back in.
		operations.sort(null);
		assertEquals(List.of(1L, 2L), operations);
	}

	@Test
	void getEntryInShardForOperationIncludesBothBounds() {
		for (long timestamp : new long[] { 99, 100, 200, 201 }) {
			dao.save(row(AGENT, OPERATION, timestamp));
		}
		// This row lies inside the range but has a different operation hash, so no count includes
		// it.
		dao.save(row(AGENT, OPERATION + 1, 150));

		// From 99, 100, 200 and 201 only the two bounds count. A one-point range at either bound
		// finds one row.
		assertEquals(2, entries(List.of(AGENT), 100, 200));
		assertEquals(1, entries(List.of(AGENT), 100, 100));
		assertEquals(1, entries(List.of(AGENT), 200, 200));
	}

	@Test
	void deletesRemoveOnlyTheAgentsRowsWithinBothBounds() {
		DistinctOperationsWithTimestampsEntity first = row(AGENT, OPERATION, 99);
		dao.save(first);
		for (long timestamp : new long[] { 100, 150, 200, 201 }) {
			dao.save(row(AGENT, OPERATION, timestamp));
		}
		// Agent b has its own row at 150 inside the range, and it must outlive the delete of
		// agent.
		dao.save(row("b", OPERATION, 150));

		dao.deleteDistinctOperationsWithTimestamps(scope, source, AGENT, SHARD, OPERATION, 100, 200);
		assertEquals(0, entries(List.of(AGENT), 100, 200));
		// 99 and 201 remain.
		assertEquals(2, entries(List.of(AGENT), 0, 1000));
		assertEquals(1, entries(List.of("b"), 150, 150));

		dao.delete(first);
		assertEquals(0, entries(List.of(AGENT), 99, 99));
		// Only 201 is left.
		assertEquals(1, entries(List.of(AGENT), 0, 1000));
	}
}
