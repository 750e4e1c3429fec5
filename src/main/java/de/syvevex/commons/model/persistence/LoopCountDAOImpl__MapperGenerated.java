/*
 * Implements LoopCountDAO against a CQL table of loop-count rows using the driver's object mapper.
 * The static initAsync prepares five statements in parallel through the entity helper and waits
 * for all of them. Only then does it construct an instance holding the helper and the prepared
 * statements; init is the blocking form. Each DAO method binds parameters into a fresh builder
 * from its own prepared statement and then executes it, returns it unexecuted, or maps result rows
 * to LoopCountEntity through the same helper. Instance state is final and set at construction, so
 * no call order is needed beyond initialization.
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

import de.syvevex.commons.model.LoopCountEntity;
import de.syvevex.commons.model.LoopCountEntityHelper__MapperGenerated;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends DaoBase for the execute, executeAndMapToEntityIterable and prepare helpers used below;
 * there is no public constructor, so callers obtain instances through init or initAsync.
 */
public class LoopCountDAOImpl__MapperGenerated extends DaoBase implements LoopCountDAO {
   private static final Logger LOG = LoggerFactory.getLogger(LoopCountDAOImpl__MapperGenerated.class);
   private final LoopCountEntityHelper__MapperGenerated loopCountEntityHelper;
   /**
    * One prepared statement per DAO method; saveToBoundStatement and save hold separate statements
    * even though both are prepared from the same insert query.
    */
   private final PreparedStatement findLoopCountsForBranchDataEntityStatement;
   private final PreparedStatement saveToBoundStatementStatement;
   private final PreparedStatement deleteLoopCountsForTimePeriodStatement;
   private final PreparedStatement saveStatement;
   private final PreparedStatement deleteStatement;

   /**
    * Private so that an instance only exists once initAsync has finished preparing every
    * statement; each statement argument is a completed PreparedStatement, not a pending stage.
    */
   private LoopCountDAOImpl__MapperGenerated(MapperContext context, LoopCountEntityHelper__MapperGenerated loopCountEntityHelper, PreparedStatement findLoopCountsForBranchDataEntityStatement, PreparedStatement saveToBoundStatementStatement, PreparedStatement deleteLoopCountsForTimePeriodStatement, PreparedStatement saveStatement, PreparedStatement deleteStatement) {
      super(context);
      this.loopCountEntityHelper = loopCountEntityHelper;
      this.findLoopCountsForBranchDataEntityStatement = findLoopCountsForBranchDataEntityStatement;
      this.saveToBoundStatementStatement = saveToBoundStatementStatement;
      this.deleteLoopCountsForTimePeriodStatement = deleteLoopCountsForTimePeriodStatement;
      this.saveStatement = saveStatement;
      this.deleteStatement = deleteStatement;
   }

   /**
    * Selects the rows of one key prefix whose timestamp lies in the half-open range [startTime,
    * endTime); with startTime 100 and endTime 200, a row at 200 is excluded. shard, startTime and
    * endTime are boxed here, so a null is bound as a null value instead of failing on unboxing.
    * Rows are mapped to entities lazily as the returned iterable pages through the result.
    */
   public PagingIterable<LoopCountEntity> findLoopCountsForBranchDataEntity(UUID datascope, UUID datasourceId, String agentName, Long shard, int operationHashcode, int parentOperationHashcode, Long startTime, Long endTime) {
      BoundStatementBuilder boundStatementBuilder = this.findLoopCountsForBranchDataEntityStatement.boundStatementBuilder();
      boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
      boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
      boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
      boundStatementBuilder = boundStatementBuilder.set("shard", shard, Long.class);
      boundStatementBuilder = boundStatementBuilder.setInt("operationHashcode", operationHashcode);
      boundStatementBuilder = boundStatementBuilder.setInt("parentOperationHashcode", parentOperationHashcode);
      boundStatementBuilder = boundStatementBuilder.set("startTime", startTime, Long.class);
      boundStatementBuilder = boundStatementBuilder.set("endTime", endTime, Long.class);
      BoundStatement boundStatement = boundStatementBuilder.build();
      return this.executeAndMapToEntityIterable(boundStatement, this.loopCountEntityHelper);
   }

