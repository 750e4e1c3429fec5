/*
 * Tests the table of distinct operations per agent. Its lookup returns raw rows, which are read by
 * column name or turned into entities with dao.map. The test writes with save and with a bound
 * statement, and reads the operation and parent hashes and the operation object back. It also
 * checks that delete removes one row while deleteDistinctOperations clears every row of the agent.
 */
package de.syvevex.commons.model.persistence;

import static de.syvevex.commons.model.persistence.Fixtures.AGENT;
import static de.syvevex.commons.model.persistence.Fixtures.PARENT;
import static de.syvevex.commons.model.persistence.Fixtures.execute;
import static de.syvevex.commons.model.persistence.Fixtures.operation;
import static de.syvevex.commons.model.persistence.Fixtures.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.syvevex.commons.LocalCassandra;
import de.syvevex.commons.model.DistinctOperationsEntity;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class DistinctOperationsDAOTest {

	private final DistinctOperationsDAO dao = LocalCassandra.mapper().distinctOperationsDAO();
	private final UUID scope = UUID.randomUUID();
	private final UUID source = UUID.randomUUID();

	private DistinctOperationsEntity row(int operation, String name) {
		DistinctOperationsEntity entity = new DistinctOperationsEntity();
		entity.setDatascope(scope);
		entity.setDatasourceId(source);
		entity.setAgentname(AGENT);
		entity.setOperationHashcode(operation);
		entity.setParentOperationHashcode(PARENT);
		entity.setOperation(operation(name));
		return entity;
	}

	/**
	 * The lookup yields raw rows, so the hash is read by column name and widened to long by
	 * values.
	 */
	private List<Long> operations() {
		return values(dao.getDistinctOperations(scope, source, AGENT), row -> row.getInt("operationhashcode"));
	}

	@Test
	void getDistinctOperationsMapsToEntitiesWithTheirOperation() {
		dao.save(row(1, "checkout"));
		execute(dao.saveToBoundStatement(row(2, "pay")));

		// dao.map turns the raw rows into entities with their operation objects rebuilt.
		List<DistinctOperationsEntity> read = dao.map(dao.getDistinctOperations(scope, source, AGENT)).all();
		// The asserted order is ascending operation hash.
		assertEquals(List.of(1L, 2L), values(read, DistinctOperationsEntity::getOperationHashcode));
		// Both rows carry PARENT, which is 22.
		assertEquals(List.of(22L, 22L), values(read, DistinctOperationsEntity::getParentOperationHashcode));
		assertEquals(operation("checkout"), read.get(0).getOperation());
		assertEquals(operation("pay"), read.get(1).getOperation());
	}

	@Test
	void deleteRemovesOneRowAndDeleteDistinctOperationsTheWholeAgent() {
		DistinctOperationsEntity first = row(1, "checkout");
		dao.save(first);
		dao.save(row(2, "pay"));
		dao.save(row(3, "ship"));

		dao.delete(first);
		assertEquals(List.of(2L, 3L), operations());
		// Deleting by scope, source and agent alone empties all rows that remain.
		dao.deleteDistinctOperations(scope, source, AGENT);
		assertEquals(List.of(), operations());
	}
}
