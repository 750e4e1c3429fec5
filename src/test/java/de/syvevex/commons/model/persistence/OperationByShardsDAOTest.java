/*
 * Tests the index from shards to operations, where each row names one shard of one agent's
 * operation. The find query takes a minimum and maximum shard and includes both ends. The delete
 * by shard and the delete by entity each remove exactly one shard.
 */
package de.syvevex.commons.model.persistence;

import static de.syvevex.commons.model.persistence.Fixtures.AGENT;
import static de.syvevex.commons.model.persistence.Fixtures.OPERATION;
import static de.syvevex.commons.model.persistence.Fixtures.execute;
import static de.syvevex.commons.model.persistence.Fixtures.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.syvevex.commons.LocalCassandra;
import de.syvevex.commons.model.OperationByShardsEntity;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class OperationByShardsDAOTest {

	private final OperationByShardsDAO dao = LocalCassandra.mapper().operationByShardsDAO();
	private final UUID scope = UUID.randomUUID();
	private final UUID source = UUID.randomUUID();

	private OperationByShardsEntity row(long shard) {
		OperationByShardsEntity entity = new OperationByShardsEntity();
		entity.setDatascope(scope);
		entity.setDatasourceId(source);
		entity.setAgentname(AGENT);
		entity.setOperationHashcode(OPERATION);
		entity.setShard(shard);
		return entity;
	}

	private List<Long> find(long minShard, long maxShard) {
		return values(dao.findShardsAndOperations(scope, source, AGENT, OPERATION, minShard, maxShard),
				OperationByShardsEntity::getShard);
	}

	@Test
	void findShardsAndOperationsIncludesBothEnds() {
		// Saves shards 1000, 2000 and 3000. Shards 4000 and 5000 are added next through bound
		// statements.
		for (long shard = 1; shard <= 3; shard++) {
			dao.save(row(shard * 1000));
		}
		execute(dao.saveToBoundStatement(row(4000)));
		execute(dao.saveToBoundStatement(row(5000)));

		// Both ends of the shard range, 2000 and 4000, are returned.
		assertEquals(List.of(2000L, 3000L, 4000L), find(2000, 4000));
		// With the bounds swapped, nothing is found and no error is raised.
		assertEquals(List.of(), find(4000, 2000));
	}

	@Test
	void deleteOperationByShardsAndDeleteRemoveOneShardEach() {
		for (long shard = 1; shard <= 3; shard++) {
			dao.save(row(shard * 1000));
		}
		// Only shard 2000 is named, so 1000 and 3000 stay.
		dao.deleteOperationByShards(scope, source, AGENT, OPERATION, 2000);
		assertEquals(List.of(1000L, 3000L), find(0, 10_000));

		dao.delete(row(1000));
		assertEquals(List.of(3000L), find(0, 10_000));
	}
}
