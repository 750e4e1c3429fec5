/*
 * Declares the queries for distinct_operations_with_timestamps, a table keyed by datascope,
 * datasource, agent, shard, operation hash code and timestamp, plus an insert for the entity that
 * is bound but not run; the implementation is supplied for the @Dao interface.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.mapper.annotations.Dao;
import com.datastax.oss.driver.api.mapper.annotations.Insert;
import com.datastax.oss.driver.api.mapper.annotations.Query;

import de.syvevex.commons.model.DistinctOperationsWithTimestampsEntity;
import de.syvevex.commons.persistence.BaseDAO;

import java.util.List;
import java.util.UUID;

@Dao
public interface DistinctOperationsWithTimestampsDAO extends BaseDAO<DistinctOperationsWithTimestampsEntity> {

    /**
     * The IN list takes several agents at once; for example, agents ["a","b"] returns the
     * operation hash codes of both agents in the given shard.
     */
    @Query("SELECT operationhashcode FROM syvevex.distinct_operations_with_timestamps WHERE datascope=:datascope and datasource_id=:datasourceId and agentname IN:agents and shard=:shard")
    ResultSet getOperationsForShard(UUID datascope, UUID datasourceId, List<String> agents, long shard);

    /**
     * Both timestamp bounds are inclusive: start=100 and end=200 match timestamps 100 and 200.
     */
    @Query("SELECT operationhashcode FROM syvevex.distinct_operations_with_timestamps WHERE datascope=:datascope and datasource_id=:datasourceId and agentname IN:agents and shard=:shard and operationhashcode=:operationHashcode and timestamp >= :start and timestamp <= :end;")
    ResultSet getEntryInShardForOperation(UUID datascope, UUID datasourceId, List<String> agents, long shard, int operationHashcode, long start, long end);

    /**
     * Deletes for one agent only, unlike the reads, which take a list; the timestamp range is
     * inclusive at both ends.
     */
    @Query("DELETE FROM syvevex.distinct_operations_with_timestamps WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName and shard=:shard and operationhashcode=:operationHashcode and timestamp >= :start and timestamp <= :end;")
    void deleteDistinctOperationsWithTimestamps(UUID datascope, UUID datasourceId, String agentName, long shard, int operationHashcode, long start, long end);

    /**
     * Returns the bound insert without running it, so callers can batch it or execute it
     * themselves.
     */
    @Insert
    BoundStatement saveToBoundStatement(DistinctOperationsWithTimestampsEntity entity);
}
