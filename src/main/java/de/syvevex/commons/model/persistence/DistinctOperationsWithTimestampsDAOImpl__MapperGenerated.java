/*
 * Implements the DAO for the distinct_operations_with_timestamps table on the DataStax Java driver
 * object mapper. initAsync builds the entity helper, starts preparing six statements concurrently,
 * and constructs the instance only after all of them succeed; the instance holds them in final
 * fields, so every later call binds against an already-prepared statement. Three query methods
 * bind named markers from their arguments by hand and run synchronously through the inherited
 * execute. save, saveToBoundStatement and delete instead bind from an entity, through the helper
 * or the entity's key getters. The two map overloads turn rows back into entities with the same
 * helper.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.PagingIterable;
import com.datastax.oss.driver.api.core.cql.BoundStatement;
import com.datastax.oss.driver.api.core.cql.BoundStatementBuilder;
import com.datastax.oss.driver.api.core.cql.PreparedStatement;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.datastax.oss.driver.api.core.type.reflect.GenericType;
import com.datastax.oss.driver.api.mapper.MapperContext;
import com.datastax.oss.driver.api.mapper.entity.saving.NullSavingStrategy;
import com.datastax.oss.driver.internal.core.util.concurrent.BlockingOperation;
import com.datastax.oss.driver.internal.core.util.concurrent.CompletableFutures;
import com.datastax.oss.driver.internal.mapper.DaoBase;

import de.syvevex.commons.model.DistinctOperationsWithTimestampsEntity;
import de.syvevex.commons.model.DistinctOperationsWithTimestampsEntityHelper__MapperGenerated;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DistinctOperationsWithTimestampsDAOImpl__MapperGenerated
    extends DaoBase
    implements DistinctOperationsWithTimestampsDAO {
  /**
   * Type token for binding List<String> values: a plain List.class would lose the element type to
   * erasure, so the driver could not pick the list-of-text codec for the agents marker.
   */
  private static final GenericType<List<String>> GENERIC_TYPE = new GenericType<List<String>>() {};

  private static final Logger LOG = LoggerFactory.getLogger(DistinctOperationsWithTimestampsDAOImpl__MapperGenerated.class);

  /**
   * Shared by the save methods, both map overloads and initAsync, which uses it to build the
   * insert and key-based delete queries.
   */
  private final DistinctOperationsWithTimestampsEntityHelper__MapperGenerated distinctOperationsWithTimestampsEntityHelper;

  /**
   * Each statement field is prepared once in initAsync and reused for every call; each call takes
   * a fresh BoundStatementBuilder from it, so concurrent callers do not share builder state.
   */
  private final PreparedStatement getOperationsForShardStatement;

  private final PreparedStatement getEntryInShardForOperationStatement;

  private final PreparedStatement deleteDistinctOperationsWithTimestampsStatement;

  private final PreparedStatement saveToBoundStatementStatement;

  private final PreparedStatement saveStatement;

  private final PreparedStatement deleteStatement;

  /**
   * Private so that instances come only from initAsync, which passes in statements whose
   * preparation has already completed successfully.
   */
  private DistinctOperationsWithTimestampsDAOImpl__MapperGenerated(MapperContext context,
      DistinctOperationsWithTimestampsEntityHelper__MapperGenerated distinctOperationsWithTimestampsEntityHelper,
      PreparedStatement getOperationsForShardStatement,
      PreparedStatement getEntryInShardForOperationStatement,
      PreparedStatement deleteDistinctOperationsWithTimestampsStatement,
      PreparedStatement saveToBoundStatementStatement,
      PreparedStatement saveStatement,
      PreparedStatement deleteStatement) {
    super(context);
    this.distinctOperationsWithTimestampsEntityHelper = distinctOperationsWithTimestampsEntityHelper;
    this.getOperationsForShardStatement = getOperationsForShardStatement;
    this.getEntryInShardForOperationStatement = getEntryInShardForOperationStatement;
    this.deleteDistinctOperationsWithTimestampsStatement = deleteDistinctOperationsWithTimestampsStatement;
    this.saveToBoundStatementStatement = saveToBoundStatementStatement;
    this.saveStatement = saveStatement;
    this.deleteStatement = deleteStatement;
  }

  @Override
  public ResultSet getOperationsForShard(UUID datascope, UUID datasourceId, List<String> agents,
      long shard) {
    BoundStatementBuilder boundStatementBuilder = getOperationsForShardStatement.boundStatementBuilder();
    // The strategy is fixed to DO_NOT_SET, so the SET_TO_NULL half of each check below is never
    // true, and a null argument leaves its marker unset rather than bound to null.
    NullSavingStrategy nullSavingStrategy = NullSavingStrategy.DO_NOT_SET;
    if (datascope != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
    }
    if (datasourceId != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
    }
    if (agents != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      // agents feeds the IN clause, so a list such as [a, b] matches rows whose agentname is a or
      // b.
      boundStatementBuilder = boundStatementBuilder.set("agents", agents, GENERIC_TYPE);
    }
    // Primitive arguments cannot be null, so shard and the other numeric markers are always bound.
    boundStatementBuilder = boundStatementBuilder.setLong("shard", shard);
    BoundStatement boundStatement = boundStatementBuilder.build();
    // Runs synchronously through the inherited execute and returns the raw ResultSet; the prepared
    // query selects only the operationhashcode column.
    return execute(boundStatement);
  }

  @Override
  public ResultSet getEntryInShardForOperation(UUID datascope, UUID datasourceId,
      List<String> agents, long shard, int operationHashcode, long start, long end) {
    BoundStatementBuilder boundStatementBuilder = getEntryInShardForOperationStatement.boundStatementBuilder();
    NullSavingStrategy nullSavingStrategy = NullSavingStrategy.DO_NOT_SET;
    if (datascope != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
    }
    if (datasourceId != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
    }
    if (agents != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("agents", agents, GENERIC_TYPE);
    }
    boundStatementBuilder = boundStatementBuilder.setLong("shard", shard);
    boundStatementBuilder = boundStatementBuilder.setInt("operationHashcode", operationHashcode);
    // Both bounds are inclusive in the query: start = 100 and end = 200 match timestamps 100
    // through 200.
    boundStatementBuilder = boundStatementBuilder.setLong("start", start);
    boundStatementBuilder = boundStatementBuilder.setLong("end", end);
    BoundStatement boundStatement = boundStatementBuilder.build();
    return execute(boundStatement);
  }

  @Override
  public void deleteDistinctOperationsWithTimestamps(UUID datascope, UUID datasourceId,
      String agentName, long shard, int operationHashcode, long start, long end) {
    BoundStatementBuilder boundStatementBuilder = deleteDistinctOperationsWithTimestampsStatement.boundStatementBuilder();
    NullSavingStrategy nullSavingStrategy = NullSavingStrategy.DO_NOT_SET;
    if (datascope != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
    }
    if (datasourceId != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
    }
    // Unlike the two queries, this binds a single agent name with equality, so one call deletes
    // rows for one agent only.
    if (agentName != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
      boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
    }
    boundStatementBuilder = boundStatementBuilder.setLong("shard", shard);
    boundStatementBuilder = boundStatementBuilder.setInt("operationHashcode", operationHashcode);
    boundStatementBuilder = boundStatementBuilder.setLong("start", start);
    // The range is inclusive here as well, so start = 100 and end = 200 delete rows at timestamps
    // 100 and 200 along with those in between.
    boundStatementBuilder = boundStatementBuilder.setLong("end", end);
    BoundStatement boundStatement = boundStatementBuilder.build();
    // The ResultSet of the delete is discarded.
    execute(boundStatement);
  }

  @Override
  public BoundStatement saveToBoundStatement(DistinctOperationsWithTimestampsEntity entity) {
    BoundStatementBuilder boundStatementBuilder = saveToBoundStatementStatement.boundStatementBuilder();
    // The helper binds the entity's fields; with DO_NOT_SET, a null field leaves its column unset,
    // so the insert does not write a null for it.
    distinctOperationsWithTimestampsEntityHelper.set(entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
    BoundStatement boundStatement = boundStatementBuilder.build();
    // Returned without executing, so the caller decides when to run it, for instance by adding it
    // to a batch alongside other statements.
    return boundStatement;
  }

  @Override
  public void save(DistinctOperationsWithTimestampsEntity entity) {
    BoundStatementBuilder boundStatementBuilder = saveStatement.boundStatementBuilder();
    // Same binding as saveToBoundStatement, but against its own prepared copy of the insert, and
    // executed immediately.
    distinctOperationsWithTimestampsEntityHelper.set(entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
    BoundStatement boundStatement = boundStatementBuilder.build();
    execute(boundStatement);
  }

  @Override
  public void delete(DistinctOperationsWithTimestampsEntity entity) {
    BoundStatementBuilder boundStatementBuilder = deleteStatement.boundStatementBuilder();
    // Binds the six key columns by column name, matching the delete built from
    // deleteByPrimaryKeyParts(6) in initAsync; no null check applies, so a null datascope,
    // datasource id or agent name is bound as null.
    boundStatementBuilder = boundStatementBuilder.set("datascope", entity.getDatascope(), UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("datasource_id", entity.getDatasourceId(), UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("agentname", entity.getAgentname(), String.class);
    boundStatementBuilder = boundStatementBuilder.setLong("shard", entity.getShard());
    boundStatementBuilder = boundStatementBuilder.setInt("operationhashcode", entity.getOperationHashcode());
    // Removes the one row with this exact timestamp, unlike the range delete above.
    boundStatementBuilder = boundStatementBuilder.setLong("timestamp", entity.getTimestamp());
    BoundStatement boundStatement = boundStatementBuilder.build();
    execute(boundStatement);
  }

  @Override
  public DistinctOperationsWithTimestampsEntity map(Row row) {
    // Converts a single row with the same helper that binds entities for saving.
    return distinctOperationsWithTimestampsEntityHelper.get(row, false);
  }

  @Override
  public PagingIterable<DistinctOperationsWithTimestampsEntity> map(ResultSet resultSet) {
    // Lazy: rows are converted as the returned iterable is consumed, and further pages are fetched
    // as iteration moves past the current one.
    return resultSet.map(row -> distinctOperationsWithTimestampsEntityHelper.get(row, false));
  }

  public static CompletableFuture<DistinctOperationsWithTimestampsDAO> initAsync(
      MapperContext context) {
    LOG.debug("[{}] Initializing new instance for keyspace = {} and table = {}", context.getSession().getName(), context.getKeyspaceId(), context.getTableId());
    // Called outside the try block, so if it throws, the exception reaches the caller of initAsync
    // directly instead of arriving as a failed future.
    throwIfProtocolVersionV3(context);
    try {
      DistinctOperationsWithTimestampsEntityHelper__MapperGenerated distinctOperationsWithTimestampsEntityHelper = new DistinctOperationsWithTimestampsEntityHelper__MapperGenerated(context);
      // Reads a flag from the context's custom state; if the key is absent, unboxing the null
      // throws, and the catch below turns that into a failed future.
      if ((Boolean) context.getCustomState().get("datastax.mapper.schemaValidationEnabled")) {
        distinctOperationsWithTimestampsEntityHelper.validateEntityFields();
      }
      // Every preparation is started before any is awaited, so the six round trips run
      // concurrently.
      List<CompletionStage<PreparedStatement>> prepareStages = new ArrayList<>();
      // The keyspace is written out as syvevex in the query text, and a null keyspace is passed to
      // the placeholder replacement, so the context's keyspace does not redirect this query.
      SimpleStatement getOperationsForShardStatement_simple = replaceKeyspaceAndTablePlaceholders("SELECT operationhashcode FROM syvevex.distinct_operations_with_timestamps WHERE datascope=:datascope and datasource_id=:datasourceId and agentname IN:agents and shard=:shard", context,
          null);
      LOG.debug("[{}] Preparing query `{}` for method getOperationsForShard(java.util.UUID,java.util.UUID,java.util.List<java.lang.String>,long)", context.getSession().getName(), getOperationsForShardStatement_simple.getQuery());
      CompletionStage<PreparedStatement> getOperationsForShardStatement = prepare(getOperationsForShardStatement_simple, context);
      prepareStages.add(getOperationsForShardStatement);
      SimpleStatement getEntryInShardForOperationStatement_simple = replaceKeyspaceAndTablePlaceholders("SELECT operationhashcode FROM syvevex.distinct_operations_with_timestamps WHERE datascope=:datascope and datasource_id=:datasourceId and agentname IN:agents and shard=:shard and operationhashcode=:operationHashcode and timestamp >= :start and timestamp <= :end;", context,
          null);
      LOG.debug("[{}] Preparing query `{}` for method getEntryInShardForOperation(java.util.UUID,java.util.UUID,java.util.List<java.lang.String>,long,int,long,long)", context.getSession().getName(), getEntryInShardForOperationStatement_simple.getQuery());
      CompletionStage<PreparedStatement> getEntryInShardForOperationStatement = prepare(getEntryInShardForOperationStatement_simple, context);
      prepareStages.add(getEntryInShardForOperationStatement);
      SimpleStatement deleteDistinctOperationsWithTimestampsStatement_simple = replaceKeyspaceAndTablePlaceholders("DELETE FROM syvevex.distinct_operations_with_timestamps WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName and shard=:shard and operationhashcode=:operationHashcode and timestamp >= :start and timestamp <= :end;", context,
          null);
      LOG.debug("[{}] Preparing query `{}` for method deleteDistinctOperationsWithTimestamps(java.util.UUID,java.util.UUID,java.lang.String,long,int,long,long)", context.getSession().getName(), deleteDistinctOperationsWithTimestampsStatement_simple.getQuery());
      CompletionStage<PreparedStatement> deleteDistinctOperationsWithTimestampsStatement = prepare(deleteDistinctOperationsWithTimestampsStatement_simple, context);
      prepareStages.add(deleteDistinctOperationsWithTimestampsStatement);
      // This insert and the one for save come from separate helper.insert() calls and are prepared
      // independently, though they carry the same query text.
      SimpleStatement saveToBoundStatementStatement_simple = distinctOperationsWithTimestampsEntityHelper.insert().build();
      LOG.debug("[{}] Preparing query `{}` for method saveToBoundStatement(de.syvevex.commons.model.DistinctOperationsWithTimestampsEntity)", context.getSession().getName(), saveToBoundStatementStatement_simple.getQuery());
      CompletionStage<PreparedStatement> saveToBoundStatementStatement = prepare(saveToBoundStatementStatement_simple, context);
      prepareStages.add(saveToBoundStatementStatement);
      SimpleStatement saveStatement_simple = distinctOperationsWithTimestampsEntityHelper.insert().build();
      LOG.debug("[{}] Preparing query `{}` for method save(T)", context.getSession().getName(), saveStatement_simple.getQuery());
      CompletionStage<PreparedStatement> saveStatement = prepare(saveStatement_simple, context);
      prepareStages.add(saveStatement);
      // The 6 matches the number of key columns bound in delete: datascope, datasource_id,
      // agentname, shard, operationhashcode and timestamp.
      SimpleStatement deleteStatement_simple = distinctOperationsWithTimestampsEntityHelper.deleteByPrimaryKeyParts(6).build();
      LOG.debug("[{}] Preparing query `{}` for method delete(T)", context.getSession().getName(), deleteStatement_simple.getQuery());
      CompletionStage<PreparedStatement> deleteStatement = prepare(deleteStatement_simple, context);
      prepareStages.add(deleteStatement);
      // allSuccessful completes only when every stage succeeds and fails if any one fails, so the
      // getCompleted calls afterwards read values that are already present.
      return CompletableFutures.allSuccessful(prepareStages)
      .thenApply(v ->  (DistinctOperationsWithTimestampsDAO) new DistinctOperationsWithTimestampsDAOImpl__MapperGenerated(context, distinctOperationsWithTimestampsEntityHelper, CompletableFutures.getCompleted(getOperationsForShardStatement), CompletableFutures.getCompleted(getEntryInShardForOperationStatement), CompletableFutures.getCompleted(deleteDistinctOperationsWithTimestampsStatement), CompletableFutures.getCompleted(saveToBoundStatementStatement), CompletableFutures.getCompleted(saveStatement), CompletableFutures.getCompleted(deleteStatement)))
      .toCompletableFuture();
    } catch (Throwable t) { return CompletableFutures.failedFuture(t); }
  }

  public static DistinctOperationsWithTimestampsDAO init(MapperContext context) {
    // Waiting for the preparations on a driver thread could stall the threads that must complete
    // them, so the call is refused there.
    BlockingOperation.checkNotDriverThread();
    // Waits without reacting to interruption, and a failure of initAsync is rethrown to the caller
    // as an exception.
    return CompletableFutures.getUninterruptibly(initAsync(context));
  }
}
