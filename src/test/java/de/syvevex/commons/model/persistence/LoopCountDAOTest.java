/*
 * Tests loop-count rows, each holding a looped call hash, a loop count and an occurrence count.
 * Each row derives its loop count and occurrences from its timestamp, so any row read back can be
 * checked against its time. The find query includes its start but excludes its end. In contrast,
 * the time-period delete removes both bounds, and delete removes one row.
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
import de.syvevex.commons.model.LoopCountEntity;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LoopCountDAOTest {

	private final LoopCountDAO dao = LocalCassandra.mapper().loopCountDAO();
	private final UUID scope = UUID.randomUUID();
	private final UUID source = UUID.randomUUID();

	private LoopCountEntity row(long timestamp) {
		LoopCountEntity entity = new LoopCountEntity();
		entity.setDatascope(scope);
		entity.setDatasourceId(source);
		entity.setAgentname(AGENT);
		entity.setShard(SHARD);
		entity.setOperationHashcode(OPERATION);
		entity.setParentOperationHashcode(PARENT);
		entity.setTimestamp(timestamp);
		entity.setBehaviorDescriptorHashcode(3);
		// Each row gets its own random ID.
		entity.setId(UUID.randomUUID());
		entity.setLoopedExternalOperationCallHash(44);
		// Loop count equals the timestamp and occurrences are ten times it. So row 150 must read
		// back 150 and 1500.
		entity.setLoopcount((int) timestamp);
		entity.setOccurrences(timestamp * 10);
		return entity;
	}

	private List<Long> find(long start, long end) {
		return values(dao.findLoopCountsForBranchDataEntity(scope, source, AGENT, SHARD, OPERATION, PARENT, start, end),
				LoopCountEntity::getTimestamp);
	}

	@Test
	void findIncludesStartButExcludesEndAndReturnsTheCounts() {
		dao.save(row(99));
		dao.save(row(100));
		execute(dao.saveToBoundStatement(row(150)));
		execute(dao.saveToBoundStatement(row(200)));

		// 100 is included but 200 is not, so the find range is half-open, [start, end).
		assertEquals(List.of(100L, 150L), find(100, 200));
		// The range [150, 151) selects only the row at 150.
		LoopCountEntity read = dao.findLoopCountsForBranchDataEntity(scope, source, AGENT, SHARD, OPERATION, PARENT, 150L, 151L)
				.one();
		assertEquals(44, read.getLoopedExternalOperationCallHash());
		assertEquals(150, read.getLoopcount());
		assertEquals(1500L, read.getOccurrences());
	}

	@Test
	void deleteForTimePeriodRemovesBothBoundsAndDeleteRemovesOneRow() {
		LoopCountEntity first = row(99);
		dao.save(first);
		for (long timestamp : new long[] { 100, 150, 200, 201 }) {
			dao.save(row(timestamp));
		}
		// Unlike find, this delete also removes the end bound 200, leaving 99 and 201.
		dao.deleteLoopCountsForTimePeriod(scope, source, AGENT, SHARD, OPERATION, PARENT, 100, 200);
		assertEquals(List.of(99L, 201L), find(0, 1000));

		dao.delete(first);
		assertEquals(List.of(201L), find(0, 1000));
	}
}
