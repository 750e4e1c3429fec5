/*
 * Declares mapper operations for loop-count entities keyed by datascope, data source, agent,
 * shard, operation and parent operation hash codes, and timestamp. A select reads one key's rows
 * within a time window, an insert builds an unexecuted statement, and a delete removes a time
 * window; further members are inherited from BaseDAO.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.PagingIterable;
import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.mapper.annotations.Dao;
import com.datastax.oss.driver.api.mapper.annotations.Delete;
import com.datastax.oss.driver.api.mapper.annotations.Insert;
import com.datastax.oss.driver.api.mapper.annotations.Select;

import de.syvevex.commons.model.LoopCountEntity;
import de.syvevex.commons.persistence.BaseDAO;

import java.util.UUID;

@Dao
public interface LoopCountDAO extends BaseDAO<LoopCountEntity> {

    /**
     * The window is half-open: startTime = 100 and endTime = 200 select timestamps 100 through
     * 199.
     */
    @Select(customWhereClause = "datascope = :datascope AND datasource_id = :datasourceId AND agentname"
            + " = :agentName AND shard = :shard AND operationhashcode = :operationHashcode AND parentoperationhashcode = :parentOperationHashcode AND timestamp >= :startTime AND timestamp"
            + " < :endTime")
    PagingIterable<LoopCountEntity> findLoopCountsForBranchDataEntity(UUID datascope,
            UUID datasourceId,
            String agentName,
            Long shard,
            int operationHashcode,
            int parentOperationHashcode,
            Long startTime,
            Long endTime);

    /**
     * Returns the insert without executing it, so the caller can run it later, for example inside
     * a batch.
     */
    @Insert
    BoundStatement saveToBoundStatement(LoopCountEntity loopCountEntity);

    /**
     * Unlike the select, the upper bound here is inclusive, so with startTime = 100 and endTime =
     * 200 a row at timestamp 200 is deleted even though the select with the same bounds would not
     * return it.
     */
    @Delete(entityClass = LoopCountEntity.class, customWhereClause = "datascope = :datascope AND datasource_id = :datasourceId AND agentname"
            + " = :agentName AND shard = :shard AND operationhashcode = :operationHashcode AND parentoperationhashcode = :parentOperationHashcode AND timestamp >= :startTime AND timestamp"
            + " <= :endTime")
    void deleteLoopCountsForTimePeriod(UUID datascope,
            UUID datasourceId,
            String agentName,
            long shard,
            int operationHashcode,
            int parentOperationHashcode,
            long startTime,
            long endTime);
}
