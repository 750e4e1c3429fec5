/*
 * Declares a time-range query, an insert and a time-range delete on branch data rows, from which
 * the mapper builds an implementation that prepares one statement per method.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.PagingIterable;
import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.mapper.annotations.Dao;
import com.datastax.oss.driver.api.mapper.annotations.Delete;
import com.datastax.oss.driver.api.mapper.annotations.Insert;
import com.datastax.oss.driver.api.mapper.annotations.Select;

import de.syvevex.commons.model.BranchDataEntity;
import de.syvevex.commons.persistence.BaseDAO;

import java.util.UUID;

@Dao
public interface BranchDataDAO extends BaseDAO<BranchDataEntity> {
    /**
     * The names in the where clause must match the parameter names. Both timestamp bounds are
     * inclusive, and the boxed parameters allow null to be passed.
     */
    @Select(customWhereClause = "datascope = :datascope "
            + "AND shard = :shard "
            + "AND datasource_id = :datasourceId "
            + "AND agentname = :agentName "
            + "AND timestamp >= :startTime "
            + "AND timestamp <= :endTime")
     PagingIterable<BranchDataEntity> findByTime(
             UUID datascope,
             Long shard,
             UUID datasourceId,
             String agentName,
             Long startTime,
             Long endTime);

    /**
     * Returns a bound insert without executing it, so the caller can run it or batch it later.
     */
    @Insert
    BoundStatement saveToBoundStatement(BranchDataEntity entity);

    /**
     * Deletes every row in the inclusive timestamp range for one agent and shard; the bounds are
     * primitives, so they cannot be null.
     */
    @Delete(entityClass = BranchDataEntity.class, customWhereClause = "datascope = :datascope "
            + "AND datasource_id = :datasourceId "
            + "AND agentname = :agentName "
            + "AND shard = :shard "
            + "and timestamp <= :maxTimestamp "
            + "AND timestamp >= :minTimestamp")
    void deleteByTime(
            UUID datascope,
            UUID datasourceId,
            String agentName,
            Long shard,
            long minTimestamp,
            long maxTimestamp);
}
