/*
 * Implements OperationByShardsDAO over a Cassandra table by binding method arguments or entity
 * fields to prepared CQL statements and running them through DaoBase. Instances come only from
 * initAsync. It builds the entity helper, optionally validates the entity against the schema, and
 * prepares all five statements concurrently. It constructs the DAO only once every preparation has
 * succeeded, and init is the blocking wrapper around it. After that, each call takes a fresh
 * builder from one of the stored prepared statements, so calls share only read-only state. Reads
 * turn rows into entities through the shared helper, and save and saveToBoundStatement use it to
 * copy entity fields into the statement.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.PagingIterable;
import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.core.cql.BoundStatementBuilder;
import com.datastax.oss.driver.api.core.cql.PreparedStatement;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.datastax.oss.driver.api.mapper.MapperContext;
import com.datastax.oss.driver.api.mapper.entity.saving.NullSavingStrategy;
import com.datastax.oss.driver.internal.core.util.concurrent.BlockingOperation;
import com.datastax.oss.driver.internal.core.util.concurrent.CompletableFutures;
import com.datastax.oss.driver.internal.mapper.DaoBase;

import de.syvevex.commons.model.OperationByShardsEntity;
import de.syvevex.commons.model.OperationByShardsEntityHelper__MapperGenerated;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A DAO provides higher level persistence operations, centralized around an entity class. It is
 * typically backed by a CQL table.
 */
public class OperationByShardsDAOImpl__MapperGenerated extends DaoBase implements OperationByShardsDAO {
  private static final Logger LOG = LoggerFactory.getLogger(OperationByShardsDAOImpl__MapperGenerated.class);

  /**
   * Shared by reads and writes: it converts rows into entities on the read paths and copies entity
   * fields into bind values in save and saveToBoundStatement.
   */
  private final OperationByShardsEntityHelper__MapperGenerated operationByShardsEntityHelper;

  /**
   * Each statement field holds a statement that was fully prepared in initAsync and is reused for
   * every call, never a pending future.
   */
  private final PreparedStatement deleteOperationByShardsStatement;

  private final PreparedStatement findShardsAndOperationsStatement;

  private final PreparedStatement saveToBoundStatementStatement;

  private final PreparedStatement saveStatement;

  private final PreparedStatement deleteStatement;

  /**
   * Private, so the only way to get an instance is through initAsync, which passes in prepared
   * statements that have already completed.
   */
  private OperationByShardsDAOImpl__MapperGenerated(MapperContext context,
      OperationByShardsEntityHelper__MapperGenerated operationByShardsEntityHelper,
      PreparedStatement deleteOperationByShardsStatement,
      PreparedStatement findShardsAndOperationsStatement,
      PreparedStatement saveToBoundStatementStatement,
      PreparedStatement saveStatement, PreparedStatement deleteStatement) {
    super(context);
    this.operationByShardsEntityHelper = operationByShardsEntityHelper;
    this.deleteOperationByShardsStatement = deleteOperationByShardsStatement;
    this.findShardsAndOperationsStatement = findShardsAndOperationsStatement;
    this.saveToBoundStatementStatement = saveToBoundStatementStatement;
    this.saveStatement = saveStatement;
    this.deleteStatement = deleteStatement;
  }

  @Override
  public void deleteOperationByShards(UUID datascope, UUID datasourceId, String agentName,
      int operationHashcode, long shard) {
    BoundStatementBuilder boundStatementBuilder = deleteOperationByShardsStatement.boundStatementBuilder();
    // The strategy is fixed to DO_NOT_SET, so the SET_TO_NULL half of each check below never
    // applies: a null key argument leaves its marker unbound instead of binding null.
    NullSavingStrategy nullSavingStrategy = NullSavingStrategy.DO_NOT_SET;
    if (datascope != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
    }
    if (datasourceId != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
    }
    if (agentName != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
    }
    // The primitive int and long arguments cannot be null, so they are always bound.
    boundStatementBuilder = boundStatementBuilder.setInt("operationHashcode", operationHashcode);
    boundStatementBuilder = boundStatementBuilder.setLong("shard", shard);
    BoundStatement boundStatement = boundStatementBuilder.build();
    execute(boundStatement);
  }

