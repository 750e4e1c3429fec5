/*
 * Round-trips branch rows keyed by operation through the local Cassandra mapper. Rows are saved
 * both with save and with a bound statement run on the shared session. Lookups and time-range
 * deletes are checked to include both bounds and to skip rows of other timestamps or other
 * operations. It also checks that converting a found row to a plain branch entity keeps every key
 * column plus the URL and the serialized calls.
 */
package de.syvevex.commons.model.persistence;

import static de.syvevex.commons.model.persistence.Fixtures.AGENT;
import static de.syvevex.commons.model.persistence.Fixtures.OPERATION;
import static de.syvevex.commons.model.persistence.Fixtures.PARENT;
import static de.syvevex.commons.model.persistence.Fixtures.SHARD;
import static de.syvevex.commons.model.persistence.Fixtures.execute;
import static de.syvevex.commons.model.persistence.Fixtures.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.syvevex.commons.LocalCassandra;
import de.syvevex.commons.model.BranchDataByOperationEntity;
import de.syvevex.commons.model.BranchDataEntity;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class BranchDataByOperationDAOTest {

	/**
	 * Each test instance gets fresh random scope and source IDs, so rows left by other tests never
	 * enter these queries.
	 */
	private final BranchDataByOperationDAO dao = LocalCassandra.mapper().branchDataByOperationDAO();
	private final UUID scope = UUID.randomUUID();
	private final UUID source = UUID.randomUUID();

	private BranchDataByOperationEntity row(int operation, long timestamp) {
		BranchDataByOperationEntity entity = new BranchDataByOperationEntity();
		entity.setDatascope(scope);
		entity.setDatasourceId(source);
		entity.setAgentname(AGENT);
		entity.setShard(SHARD);
		entity.setOperationHashcode(operation);
		entity.setParentOperationHashcode(PARENT);
		entity.setTimestamp(timestamp);
		entity.setBehaviorDescriptorHashcode(3);
		return entity;
	}

	/**
	 * Returns the timestamps, in returned order, of the OPERATION/PARENT rows within the given
	 * range.
	 */
	private List<Long> find(long start, long end) {
		return values(dao.findByOperation(scope, source, AGENT, SHARD, OPERATION, PARENT, start, end),
				BranchDataByOperationEntity::getTimestamp);
	}

	@Test
	void findByOperationIncludesBothBoundsAndConvertsToBranchData() {
		BranchDataByOperationEntity full = row(OPERATION, 100);
		full.setExternalSystemURL("http://db:5432");
		full.setSerializedBranchCalls("[calls]");
		dao.save(full);
		// These rows go through saveToBoundStatement, so both write paths are checked.
		for (long timestamp : new long[] { 99, 200, 201 }) {
			execute(dao.saveToBoundStatement(row(OPERATION, timestamp)));
		}
		// This row sits inside the range but has another operation hash, so no query here may
		// return it.
		dao.save(row(OPERATION + 1, 150));

		// 99 and 201 fall outside the range, and 150 belongs to the other operation. Both bounds,
		// 100 and 200, are kept.
		assertEquals(List.of(100L, 200L), find(100, 200));
		// A range whose start equals its end selects exactly the fully populated row at 100.
		BranchDataEntity converted = dao.findByOperation(scope, source, AGENT, SHARD, OPERATION, PARENT, 100L, 100L).one()
				.toBranchDataEntity();
		assertEquals(List.of(scope, source, AGENT, SHARD, 100L, OPERATION, PARENT, 3),
				List.of(converted.getDatascope(), converted.getDatasourceId(), converted.getAgentname(), converted.getShard(),
						converted.getTimestamp(), converted.getOperationHashcode(), converted.getParentOperationHashcode(),
						converted.getBehaviorDescriptorHashcode()));
		assertEquals("http://db:5432", converted.getExternalSystemURL());
		assertEquals("[calls]", converted.getSerializedBranchCalls());
	}

	@Test
	void deleteByTimeRemovesBothBoundsAndDeleteRemovesOneRow() {
		for (long timestamp : new long[] { 99, 100, 150, 200, 201 }) {
			dao.save(row(OPERATION, timestamp));
		}
		// Rows 100, 150 and 200 go, so both bounds are deleted. The one-row delete below then
		// removes 99 alone.
		dao.deleteByTime(scope, source, AGENT, SHARD, OPERATION, PARENT, 100, 200);
		assertEquals(List.of(99L, 201L), find(0, 1000));

		dao.delete(row(OPERATION, 99));
		assertEquals(List.of(201L), find(0, 1000));
	}
}
