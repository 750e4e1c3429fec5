/*
 * Declares driver-mapper queries over branch data, keyed by operation and parent operation: a
 * ranged select, an insert returned as a statement, and a ranged delete. The mapper processor
 * generates the implementation, and ModelMapper.branchDataByOperationDAO() hands out an instance.
 * Both the select and the delete first fix one partition by datascope, datasource, agent and
 * shard. They then narrow the rows by the two operation hash codes and a time window.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.PagingIterable;
import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.mapper.annotations.Dao;
import com.datastax.oss.driver.api.mapper.annotations.Delete;
import com.datastax.oss.driver.api.mapper.annotations.Insert;
import com.datastax.oss.driver.api.mapper.annotations.Select;

import de.syvevex.commons.model.BranchDataByOperationEntity;
import de.syvevex.commons.persistence.BaseDAO;

import java.util.UUID;

/**
 * DAO for branch data listed by operation and parent operation.
 */
@Dao
public interface BranchDataByOperationDAO extends BaseDAO<BranchDataByOperationEntity> {

	/**
	 * The time bounds are inclusive at both ends.
	 */
	@Select(customWhereClause = "datascope = :datascope AND datasource_id = :datasourceId AND agentname = :agentName AND shard = :shard AND operationhashcode =: operationHashcode AND parentoperationhashcode =: parentOperationHashcode AND timestamp >= :startTime AND timestamp <= :endTime")
	PagingIterable<BranchDataByOperationEntity> findByOperation(UUID datascope, UUID datasourceId, String agentName,
			Long shard, Integer operationHashcode, Integer parentOperationHashcode, Long startTime, Long endTime);

	/**
	 * Returns the bound insert without running it. Nothing is written until the caller executes
	 * the statement, either alone or together with others.
	 */
	@Insert
	BoundStatement saveToBoundStatement(BranchDataByOperationEntity entity);

	/**
	 * Deletes the rows of one operation and parent in the inclusive range minTimestamp to
	 * maxTimestamp.
	 */
	@Delete(entityClass = BranchDataByOperationEntity.class, customWhereClause = "datascope = :datascope AND datasource_id = :datasourceId AND agentname = :agentName AND shard = :shard and operationhashcode = :operationHashcode and parentoperationhashcode = :parentOperationHashcode and timestamp <= :maxTimestamp AND timestamp >= :minTimestamp")
	void deleteByTime(UUID datascope, UUID datasourceId, String agentName, Long shard, int operationHashcode,
			int parentOperationHashcode, long minTimestamp, long maxTimestamp);
}