  /**
   * Reads every row for one datascope, datasource, agent and operation hash code whose shard lies
   * in a range.
   */
  @Override
  public PagingIterable<OperationByShardsEntity> findShardsAndOperations(UUID datascope,
      UUID datasourceId, String agentName, int operationHashcode, long minShard, long maxShard) {
    BoundStatementBuilder boundStatementBuilder = findShardsAndOperationsStatement.boundStatementBuilder();
    NullSavingStrategy nullSavingStrategy = NullSavingStrategy.DO_NOT_SET;
    if (datascope != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
    }
    if (datasourceId != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
    }
    if (agentName != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
    }
    boundStatementBuilder = boundStatementBuilder.setInt("operationHashcode", operationHashcode);
    // Both shard bounds are inclusive: minShard 3 and maxShard 5 match shards 3, 4 and 5, while a
    // minShard greater than maxShard matches nothing.
    boundStatementBuilder = boundStatementBuilder.setLong("minShard", minShard);
    boundStatementBuilder = boundStatementBuilder.setLong("maxShard", maxShard);
    BoundStatement boundStatement = boundStatementBuilder.build();
    // The helper maps each row to an entity, and because the result is a paging iterable, further
    // pages can be fetched as the caller iterates.
    return executeAndMapToEntityIterable(boundStatement, operationByShardsEntityHelper);
  }

