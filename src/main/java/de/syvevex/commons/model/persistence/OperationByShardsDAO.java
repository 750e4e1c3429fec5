/*
 * Declares a mapper DAO over operation_by_shards rows keyed by datascope, datasource, agent and
 * operation. It offers a delete for one shard, a range read across shards and an insert built for
 * later execution, on top of what BaseDAO provides.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.PagingIterable;
import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.mapper.annotations.Dao;
import com.datastax.oss.driver.api.mapper.annotations.Insert;
import com.datastax.oss.driver.api.mapper.annotations.Query;

import de.syvevex.commons.model.OperationByShardsEntity;
import de.syvevex.commons.persistence.BaseDAO;

import java.util.UUID;

/**
 * DAO over syvevex.operation_by_shards. The keyspace is fixed in the query text rather than taken
 * from the session.
 */
@Dao
public interface OperationByShardsDAO extends BaseDAO<OperationByShardsEntity> {
    @Query("DELETE FROM syvevex.operation_by_shards WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName and operationhashcode=:operationHashcode and shard=:shard;")
    void deleteOperationByShards(
            UUID datascope,
            UUID datasourceId,
            String agentName,
            int operationHashcode,
            long shard);

    /**
     * Both shard bounds are inclusive: minShard 3 and maxShard 5 return the rows of shards 3, 4
     * and 5.
     */
    @Query("SELECT * FROM syvevex.operation_by_shards WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName and operationhashcode=:operationHashcode and shard >= :minShard and shard <= :maxShard;")
    PagingIterable<OperationByShardsEntity> findShardsAndOperations(
            UUID datascope,
            UUID datasourceId,
            String agentName,
            int operationHashcode,
            long minShard,
            long maxShard);

    /**
     * Returns the bound insert without executing it, so the caller decides when and how it runs.
     */
    @Insert
    BoundStatement saveToBoundStatement(OperationByShardsEntity operationByShardsEntity);
}
