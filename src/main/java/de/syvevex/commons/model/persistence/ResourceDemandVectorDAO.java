/*
 * Declares mapper-driven queries on the ResourceDemandVector table, filtered by datascope,
 * datasource, agent, shard, and operation and parent operation hash codes. It offers a time-range
 * read and delete, plus an insert that is returned as an unexecuted statement for batching. Basic
 * entity operations are inherited from BaseDAO.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.PagingIterable;
import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.mapper.annotations.Dao;
import com.datastax.oss.driver.api.mapper.annotations.Delete;
import com.datastax.oss.driver.api.mapper.annotations.Insert;
import com.datastax.oss.driver.api.mapper.annotations.Select;

import de.syvevex.commons.model.ResourceDemandVectorEntity;
import de.syvevex.commons.persistence.BaseDAO;

import java.util.UUID;

/**
 * DAO to handle {@link ResourceDemandVectorEntity} instances to ResourceDemandVector table.
 */
@Dao
public interface ResourceDemandVectorDAO extends BaseDAO<ResourceDemandVectorEntity>
{
	/**
	 * The time range is half-open: startTime 1000 and endTime 2000 include timestamp 1000 but not
	 * 2000. shard, startTime and endTime are boxed Long values, so null can be passed for them.
	 */
	@Select(customWhereClause = "datascope = :datascope AND "
			+ "datasource_id = :datasourceId AND "
			+ "agentname = :agentName AND "
			+ "shard = :shard AND "
			+ "operationhashcode = :operationHashcode AND "
			+ "parentoperationhashcode = :parentOperationHashcode AND "
			+ "timestamp >= :startTime AND timestamp < :endTime")
	PagingIterable<ResourceDemandVectorEntity> findResourceDemandVectorsForBranchDataEntity(UUID datascope, UUID datasourceId, String agentName, Long shard,
			int operationHashcode, int parentOperationHashcode, Long startTime, Long endTime);

	/**
	 * Map JAVA Object model {@link ResourceDemandVectorEntity} to BoundStatement that can be inserted into the Cassandra Batch.
	 * 
	 * @return bound statement
	 */
	@Insert
	BoundStatement saveToBoundStatement(ResourceDemandVectorEntity entity);

	/**
	 * Here the upper bound is inclusive, unlike the select above: the same 1000 to 2000 range also
	 * deletes rows at timestamp 2000. All arguments are primitives or references that the caller
	 * must supply.
	 */
	@Delete(entityClass = ResourceDemandVectorEntity.class, customWhereClause = "datascope = :datascope AND "
			+ "datasource_id = :datasourceId AND "
			+ "agentname = :agentName AND "
			+ "shard = :shard AND "
			+ "operationhashcode = :operationHashcode AND "
			+ "parentoperationhashcode = :parentOperationHashcode AND "
			+ "timestamp >= :startTime AND timestamp <= :endTime")
	void deleteResourceDemandVectorsForTimePeriod(UUID datascope, UUID datasourceId, String agentName, long shard, int operationHashcode, int parentOperationHashcode,
			long startTime, long endTime);
}
