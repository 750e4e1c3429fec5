package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.mapper.annotations.Dao;
import com.datastax.oss.driver.api.mapper.annotations.Insert;
import com.datastax.oss.driver.api.mapper.annotations.Query;

import de.syvevex.commons.model.DistinctOperationsEntity;
import de.syvevex.commons.persistence.BaseDAO;

import java.util.UUID;

/**
 * DAO over syvevex.distinct_operations, the operations of one agent with their parents.
 */
@Dao
public interface DistinctOperationsDAO extends BaseDAO<DistinctOperationsEntity> {

	/**
	 * Returns the raw rows; {@link #map(ResultSet)} turns them into entities.
	 */
	@Query("SELECT operationhashcode, parentoperationhashcode, operation FROM syvevex.distinct_operations WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName;")
	ResultSet getDistinctOperations(UUID datascope, UUID datasourceId, String agentName);

	/**
	 * Removes every operation of the agent.
	 */
	@Query("DELETE FROM syvevex.distinct_operations WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName;")
	void deleteDistinctOperations(UUID datascope, UUID datasourceId, String agentName);

	/**
	 * Returning the BoundStatement builds the insert without executing it. The caller runs it,
	 * alone or in a batch, and nothing is written until then.
	 */
	@Insert
	BoundStatement saveToBoundStatement(DistinctOperationsEntity entity);
}
