/*
 * Tests resource-demand-vector rows, which carry fourteen demand and capacity columns per
 * timestamp. One row gets every column set to a distinct value, and reading it back in a fixed
 * order shows each column round-trips. The find query includes its start but excludes its end,
 * while the time-period delete removes both bounds and delete removes one row.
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
import de.syvevex.commons.model.ResourceDemandVectorEntity;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ResourceDemandVectorDAOTest {

	private final ResourceDemandVectorDAO dao = LocalCassandra.mapper().resourceDemandVectorDAO();
	private final UUID scope = UUID.randomUUID();
	private final UUID source = UUID.randomUUID();

	private ResourceDemandVectorEntity row(long timestamp) {
		ResourceDemandVectorEntity entity = new ResourceDemandVectorEntity();
		entity.setDatascope(scope);
		entity.setDatasourceId(source);
		entity.setAgentname(AGENT);
		entity.setShard(SHARD);
		entity.setOperationHashcode(OPERATION);
		entity.setParentOperationHashcode(PARENT);
		entity.setTimestamp(timestamp);
		entity.setBehaviorDescriptorHashcode(3);
		entity.setId(UUID.randomUUID());
		return entity;
	}

	/**
	 * Reads the fourteen values in the same order as the setters in the first test. Because each
	 * expected value is distinct, one list comparison catches a missing or swapped column.
	 */
	private static List<Long> demands(ResourceDemandVectorEntity e) {
		return List.of(e.getCpuDemand(), e.getNetworkInboundDemand(), e.getNetworkOutboundDemand(), e.getHddWriteDemand(),
				e.getHddReadDemand(), e.getResponseTime(), e.getTotalResponseTime(), e.getAllocatedHeapBytes(),
				e.getTotalHeapsize(), e.getUsedMemoryBeforeGC(), e.getAllocatedThreads(), e.getMaximumThreadCount(),
				e.getAllocatedConnections(), e.getMaximumConnectionCount());
	}

	/**
	 * Returns the timestamps of the rows found in the given range.
	 */
	private List<Long> find(long start, long end) {
		return values(dao.findResourceDemandVectorsForBranchDataEntity(scope, source, AGENT, SHARD, OPERATION, PARENT, start, end),
				ResourceDemandVectorEntity::getTimestamp);
	}

	@Test
	void findIncludesStartButExcludesEndAndReturnsTheDemands() {
		ResourceDemandVectorEntity full = row(100);
		full.setCpuDemand(1);
		full.setNetworkInboundDemand(2);
		full.setNetworkOutboundDemand(3);
		full.setHddWriteDemand(4);
		full.setHddReadDemand(5);
		full.setResponseTime(6);
		full.setTotalResponseTime(7);
		full.setAllocatedHeapBytes(8);
		full.setTotalHeapsize(9);
		full.setUsedMemoryBeforeGC(10);
		full.setAllocatedThreads(11);
		full.setMaximumThreadCount(12);
		full.setAllocatedConnections(13);
		full.setMaximumConnectionCount(14);
		dao.save(full);
		dao.save(row(99));
		execute(dao.saveToBoundStatement(row(150)));
		execute(dao.saveToBoundStatement(row(200)));

		// 99 is before the start and 200 equals the excluded end, so only 100 and 150 come back.
		assertEquals(List.of(100L, 150L), find(100, 200));
		// The range [100, 101) selects only the fully populated row.
		ResourceDemandVectorEntity read = dao
				.findResourceDemandVectorsForBranchDataEntity(scope, source, AGENT, SHARD, OPERATION, PARENT, 100L, 101L).one();
		// The ID is compared first to show that the fully populated row was found.
		assertEquals(full.getId(), read.getId());
		assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L), demands(read));
	}

	@Test
	void deleteForTimePeriodRemovesBothBoundsAndDeleteRemovesOneRow() {
		ResourceDemandVectorEntity first = row(99);
		dao.save(first);
		for (long timestamp : new long[] { 100, 150, 200, 201 }) {
			dao.save(row(timestamp));
		}
		// Here the end bound 200 is removed too, leaving 99 and 201.
		dao.deleteResourceDemandVectorsForTimePeriod(scope, source, AGENT, SHARD, OPERATION, PARENT, 100, 200);
		assertEquals(List.of(99L, 201L), find(0, 1000));

		dao.delete(first);
		assertEquals(List.of(201L), find(0, 1000));
	}
}
