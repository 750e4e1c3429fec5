/*
 * Round-trips plain branch rows through the local Cassandra mapper. Rows are saved both directly
 * and through a bound statement. It checks that the time lookup includes both bounds and returns
 * the operation, parent operation, URL and serialized calls unchanged. It also checks that a
 * time-range delete removes both bounds while delete removes one row.
 */
package de.syvevex.commons.model.persistence;

import static de.syvevex.commons.model.persistence.Fixtures.AGENT;
import static de.syvevex.commons.model.persistence.Fixtures.SHARD;
import static de.syvevex.commons.model.persistence.Fixtures.execute;
import static de.syvevex.commons.model.persistence.Fixtures.operation;
import static de.syvevex.commons.model.persistence.Fixtures.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.syvevex.commons.LocalCassandra;
import de.syvevex.commons.model.BranchDataEntity;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class BranchDataDAOTest {

	private final BranchDataDAO dao = LocalCassandra.mapper().branchDataDAO();
	private final UUID scope = UUID.randomUUID();
	private final UUID source = UUID.randomUUID();

	private BranchDataEntity row(long timestamp) {
		BranchDataEntity entity = new BranchDataEntity();
		entity.setDatascope(scope);
		entity.setDatasourceId(source);
		entity.setAgentname(AGENT);
		entity.setShard(SHARD);
		entity.setTimestamp(timestamp);
		entity.setOperationHashcode(1);
		entity.setParentOperationHashcode(2);
		entity.setBehaviorDescriptorHashcode(3);
		return entity;
	}

	/**
	 * findByTime takes the shard before source and agent, an order that differs from
	 * deleteByTime's.
	 */
	private List<Long> find(long start, long end) {
		return values(dao.findByTime(scope, SHARD, source, AGENT, start, end), BranchDataEntity::getTimestamp);
	}

	@Test
	void findByTimeIncludesBothBoundsAndReturnsTheColumns() {
		BranchDataEntity full = row(100);
		full.setOperation(operation("checkout"));
		full.setParentOperation(operation("handleRequest"));
		full.setExternalSystemURL("http://db:5432");
		full.setSerializedBranchCalls("[calls]");
		dao.save(full);
		// Writes through the bound-statement path land in the same table as save.
		for (long timestamp : new long[] { 99, 150, 200, 201 }) {
			execute(dao.saveToBoundStatement(row(timestamp)));
		}

		// Only 99 and 201 are dropped, so both bounds are included.
		assertEquals(List.of(100L, 150L, 200L), find(100, 200));
		BranchDataEntity read = dao.findByTime(scope, SHARD, source, AGENT, 100L, 100L).one();
		// Entity equality is asserted, and the operation objects and text columns are also
		// compared one by one to show they were stored.
		assertEquals(full, read);
		assertEquals(full.getOperation(), read.getOperation());
		assertEquals(full.getParentOperation(), read.getParentOperation());
		assertEquals("http://db:5432", read.getExternalSystemURL());
		assertEquals("[calls]", read.getSerializedBranchCalls());
	}

	@Test
	void deleteByTimeRemovesBothBoundsAndDeleteRemovesOneRow() {
		for (long timestamp : new long[] { 99, 100, 150, 200, 201 }) {
			dao.save(row(timestamp));
		}
		// 100, 150 and 200 are removed and the outer rows stay. The delete of row 99 then leaves
		// only 201.
		dao.deleteByTime(scope, source, AGENT, SHARD, 100, 200);
		assertEquals(List.of(99L, 201L), find(0, 1000));

		dao.delete(row(99));
		assertEquals(List.of(201L), find(0, 1000));
	}
}
