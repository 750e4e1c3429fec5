/*
 * Reads, inserts and deletes branch data rows keyed by operation in a Cassandra table, using the
 * DataStax object mapper. The static initAsync method, or its blocking wrapper init, builds the
 * entity helper and prepares one CQL statement per DAO method. It constructs the instance only
 * after every preparation has succeeded. Each instance method takes its prepared statement and
 * binds its arguments by named marker. It then executes the statement, returns it bound, or
 * returns a lazily paged iterable of entities. The helper and the prepared statements are final
 * fields shared by all calls.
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

import de.syvevex.commons.model.BranchDataByOperationEntity;
import de.syvevex.commons.model.BranchDataByOperationEntityHelper__MapperGenerated;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor is private, so instances come only from initAsync. All per-call state lives in
 * local builders, so concurrent calls never change these fields.
 */
public class BranchDataByOperationDAOImpl__MapperGenerated extends DaoBase implements BranchDataByOperationDAO {
  private static final Logger LOG = LoggerFactory.getLogger(BranchDataByOperationDAOImpl__MapperGenerated.class);

  /**
   * Converts between entity objects and rows or statement builders, and supplies the query starts
   * that initAsync completes and prepares.
   */
  private final BranchDataByOperationEntityHelper__MapperGenerated branchDataByOperationEntityHelper;

  private final PreparedStatement findByOperationStatement;

  /**
   * Holds the same insert query as saveStatement, but prepared separately; it is used only to hand
   * a bound statement back to the caller.
   */
  private final PreparedStatement saveToBoundStatementStatement;

  private final PreparedStatement deleteByTimeStatement;

  private final PreparedStatement saveStatement;

  private final PreparedStatement deleteStatement;

  /**
   * Receives statements that are already prepared; initAsync calls this only after every
   * preparation stage has succeeded.
   */
  private BranchDataByOperationDAOImpl__MapperGenerated(MapperContext context,
      BranchDataByOperationEntityHelper__MapperGenerated branchDataByOperationEntityHelper,
      PreparedStatement findByOperationStatement,
      PreparedStatement saveToBoundStatementStatement,
      PreparedStatement deleteByTimeStatement,
      PreparedStatement saveStatement,
      PreparedStatement deleteStatement) {
    super(context);
    this.branchDataByOperationEntityHelper = branchDataByOperationEntityHelper;
    this.findByOperationStatement = findByOperationStatement;
    this.saveToBoundStatementStatement = saveToBoundStatementStatement;
    this.deleteByTimeStatement = deleteByTimeStatement;
    this.saveStatement = saveStatement;
    this.deleteStatement = deleteStatement;
  }

  @Override
  public PagingIterable<BranchDataByOperationEntity> findByOperation(UUID datascope,
      UUID datasourceId, String agentName, Long shard, Integer operationHashcode,
      Integer parentOperationHashcode, Long startTime, Long endTime) {
    // Each set returns a builder, so the result is reassigned. Every name must match a named
    // marker in the where clause prepared in initAsync. Boxed values are bound with their class,
    // so a null argument is bound as null rather than unboxed.
    BoundStatementBuilder boundStatementBuilder = findByOperationStatement.boundStatementBuilder();
    boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
    boundStatementBuilder = boundStatementBuilder.set("shard", shard, Long.class);
    boundStatementBuilder = boundStatementBuilder.set("operationHashcode", operationHashcode, Integer.class);
    boundStatementBuilder = boundStatementBuilder.set("parentOperationHashcode", parentOperationHashcode, Integer.class);
    boundStatementBuilder = boundStatementBuilder.set("startTime", startTime, Long.class);
    boundStatementBuilder = boundStatementBuilder.set("endTime", endTime, Long.class);
    BoundStatement boundStatement = boundStatementBuilder.build();
    // Rows are mapped to entities only as the iterable is consumed, and further pages are fetched
    // on demand.
    return executeAndMapToEntityIterable(boundStatement, branchDataByOperationEntityHelper);
  }