  /**
   * Uses the same helper-built insert as save but from its own prepared statement, and it returns
   * the statement unexecuted so the caller can run it later or add it to a batch.
   */
  @Override
  public BoundStatement saveToBoundStatement(OperationByShardsEntity entity) {
    BoundStatementBuilder boundStatementBuilder = saveToBoundStatementStatement.boundStatementBuilder();
    // DO_NOT_SET leaves null entity fields unbound rather than writing nulls into those columns.
    operationByShardsEntityHelper.set(entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
    BoundStatement boundStatement = boundStatementBuilder.build();
    return boundStatement;
  }

  /**
   * Unlike saveToBoundStatement, this method executes the insert immediately.
   */
  @Override
  public void save(OperationByShardsEntity entity) {
    BoundStatementBuilder boundStatementBuilder = saveStatement.boundStatementBuilder();
    operationByShardsEntityHelper.set(entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
    BoundStatement boundStatement = boundStatementBuilder.build();
    execute(boundStatement);
  }

  @Override
  public void delete(OperationByShardsEntity entity) {
    BoundStatementBuilder boundStatementBuilder = deleteStatement.boundStatementBuilder();
    // Binds all five key columns by their lower-case column names, which must match the markers in
    // the statement prepared from deleteByPrimaryKeyParts(5). Unlike the other methods, null key
    // values are bound here instead of being skipped.
    boundStatementBuilder = boundStatementBuilder.set("datascope", entity.getDatascope(), UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("datasource_id", entity.getDatasourceId(), UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("agentname", entity.getAgentname(), String.class);
    boundStatementBuilder = boundStatementBuilder.setInt("operationhashcode", entity.getOperationHashcode());
    boundStatementBuilder = boundStatementBuilder.setLong("shard", entity.getShard());
    BoundStatement boundStatement = boundStatementBuilder.build();
    execute(boundStatement);
  }

  /**
   * Lets callers turn rows from their own queries into entities with the same helper the DAO uses
   * internally.
   */
  @Override
  public OperationByShardsEntity map(Row row) {
    return operationByShardsEntityHelper.get(row, false);
  }

  @Override
  public PagingIterable<OperationByShardsEntity> map(ResultSet resultSet) {
    return resultSet.map(row -> operationByShardsEntityHelper.get(row, false));
  }

  public static CompletableFuture<OperationByShardsDAO> initAsync(MapperContext context) {
    LOG.debug("[{}] Initializing new instance for keyspace = {} and table = {}", context.getSession().getName(), context.getKeyspaceId(), context.getTableId());
    // Called before the try, so anything it throws reaches the caller directly instead of arriving
    // as a failed future.
    throwIfProtocolVersionV3(context);
    try {
      OperationByShardsEntityHelper__MapperGenerated operationByShardsEntityHelper = new OperationByShardsEntityHelper__MapperGenerated(context);
      // Schema validation runs only when this custom-state flag is true. If the key is absent,
      // unboxing null throws, and the catch turns that into a failed future.
      if ((Boolean) context.getCustomState().get("datastax.mapper.schemaValidationEnabled")) {
        operationByShardsEntityHelper.validateEntityFields();
      }
      // Each preparation starts before any of them is awaited, so they all run concurrently.
      List<CompletionStage<PreparedStatement>> prepareStages = new ArrayList<>();
      SimpleStatement deleteOperationByShardsStatement_simple = replaceKeyspaceAndTablePlaceholders("DELETE FROM syvevex.operation_by_shards WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName and operationhashcode=:operationHashcode and shard=:shard;", context, null);
      LOG.debug("[{}] Preparing query `{}` for method deleteOperationByShards(java.util.UUID,java.util.UUID,java.lang.String,int,long)", context.getSession().getName(), deleteOperationByShardsStatement_simple.getQuery());
      CompletionStage<PreparedStatement> deleteOperationByShardsStatement = prepare(deleteOperationByShardsStatement_simple, context);
      prepareStages.add(deleteOperationByShardsStatement);
      SimpleStatement findShardsAndOperationsStatement_simple = replaceKeyspaceAndTablePlaceholders("SELECT * FROM syvevex.operation_by_shards WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName and operationhashcode=:operationHashcode and shard >= :minShard and shard <= :maxShard;", context, operationByShardsEntityHelper);
      LOG.debug("[{}] Preparing query `{}` for method findShardsAndOperations(java.util.UUID,java.util.UUID,java.lang.String,int,long,long)", context.getSession().getName(), findShardsAndOperationsStatement_simple.getQuery());
      CompletionStage<PreparedStatement> findShardsAndOperationsStatement = prepare(findShardsAndOperationsStatement_simple, context);
      prepareStages.add(findShardsAndOperationsStatement);
      // saveToBoundStatement and save each get their own prepared copy of the same insert built by
      // the helper.
      SimpleStatement saveToBoundStatementStatement_simple = operationByShardsEntityHelper.insert().build();
      LOG.debug("[{}] Preparing query `{}` for method saveToBoundStatement(de.syvevex.commons.model.OperationByShardsEntity)", context.getSession().getName(), saveToBoundStatementStatement_simple.getQuery());
      CompletionStage<PreparedStatement> saveToBoundStatementStatement = prepare(saveToBoundStatementStatement_simple, context);
      prepareStages.add(saveToBoundStatementStatement);
      SimpleStatement saveStatement_simple = operationByShardsEntityHelper.insert().build();
      LOG.debug("[{}] Preparing query `{}` for method save(T)", context.getSession().getName(), saveStatement_simple.getQuery());
      CompletionStage<PreparedStatement> saveStatement = prepare(saveStatement_simple, context);
      prepareStages.add(saveStatement);
      // The delete statement matches on the first five primary key columns, and the delete method
      // binds them by column name.
      SimpleStatement deleteStatement_simple = operationByShardsEntityHelper.deleteByPrimaryKeyParts(5).build();
      LOG.debug("[{}] Preparing query `{}` for method delete(T)", context.getSession().getName(), deleteStatement_simple.getQuery());
      CompletionStage<PreparedStatement> deleteStatement = prepare(deleteStatement_simple, context);
      prepareStages.add(deleteStatement);
      // allSuccessful fails the whole initialisation if any single preparation fails. Otherwise
      // getCompleted only reads values that are already present, so the DAO is built with all five
      // statements ready.
      return CompletableFutures.allSuccessful(prepareStages).thenApply(v -> (OperationByShardsDAO) new OperationByShardsDAOImpl__MapperGenerated(context, operationByShardsEntityHelper, CompletableFutures.getCompleted(deleteOperationByShardsStatement), CompletableFutures.getCompleted(findShardsAndOperationsStatement), CompletableFutures.getCompleted(saveToBoundStatementStatement), CompletableFutures.getCompleted(saveStatement), CompletableFutures.getCompleted(deleteStatement))).toCompletableFuture();
    } catch (Throwable t) {
      // Any failure thrown inside the try is returned as a failed future rather than thrown,
      // including schema validation errors and failures while building a statement.
      return CompletableFutures.failedFuture(t);
    }
  }

  public static OperationByShardsDAO init(MapperContext context) {
    // Rejects calls made on a driver I/O thread, where blocking could deadlock, and then waits
    // uninterruptibly for initAsync to finish.
    BlockingOperation.checkNotDriverThread();
    return CompletableFutures.getUninterruptibly(initAsync(context));
  }
}