   /**
    * Binds the entity into the insert statement but does not execute it, leaving the caller to run
    * it, for example inside a batch. DO_NOT_SET leaves null properties unbound, so the insert
    * writes no value for those columns rather than an explicit null.
    */
   public BoundStatement saveToBoundStatement(LoopCountEntity loopCountEntity) {
      BoundStatementBuilder boundStatementBuilder = this.saveToBoundStatementStatement.boundStatementBuilder();
      this.loopCountEntityHelper.set(loopCountEntity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
      BoundStatement boundStatement = boundStatementBuilder.build();
      return boundStatement;
   }

   /**
    * Deletes with an inclusive upper bound, timestamp <= endTime, unlike the exclusive bound of
    * findLoopCountsForBranchDataEntity. For startTime 100 and endTime 200, a row stamped 200 is
    * deleted here but is not returned by that finder for the same arguments. The primitive
    * parameters mean no null can be bound for shard or the time bounds.
    */
   public void deleteLoopCountsForTimePeriod(UUID datascope, UUID datasourceId, String agentName, long shard, int operationHashcode, int parentOperationHashcode, long startTime, long endTime) {
      BoundStatementBuilder boundStatementBuilder = this.deleteLoopCountsForTimePeriodStatement.boundStatementBuilder();
      boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
      boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
      boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
      boundStatementBuilder = boundStatementBuilder.setLong("shard", shard);
      boundStatementBuilder = boundStatementBuilder.setInt("operationHashcode", operationHashcode);
      boundStatementBuilder = boundStatementBuilder.setInt("parentOperationHashcode", parentOperationHashcode);
      boundStatementBuilder = boundStatementBuilder.setLong("startTime", startTime);
      boundStatementBuilder = boundStatementBuilder.setLong("endTime", endTime);
      BoundStatement boundStatement = boundStatementBuilder.build();
      this.execute(boundStatement);
   }

   /**
    * Executes the insert synchronously; with DO_NOT_SET a null property leaves the stored column
    * value untouched instead of overwriting it.
    */
   public void save(LoopCountEntity loopCountEntity) {
      BoundStatementBuilder boundStatementBuilder = this.saveStatement.boundStatementBuilder();
      this.loopCountEntityHelper.set(loopCountEntity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
      BoundStatement boundStatement = boundStatementBuilder.build();
      this.execute(boundStatement);
   }

   /**
    * Removes a single row by binding all nine primary key parts that deleteByPrimaryKeyParts(9)
    * expects. The placeholders use the CQL column names, such as datasource_id, rather than the
    * camel-case names of the raw queries.
    */
   public void delete(LoopCountEntity loopCountEntity) {
      BoundStatementBuilder boundStatementBuilder = this.deleteStatement.boundStatementBuilder();
      boundStatementBuilder = boundStatementBuilder.set("datascope", loopCountEntity.getDatascope(), UUID.class);
      boundStatementBuilder = boundStatementBuilder.set("datasource_id", loopCountEntity.getDatasourceId(), UUID.class);
      boundStatementBuilder = boundStatementBuilder.set("agentname", loopCountEntity.getAgentname(), String.class);
      boundStatementBuilder = boundStatementBuilder.setLong("shard", loopCountEntity.getShard());
      boundStatementBuilder = boundStatementBuilder.setInt("operationhashcode", loopCountEntity.getOperationHashcode());
      boundStatementBuilder = boundStatementBuilder.setInt("parentoperationhashcode", loopCountEntity.getParentOperationHashcode());
      boundStatementBuilder = boundStatementBuilder.setLong("timestamp", loopCountEntity.getTimestamp());
      boundStatementBuilder = boundStatementBuilder.setInt("behaviordescriptorhashcode", loopCountEntity.getBehaviorDescriptorHashcode());
      boundStatementBuilder = boundStatementBuilder.set("id", loopCountEntity.getId(), UUID.class);
      BoundStatement boundStatement = boundStatementBuilder.build();
      this.execute(boundStatement);
   }

   /**
    * Converts a single row with the entity helper, the same conversion the finder applies to each
    * row.
    */
   public LoopCountEntity map(Row row) {
      return this.loopCountEntityHelper.get(row, false);
   }

   /**
    * Wraps the result set so that each row is converted only when iteration reaches it, keeping
    * the paging of the original result set.
    */
   public PagingIterable<LoopCountEntity> map(ResultSet resultSet) {
      return resultSet.map((row) -> {
         return this.loopCountEntityHelper.get(row, false);
      });
   }

   /**
    * Prepares the five statements concurrently and completes with a DAO once all have succeeded,
    * or completes exceptionally if any preparation fails.
    */
   public static CompletableFuture<LoopCountDAO> initAsync(MapperContext context) {
      LOG.debug("[{}] Initializing new instance for keyspace = {} and table = {}", context.getSession().getName(), context.getKeyspaceId(), context.getTableId());
      // Sits outside the try, so a context using protocol version 3 makes this method throw
      // directly instead of returning a failed future.
      throwIfProtocolVersionV3(context);

      try {
         LoopCountEntityHelper__MapperGenerated loopCountEntityHelper = new LoopCountEntityHelper__MapperGenerated(context);
         // Schema validation is optional and controlled by a flag in the context's custom state;
         // when set, entity fields are checked against the table before any statement is prepared.
         if ((Boolean)context.getCustomState().get("datastax.mapper.schemaValidationEnabled")) {
            loopCountEntityHelper.validateEntityFields();
         }

         List<CompletionStage<PreparedStatement>> prepareStages = new ArrayList<>();
         // Named placeholders such as :datasourceId are the bind names that
         // findLoopCountsForBranchDataEntity sets, so renaming either side breaks binding at run
         // time.
         SimpleStatement findLoopCountsForBranchDataEntityStatement_simple = loopCountEntityHelper.selectStart().whereRaw("datascope = :datascope AND datasource_id = :datasourceId AND agentname = :agentName AND shard = :shard AND operationhashcode = :operationHashcode AND parentoperationhashcode = :parentOperationHashcode AND timestamp >= :startTime AND timestamp < :endTime").build();
         LOG.debug("[{}] Preparing query `{}` for method findLoopCountsForBranchDataEntity(java.util.UUID,java.util.UUID,java.lang.String,java.lang.Long,int,int,java.lang.Long,java.lang.Long)", context.getSession().getName(), findLoopCountsForBranchDataEntityStatement_simple.getQuery());
         CompletionStage<PreparedStatement> findLoopCountsForBranchDataEntityStatement = prepare(findLoopCountsForBranchDataEntityStatement_simple, context);
         prepareStages.add(findLoopCountsForBranchDataEntityStatement);
         SimpleStatement saveToBoundStatementStatement_simple = loopCountEntityHelper.insert().build();
         LOG.debug("[{}] Preparing query `{}` for method saveToBoundStatement(de.syvevex.commons.model.LoopCountEntity)", context.getSession().getName(), saveToBoundStatementStatement_simple.getQuery());
         CompletionStage<PreparedStatement> saveToBoundStatementStatement = prepare(saveToBoundStatementStatement_simple, context);
         prepareStages.add(saveToBoundStatementStatement);
         SimpleStatement deleteLoopCountsForTimePeriodStatement_simple = loopCountEntityHelper.deleteStart().whereRaw("datascope = :datascope AND datasource_id = :datasourceId AND agentname = :agentName AND shard = :shard AND operationhashcode = :operationHashcode AND parentoperationhashcode = :parentOperationHashcode AND timestamp >= :startTime AND timestamp <= :endTime").build();
         LOG.debug("[{}] Preparing query `{}` for method deleteLoopCountsForTimePeriod(java.util.UUID,java.util.UUID,java.lang.String,long,int,int,long,long)", context.getSession().getName(), deleteLoopCountsForTimePeriodStatement_simple.getQuery());
         CompletionStage<PreparedStatement> deleteLoopCountsForTimePeriodStatement = prepare(deleteLoopCountsForTimePeriodStatement_simple, context);
         prepareStages.add(deleteLoopCountsForTimePeriodStatement);
         SimpleStatement saveStatement_simple = loopCountEntityHelper.insert().build();
         LOG.debug("[{}] Preparing query `{}` for method save(T)", context.getSession().getName(), saveStatement_simple.getQuery());
         CompletionStage<PreparedStatement> saveStatement = prepare(saveStatement_simple, context);
         prepareStages.add(saveStatement);
         SimpleStatement deleteStatement_simple = loopCountEntityHelper.deleteByPrimaryKeyParts(9).build();
         LOG.debug("[{}] Preparing query `{}` for method delete(T)", context.getSession().getName(), deleteStatement_simple.getQuery());
         CompletionStage<PreparedStatement> deleteStatement = prepare(deleteStatement_simple, context);
         prepareStages.add(deleteStatement);
         // getCompleted does not block here because allSuccessful only completes after every stage
         // in prepareStages has succeeded.
         return CompletableFutures.allSuccessful(prepareStages).thenApply((v) -> {
            return (LoopCountDAO) new LoopCountDAOImpl__MapperGenerated(context, loopCountEntityHelper, CompletableFutures.getCompleted(findLoopCountsForBranchDataEntityStatement), CompletableFutures.getCompleted(saveToBoundStatementStatement), CompletableFutures.getCompleted(deleteLoopCountsForTimePeriodStatement), CompletableFutures.getCompleted(saveStatement), CompletableFutures.getCompleted(deleteStatement));
         }).toCompletableFuture();
      } catch (Throwable t) {
         // Any throw while building or starting the preparations is returned as a failed future,
         // so callers of initAsync see a single error path.
         return CompletableFutures.failedFuture(t);
      }
   }

   public static LoopCountDAO init(MapperContext context) {
      // Blocking on a driver I/O thread could deadlock the session, so this check throws before
      // waiting on initAsync.
      BlockingOperation.checkNotDriverThread();
      return CompletableFutures.getUninterruptibly(initAsync(context));
   }
}
