/*
 * Maps ResourceDemandVectorEntity rows to and from Cassandra through the DataStax Java driver's
 * object mapper, implementing ResourceDemandVectorDAO on top of DaoBase. Instances come only from
 * initAsync or init, which prepare all five CQL statements up front and hand the finished
 * PreparedStatements to the private constructor. Each DAO method then makes a bound statement from
 * its own prepared statement, fills it either by named parameters or through the entity helper,
 * and executes it or returns it. The entity helper is shared by every method for writing entity
 * values into statements and reading rows back into entities.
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

import de.syvevex.commons.model.ResourceDemandVectorEntity;
import de.syvevex.commons.model.ResourceDemandVectorEntityHelper__MapperGenerated;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceDemandVectorDAOImpl__MapperGenerated extends DaoBase implements ResourceDemandVectorDAO {
  private static final Logger LOG = LoggerFactory.getLogger(ResourceDemandVectorDAOImpl__MapperGenerated.class);

  /**
   * Shared converter between entity objects and rows or bound statements; it is also the source of
   * the insert, select and delete query texts built in initAsync.
   */
  private final ResourceDemandVectorEntityHelper__MapperGenerated resourceDemandVectorEntityHelper;

  private final PreparedStatement findResourceDemandVectorsForBranchDataEntityStatement;

  /**
   * Prepared from the same insert query as saveStatement, but kept as its own field so
   * saveToBoundStatement can bind without executing.
   */
  private final PreparedStatement saveToBoundStatementStatement;

  private final PreparedStatement deleteResourceDemandVectorsForTimePeriodStatement;

  private final PreparedStatement saveStatement;

  private final PreparedStatement deleteStatement;

  /**
   * Private so that a DAO can only exist once every prepared statement it needs has completed
   * successfully in initAsync.
   */
  private ResourceDemandVectorDAOImpl__MapperGenerated(MapperContext context,
      ResourceDemandVectorEntityHelper__MapperGenerated resourceDemandVectorEntityHelper,
      PreparedStatement findResourceDemandVectorsForBranchDataEntityStatement,
      PreparedStatement saveToBoundStatementStatement,
      PreparedStatement deleteResourceDemandVectorsForTimePeriodStatement,
      PreparedStatement saveStatement, PreparedStatement deleteStatement) {
    super(context);
    this.resourceDemandVectorEntityHelper = resourceDemandVectorEntityHelper;
    this.findResourceDemandVectorsForBranchDataEntityStatement = findResourceDemandVectorsForBranchDataEntityStatement;
    this.saveToBoundStatementStatement = saveToBoundStatementStatement;
    this.deleteResourceDemandVectorsForTimePeriodStatement = deleteResourceDemandVectorsForTimePeriodStatement;
    this.saveStatement = saveStatement;
    this.deleteStatement = deleteStatement;
  }

  @Override
  public PagingIterable<ResourceDemandVectorEntity> findResourceDemandVectorsForBranchDataEntity(
      UUID datascope, UUID datasourceId, String agentName, Long shard, int operationHashcode,
      int parentOperationHashcode, Long startTime, Long endTime) {
    // The names bound below are the named markers in the whereRaw text, not column names, so they
    // must match that text exactly.
    BoundStatementBuilder boundStatementBuilder = findResourceDemandVectorsForBranchDataEntityStatement.boundStatementBuilder();
    boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
    // Shard and the time bounds are boxed Long here, so a null argument binds a null value instead
    // of failing on unboxing.
    boundStatementBuilder = boundStatementBuilder.set("shard", shard, Long.class);
    boundStatementBuilder = boundStatementBuilder.setInt("operationHashcode", operationHashcode);
    boundStatementBuilder = boundStatementBuilder.setInt("parentOperationHashcode", parentOperationHashcode);
    // The range is half-open: with startTime 100 and endTime 200, rows with timestamp 100 through
    // 199 are returned and a row at 200 is not.
    boundStatementBuilder = boundStatementBuilder.set("startTime", startTime, Long.class);
    boundStatementBuilder = boundStatementBuilder.set("endTime", endTime, Long.class);
    BoundStatement boundStatement = boundStatementBuilder.build();
    // The result is a PagingIterable, so the driver fetches further pages as the caller iterates,
    // and each row is converted by the entity helper.
    return executeAndMapToEntityIterable(boundStatement, resourceDemandVectorEntityHelper);
  }

  @Override
  public BoundStatement saveToBoundStatement(ResourceDemandVectorEntity entity) {
    // Nothing is executed here; the caller gets a ready insert it can run itself, for example
    // inside a batch.
    BoundStatementBuilder boundStatementBuilder = saveToBoundStatementStatement.boundStatementBuilder();
    // DO_NOT_SET leaves null entity properties unbound, so those columns are not written rather
    // than written as null.
    resourceDemandVectorEntityHelper.set(entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
    BoundStatement boundStatement = boundStatementBuilder.build();
    return boundStatement;
  }

  @Override
  public void deleteResourceDemandVectorsForTimePeriod(UUID datascope, UUID datasourceId,
      String agentName, long shard, int operationHashcode, int parentOperationHashcode,
      long startTime, long endTime) {
    // Same filter as the find query except for the upper bound, which is inclusive: with startTime
    // 100 and endTime 200, a row at timestamp 200 is deleted too.
    BoundStatementBuilder boundStatementBuilder = deleteResourceDemandVectorsForTimePeriodStatement.boundStatementBuilder();
    boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
    // Primitive long parameters mean shard and the time bounds can never be null in this delete,
    // unlike in the find method.
    boundStatementBuilder = boundStatementBuilder.setLong("shard", shard);
    boundStatementBuilder = boundStatementBuilder.setInt("operationHashcode", operationHashcode);
    boundStatementBuilder = boundStatementBuilder.setInt("parentOperationHashcode", parentOperationHashcode);
    boundStatementBuilder = boundStatementBuilder.setLong("startTime", startTime);
    boundStatementBuilder = boundStatementBuilder.setLong("endTime", endTime);
    BoundStatement boundStatement = boundStatementBuilder.build();
    // Runs synchronously and returns nothing, so the caller cannot tell how many rows matched.
    execute(boundStatement);
  }

  @Override
  public void save(ResourceDemandVectorEntity entity) {
    // Same binding as saveToBoundStatement, but the insert is executed immediately and blocks
    // until the driver answers.
    BoundStatementBuilder boundStatementBuilder = saveStatement.boundStatementBuilder();
    resourceDemandVectorEntityHelper.set(entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
    BoundStatement boundStatement = boundStatementBuilder.build();
    execute(boundStatement);
  }

  @Override
  public void delete(ResourceDemandVectorEntity entity) {
    // Deletes a single row by binding all nine primary key values of the entity; these names are
    // the column names, matching deleteByPrimaryKeyParts(9) in initAsync.
    BoundStatementBuilder boundStatementBuilder = deleteStatement.boundStatementBuilder();
    boundStatementBuilder = boundStatementBuilder.set("datascope", entity.getDatascope(), UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("datasource_id", entity.getDatasourceId(), UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("agentname", entity.getAgentname(), String.class);
    boundStatementBuilder = boundStatementBuilder.setLong("shard", entity.getShard());
    boundStatementBuilder = boundStatementBuilder.setInt("operationhashcode", entity.getOperationHashcode());
    boundStatementBuilder = boundStatementBuilder.setInt("parentoperationhashcode", entity.getParentOperationHashcode());
    // Timestamp, shard and both hashcodes are read into primitive setters, so the entity must
    // carry values for every key column.
    boundStatementBuilder = boundStatementBuilder.setLong("timestamp", entity.getTimestamp());
    boundStatementBuilder = boundStatementBuilder.setInt("behaviordescriptorhashcode", entity.getBehaviorDescriptorHashcode());
    boundStatementBuilder = boundStatementBuilder.set("id", entity.getId(), UUID.class);
    BoundStatement boundStatement = boundStatementBuilder.build();
    execute(boundStatement);
  }

  @Override
  public ResourceDemandVectorEntity map(Row row) {
    // Converts one row with the same helper call used for query results, so manual mapping and DAO
    // queries produce identical entities.
    return resourceDemandVectorEntityHelper.get(row, false);
  }

  @Override
  public PagingIterable<ResourceDemandVectorEntity> map(ResultSet resultSet) {
    // The mapping is applied lazily per row as the returned iterable is consumed.
    return resultSet.map(row -> resourceDemandVectorEntityHelper.get(row,false));
  }

  /**
   * Builds the DAO without blocking: each statement is prepared asynchronously, and the future
   * completes with a DAO only when all five are ready.
   */
  public static CompletableFuture<ResourceDemandVectorDAO> initAsync(MapperContext context) {
    LOG.debug("[{}] Initializing new instance for keyspace = {} and table = {}", context.getSession().getName(), context.getKeyspaceId(), context.getTableId());
    // Rejects sessions on protocol version 3 before any work is started.
    throwIfProtocolVersionV3(context);

    // Any exception thrown synchronously below is caught and turned into a failed future, so
    // callers see every error through the returned future.
    try {
      ResourceDemandVectorEntityHelper__MapperGenerated resourceDemandVectorEntityHelper = new ResourceDemandVectorEntityHelper__MapperGenerated(context);

      // The custom-state value is cast and unboxed, so if the key is absent this throws
      // NullPointerException and initAsync returns a failed future.
      if ((Boolean) context.getCustomState().get("datastax.mapper.schemaValidationEnabled")) {
        resourceDemandVectorEntityHelper.validateEntityFields();
      }

      // Collects every pending prepare so completion can be awaited for all of them together.
      List<CompletionStage<PreparedStatement>> prepareStages = new ArrayList<>();
      SimpleStatement findResourceDemandVectorsForBranchDataEntityStatement_simple = resourceDemandVectorEntityHelper.selectStart()
          .whereRaw("datascope = :datascope AND datasource_id = :datasourceId AND agentname = :agentName AND shard = :shard AND operationhashcode = :operationHashcode AND parentoperationhashcode = :parentOperationHashcode AND timestamp >= :startTime AND timestamp < :endTime")
          .build();
      LOG.debug("[{}] Preparing query `{}` for method findResourceDemandVectorsForBranchDataEntity(java.util.UUID,java.util.UUID,java.lang.String,java.lang.Long,int,int,java.lang.Long,java.lang.Long)", context.getSession().getName(), findResourceDemandVectorsForBranchDataEntityStatement_simple.getQuery());
      CompletionStage<PreparedStatement> findResourceDemandVectorsForBranchDataEntityStatement = prepare(findResourceDemandVectorsForBranchDataEntityStatement_simple, context);
      prepareStages.add(findResourceDemandVectorsForBranchDataEntityStatement);

      // Insert statement built from the entity's mapped columns; it is prepared separately again
      // for save below.
      SimpleStatement saveToBoundStatementStatement_simple = resourceDemandVectorEntityHelper.insert().build();
      LOG.debug("[{}] Preparing query `{}` for method saveToBoundStatement(de.syvevex.commons.model.ResourceDemandVectorEntity)", context.getSession().getName(), saveToBoundStatementStatement_simple.getQuery());
      CompletionStage<PreparedStatement> saveToBoundStatementStatement = prepare(saveToBoundStatementStatement_simple, context);
      prepareStages.add(saveToBoundStatementStatement);

      SimpleStatement deleteResourceDemandVectorsForTimePeriodStatement_simple = resourceDemandVectorEntityHelper.deleteStart()
          .whereRaw("datascope = :datascope AND datasource_id = :datasourceId AND agentname = :agentName AND shard = :shard AND operationhashcode = :operationHashcode AND parentoperationhashcode = :parentOperationHashcode AND timestamp >= :startTime AND timestamp <= :endTime")
          .build();
      LOG.debug("[{}] Preparing query `{}` for method deleteResourceDemandVectorsForTimePeriod(java.util.UUID,java.util.UUID,java.lang.String,long,int,int,long,long)", context.getSession().getName(), deleteResourceDemandVectorsForTimePeriodStatement_simple.getQuery());
      CompletionStage<PreparedStatement> deleteResourceDemandVectorsForTimePeriodStatement = prepare(deleteResourceDemandVectorsForTimePeriodStatement_simple, context);
      prepareStages.add(deleteResourceDemandVectorsForTimePeriodStatement);

      SimpleStatement saveStatement_simple = resourceDemandVectorEntityHelper.insert().build();
      LOG.debug("[{}] Preparing query `{}` for method save(T)", context.getSession().getName(), saveStatement_simple.getQuery());
      CompletionStage<PreparedStatement> saveStatement = prepare(saveStatement_simple, context);
      prepareStages.add(saveStatement);

      // Nine is the number of key columns bound in delete, so this statement deletes exactly one
      // row.
      SimpleStatement deleteStatement_simple = resourceDemandVectorEntityHelper.deleteByPrimaryKeyParts(9).build();
      LOG.debug("[{}] Preparing query `{}` for method delete(T)", context.getSession().getName(), deleteStatement_simple.getQuery());
      CompletionStage<PreparedStatement> deleteStatement = prepare(deleteStatement_simple, context);
      prepareStages.add(deleteStatement);
      // allSuccessful fails if any prepare fails; only after all succeed does getCompleted read
      // each result, which cannot block since every stage is then done.
      return CompletableFutures.allSuccessful(prepareStages)
          .thenApply(v -> (ResourceDemandVectorDAO) new ResourceDemandVectorDAOImpl__MapperGenerated(context, resourceDemandVectorEntityHelper, CompletableFutures.getCompleted(findResourceDemandVectorsForBranchDataEntityStatement), CompletableFutures.getCompleted(saveToBoundStatementStatement), CompletableFutures.getCompleted(deleteResourceDemandVectorsForTimePeriodStatement), CompletableFutures.getCompleted(saveStatement), CompletableFutures.getCompleted(deleteStatement)))
          .toCompletableFuture();
    } catch (Throwable t) {
      return CompletableFutures.failedFuture(t);
    }
  }

  /**
   * Blocking variant of initAsync for callers that need the DAO before going on.
   */
  public static ResourceDemandVectorDAO init(MapperContext context) {
    // Throws if called on a driver I/O thread, since waiting there for prepares that need that
    // same thread could hang.
    BlockingOperation.checkNotDriverThread();
    // Waits without reacting to interrupts and throws the cause if initialization failed.
    return CompletableFutures.getUninterruptibly(initAsync(context));
  }
}