  @Override
  public BoundStatement saveToBoundStatement(BranchDataByOperationEntity entity) {
    BoundStatementBuilder boundStatementBuilder = saveToBoundStatementStatement.boundStatementBuilder();
    // DO_NOT_SET leaves null properties unbound, so the insert does not write null over existing
    // column values; the trailing false selects non-lenient mapping.
    branchDataByOperationEntityHelper.set(entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
    BoundStatement boundStatement = boundStatementBuilder.build();
    // Not executed here; the caller decides when and how to run it, for example grouped with other
    // statements.
    return boundStatement;
  }

  @Override
  public void deleteByTime(UUID datascope, UUID datasourceId, String agentName, Long shard,
      int operationHashcode, int parentOperationHashcode, long minTimestamp, long maxTimestamp) {
    // Unlike findByOperation, the hashcodes and timestamp bounds are primitives bound with setInt
    // and setLong, so they cannot be null. The range is inclusive on both ends: min 100 and max
    // 200 deletes rows with timestamps 100 through 200.
    BoundStatementBuilder boundStatementBuilder = deleteByTimeStatement.boundStatementBuilder();
    boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
    boundStatementBuilder = boundStatementBuilder.set("shard", shard, Long.class);
    boundStatementBuilder = boundStatementBuilder.setInt("operationHashcode", operationHashcode);
    boundStatementBuilder = boundStatementBuilder.setInt("parentOperationHashcode", parentOperationHashcode);
    boundStatementBuilder = boundStatementBuilder.setLong("minTimestamp", minTimestamp);
    boundStatementBuilder = boundStatementBuilder.setLong("maxTimestamp", maxTimestamp);
    BoundStatement boundStatement = boundStatementBuilder.build();
    // Runs synchronously on the calling thread and discards the result.
    execute(boundStatement);
  }

  @Override
  public void save(BranchDataByOperationEntity entity) {
    BoundStatementBuilder boundStatementBuilder = saveStatement.boundStatementBuilder();
    branchDataByOperationEntityHelper.set(entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
    BoundStatement boundStatement = boundStatementBuilder.build();
    execute(boundStatement);
  }

  @Override
  public void delete(BranchDataByOperationEntity entity) {
    // Binds all eight primary key columns from the entity, matching deleteByPrimaryKeyParts(8) in
    // initAsync, so a single row is targeted. Here the marker names are the column names, not the
    // parameter names used by the custom-where methods.
    BoundStatementBuilder boundStatementBuilder = deleteStatement.boundStatementBuilder();
    boundStatementBuilder = boundStatementBuilder.set("datascope", entity.getDatascope(), UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("datasource_id", entity.getDatasourceId(), UUID.class);
    boundStatementBuilder = boundStatementBuilder.set("agentname", entity.getAgentname(), String.class);
    boundStatementBuilder = boundStatementBuilder.setLong("shard", entity.getShard());
    boundStatementBuilder = boundStatementBuilder.setInt("operationhashcode", entity.getOperationHashcode());
    boundStatementBuilder = boundStatementBuilder.setInt("parentoperationhashcode", entity.getParentOperationHashcode());
    boundStatementBuilder = boundStatementBuilder.setLong("timestamp", entity.getTimestamp());
    boundStatementBuilder = boundStatementBuilder.setInt("behaviordescriptorhashcode", entity.getBehaviorDescriptorHashcode());
    BoundStatement boundStatement = boundStatementBuilder.build();
    execute(boundStatement);
  }

  @Override
  public BranchDataByOperationEntity map(Row row) {
    // Converts a row from any query over this table into an entity, using the same helper as the
    // finders.
    return branchDataByOperationEntityHelper.get(row, false);
  }

  @Override
  public PagingIterable<BranchDataByOperationEntity> map(ResultSet resultSet) {
    // Wraps the result set lazily; each row is converted only when it is iterated.
    return resultSet.map(row -> branchDataByOperationEntityHelper.get(row, false));
  }

  public static CompletableFuture<BranchDataByOperationDAO> initAsync(MapperContext context) {
    LOG.debug("[{}] Initializing new instance for keyspace = {} and table = {}", context.getSession().getName(), context.getKeyspaceId(), context.getTableId());
    // Checked before any other work, so an unsupported protocol fails without preparing anything.
    throwIfProtocolVersionV3(context);
    // Any exception thrown during setup, including from schema validation, is caught and returned
    // as a failed future instead of being thrown to the caller.
    try {
      BranchDataByOperationEntityHelper__MapperGenerated branchDataByOperationEntityHelper = new BranchDataByOperationEntityHelper__MapperGenerated(context);
      // Schema validation is switched on through the mapper's custom state; when it is on, the
      // entity fields are checked against the table before any statement is prepared.
      if ((Boolean)context.getCustomState().get("datastax.mapper.schemaValidationEnabled")) {
        branchDataByOperationEntityHelper.validateEntityFields();
      }
      // Every prepare call starts before any is awaited, so the five statements are prepared
      // concurrently.
      List<CompletionStage<PreparedStatement>> prepareStages = new ArrayList<>();
      SimpleStatement findByOperationStatement_simple = branchDataByOperationEntityHelper.selectStart().whereRaw("datascope = :datascope AND datasource_id = :datasourceId AND agentname = :agentName AND shard = :shard AND operationhashcode =: operationHashcode AND parentoperationhashcode =: parentOperationHashcode AND timestamp >= :startTime AND timestamp <= :endTime").build();
      LOG.debug("[{}] Preparing query `{}` for method findByOperation(java.util.UUID,java.util.UUID,java.lang.String,java.lang.Long,java.lang.Integer,java.lang.Integer,java.lang.Long,java.lang.Long)", context.getSession().getName(), findByOperationStatement_simple.getQuery());
      CompletionStage<PreparedStatement> findByOperationStatement = prepare(findByOperationStatement_simple, context);
      prepareStages.add(findByOperationStatement);
      SimpleStatement saveToBoundStatementStatement_simple = branchDataByOperationEntityHelper.insert().build();
      LOG.debug("[{}] Preparing query `{}` for method saveToBoundStatement(de.syvevex.commons.model.BranchDataByOperationEntity)", context.getSession().getName(), saveToBoundStatementStatement_simple.getQuery());
      CompletionStage<PreparedStatement> saveToBoundStatementStatement = prepare(saveToBoundStatementStatement_simple, context);
      prepareStages.add(saveToBoundStatementStatement);
      SimpleStatement deleteByTimeStatement_simple = branchDataByOperationEntityHelper.deleteStart().whereRaw("datascope = :datascope AND datasource_id = :datasourceId AND agentname = :agentName AND shard = :shard and operationhashcode = :operationHashcode and parentoperationhashcode = :parentOperationHashcode and timestamp <= :maxTimestamp AND timestamp >= :minTimestamp").build();
      LOG.debug("[{}] Preparing query `{}` for method deleteByTime(java.util.UUID,java.util.UUID,java.lang.String,java.lang.Long,int,int,long,long)", context.getSession().getName(), deleteByTimeStatement_simple.getQuery());
      CompletionStage<PreparedStatement> deleteByTimeStatement = prepare(deleteByTimeStatement_simple, context);
      prepareStages.add(deleteByTimeStatement);
      SimpleStatement saveStatement_simple = branchDataByOperationEntityHelper.insert().build();
      LOG.debug("[{}] Preparing query `{}` for method save(T)", context.getSession().getName(), saveStatement_simple.getQuery());
      CompletionStage<PreparedStatement> saveStatement = prepare(saveStatement_simple, context);
      prepareStages.add(saveStatement);
      // Deletes by the first eight primary key parts, matching the eight values bound in delete.
      SimpleStatement deleteStatement_simple = branchDataByOperationEntityHelper.deleteByPrimaryKeyParts(8).build();
      LOG.debug("[{}] Preparing query `{}` for method delete(T)", context.getSession().getName(), deleteStatement_simple.getQuery());
      CompletionStage<PreparedStatement> deleteStatement = prepare(deleteStatement_simple, context);
      prepareStages.add(deleteStatement);
      // allSuccessful completes only when every stage has succeeded, so getCompleted does not
      // block here. If any preparation fails, the returned future fails and no instance is built.
      return CompletableFutures.allSuccessful(prepareStages).thenApply(v -> (BranchDataByOperationDAO) new BranchDataByOperationDAOImpl__MapperGenerated(context, branchDataByOperationEntityHelper, CompletableFutures.getCompleted(findByOperationStatement), CompletableFutures.getCompleted(saveToBoundStatementStatement), CompletableFutures.getCompleted(deleteByTimeStatement), CompletableFutures.getCompleted(saveStatement), CompletableFutures.getCompleted(deleteStatement))).toCompletableFuture();
    } catch(Throwable t) { return CompletableFutures.failedFuture(t); }
  }

  public static BranchDataByOperationDAO init(MapperContext context) {
    // Blocking on a driver I/O thread could stall the thread that must complete the preparations,
    // so this call throws on such a thread instead.
    BlockingOperation.checkNotDriverThread();
    // Waits without reacting to interrupts; a failed initAsync future surfaces here as an
    // exception.
    return CompletableFutures.getUninterruptibly(initAsync(context));
  }
}
