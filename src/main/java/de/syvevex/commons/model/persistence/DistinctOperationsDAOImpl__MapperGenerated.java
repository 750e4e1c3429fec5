/*
 * Reads, deletes and inserts rows of the distinct_operations table through five prepared
 * statements, and maps the rows that come back into DistinctOperationsEntity objects. initAsync
 * prepares all five statements at the same time and calls the private constructor only once every
 * one has succeeded, so a constructed instance always holds ready statements. Each DAO method
 * takes its own prepared statement, binds values either one by one or through the entity helper,
 * and then runs it with the blocking execute from DaoBase. The helper is shared by the insert
 * binding, the primary-key delete statement and both map methods.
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

import de.syvevex.commons.model.DistinctOperationsEntity;
import de.syvevex.commons.model.DistinctOperationsEntityHelper__MapperGenerated;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link DistinctOperationsDAO} interface.
 */
public class DistinctOperationsDAOImpl__MapperGenerated extends DaoBase implements DistinctOperationsDAO {

    /**
     * Shared by every instance; used only by initAsync to log the session name, keyspace, table
     * and each query as it is prepared.
     */
    private static final Logger LOG =
            LoggerFactory.getLogger(DistinctOperationsDAOImpl__MapperGenerated.class);

    /**
     * Binds entity fields to insert statements, builds the insert and delete CQL, and turns rows
     * back into entities.
     */
    private final DistinctOperationsEntityHelper__MapperGenerated distinctOperationsEntityHelper;
    /**
     * Each statement field is set once in the constructor and is already prepared, so the DAO
     * methods only create bound statements from it.
     */
    private final PreparedStatement getDistinctOperationsStatement;
    private final PreparedStatement deleteDistinctOperationsStatement;
    private final PreparedStatement saveToBoundStatementStatement;
    private final PreparedStatement saveStatement;
    private final PreparedStatement deleteStatement;

    /**
     * Private, so instances come only from initAsync, which passes in statements that have
     * finished preparing.
     */
    private DistinctOperationsDAOImpl__MapperGenerated(
            MapperContext context,
            DistinctOperationsEntityHelper__MapperGenerated distinctOperationsEntityHelper,
            PreparedStatement getDistinctOperationsStatement,
            PreparedStatement deleteDistinctOperationsStatement,
            PreparedStatement saveToBoundStatementStatement,
            PreparedStatement saveStatement,
            PreparedStatement deleteStatement) {
        super(context);
        this.distinctOperationsEntityHelper = distinctOperationsEntityHelper;
        this.getDistinctOperationsStatement = getDistinctOperationsStatement;
        this.deleteDistinctOperationsStatement = deleteDistinctOperationsStatement;
        this.saveToBoundStatementStatement = saveToBoundStatementStatement;
        this.saveStatement = saveStatement;
        this.deleteStatement = deleteStatement;
    }

    /**
     * Returns the raw ResultSet; map(ResultSet) turns it into entities lazily, page by page.
     */
    @Override
    public ResultSet getDistinctOperations(UUID datascope, UUID datasourceId, String agentName) {
        BoundStatementBuilder boundStatementBuilder =
                this.getDistinctOperationsStatement.boundStatementBuilder();
        // Because the strategy is a fixed DO_NOT_SET, each SET_TO_NULL test below is false, and a
        // marker is bound only when its argument is non-null.
        NullSavingStrategy nullSavingStrategy = NullSavingStrategy.DO_NOT_SET;
        // Worked case: getDistinctOperations(ds, null, "x") binds datascope and agentName and
        // leaves datasourceId unset.
        if (datascope != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
            boundStatementBuilder = boundStatementBuilder.set("datascope", datascope, UUID.class);
        }
        if (datasourceId != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
            // Binds by the named marker from the query text (datasourceId), not by the column name
            // datasource_id.
            boundStatementBuilder = boundStatementBuilder.set("datasourceId", datasourceId, UUID.class);
        }
        if (agentName != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
            boundStatementBuilder = boundStatementBuilder.set("agentName", agentName, String.class);
        }
        BoundStatement boundStatement = boundStatementBuilder.build();
        return execute(boundStatement);
    }

    /**
     * Binds the same way as getDistinctOperations, so a null argument leaves its marker unset;
     * execute still blocks, and its result is thrown away.
     */
    @Override
    public void deleteDistinctOperations(UUID datascope, UUID datasourceId, String agentName) {
        BoundStatementBuilder boundStatementBuilder =
                this.deleteDistinctOperationsStatement.boundStatementBuilder();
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
        BoundStatement boundStatement = boundStatementBuilder.build();
        execute(boundStatement);
    }

    /**
     * Builds the insert but does not run it, so callers can add it to a batch or execute it
     * themselves.
     */
    @Override
    public BoundStatement saveToBoundStatement(DistinctOperationsEntity entity) {
        BoundStatementBuilder boundStatementBuilder =
                this.saveToBoundStatementStatement.boundStatementBuilder();
        // With DO_NOT_SET, null entity fields stay unset, so the insert writes nothing to those
        // columns and does not overwrite stored values with nulls.
        this.distinctOperationsEntityHelper.set(
                entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
        BoundStatement boundStatement = boundStatementBuilder.build();
        return boundStatement;
    }

    /**
     * Runs the same insert as saveToBoundStatement, but through its own prepared statement, and
     * blocks until the write completes.
     */
    @Override
    public void save(DistinctOperationsEntity entity) {
        BoundStatementBuilder boundStatementBuilder =
                this.saveStatement.boundStatementBuilder();
        this.distinctOperationsEntityHelper.set(
                entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
        BoundStatement boundStatement = boundStatementBuilder.build();
        execute(boundStatement);
    }

    /**
     * Binds all five primary-key columns by column name, in the same order as
     * deleteByPrimaryKeyParts(5), so it removes exactly one row.
     */
    @Override
    public void delete(DistinctOperationsEntity entity) {
        BoundStatementBuilder boundStatementBuilder =
                this.deleteStatement.boundStatementBuilder();
        boundStatementBuilder = boundStatementBuilder.set("datascope", entity.getDatascope(), UUID.class);
        boundStatementBuilder =
                boundStatementBuilder.set("datasource_id", entity.getDatasourceId(), UUID.class);
        boundStatementBuilder =
                boundStatementBuilder.set("agentname", entity.getAgentname(), String.class);
        boundStatementBuilder =
                boundStatementBuilder.setInt("operationhashcode", entity.getOperationHashcode());
        boundStatementBuilder =
                boundStatementBuilder.setInt(
                        "parentoperationhashcode", entity.getParentOperationHashcode());
        BoundStatement boundStatement = boundStatementBuilder.build();
        execute(boundStatement);
    }

    @Override
    public DistinctOperationsEntity map(Row row) {
        // Lenient, so the rows of getDistinctOperations, which hold only some columns, map too.
        return distinctOperationsEntityHelper.get(row, true);
    }

    /**
     * Lenient for the same reason as map(Row); rows are converted only as the iterable is walked.
     */
    @Override
    public PagingIterable<DistinctOperationsEntity> map(ResultSet resultSet) {
        return resultSet.map(row -> distinctOperationsEntityHelper.get(row, true));
    }

    /**
     * Returns a future that completes with the DAO or fails. Errors thrown while setting up are
     * caught and returned as a failed future, not thrown.
     */
    public static CompletableFuture<DistinctOperationsDAO> initAsync(MapperContext context) {
        LOG.debug(
                "[{}] Initializing new instance for keyspace = {} and table = {}",
                context.getSession().getName(),
                context.getKeyspaceId(),
                context.getTableId());
        // Rejects protocol v3, which has no unset bind values; the DO_NOT_SET binding in every
        // method depends on them.
        throwIfProtocolVersionV3(context);
        try {
            DistinctOperationsEntityHelper__MapperGenerated distinctOperationsEntityHelper =
                    new DistinctOperationsEntityHelper__MapperGenerated(context);
            // The flag must be present in custom state. A null value throws a NullPointerException
            // when unboxed, and the catch below turns that into a failed future.
            if ((Boolean) context.getCustomState().get("datastax.mapper.schemaValidationEnabled")) {
                distinctOperationsEntityHelper.validateEntityFields();
            }
            // Collects every prepare stage so that allSuccessful can wait for all of them
            // together.
            List<CompletionStage<PreparedStatement>> prepareStages = new ArrayList<>();
            // The CQL names the syvevex keyspace outright, so the keyspace set on the context does
            // not change where this query runs.
            SimpleStatement getDistinctOperationsStatement_simple =
                    replaceKeyspaceAndTablePlaceholders(
                            "SELECT operationhashcode, parentoperationhashcode, operation FROM syvevex.distinct_operations WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName;",
                            context,
                            null);
            LOG.debug(
                    "[{}] Preparing query `{}` for method getDistinctOperations(java.util.UUID,java.util.UUID,java.lang.String)",
                    context.getSession().getName(),
                    getDistinctOperationsStatement_simple.getQuery());
            CompletionStage<PreparedStatement> getDistinctOperationsStatement =
                    prepare(getDistinctOperationsStatement_simple, context);
            prepareStages.add(getDistinctOperationsStatement);
            SimpleStatement deleteDistinctOperationsStatement_simple =
                    replaceKeyspaceAndTablePlaceholders(
                            "DELETE FROM syvevex.distinct_operations WHERE datascope=:datascope and datasource_id=:datasourceId and agentname=:agentName;",
                            context,
                            null);
            LOG.debug(
                    "[{}] Preparing query `{}` for method deleteDistinctOperations(java.util.UUID,java.util.UUID,java.lang.String)",
                    context.getSession().getName(),
                    deleteDistinctOperationsStatement_simple.getQuery());
            CompletionStage<PreparedStatement> deleteDistinctOperationsStatement =
                    prepare(deleteDistinctOperationsStatement_simple, context);
            prepareStages.add(deleteDistinctOperationsStatement);
            // Builds the same insert CQL as save; the two methods still get separate prepared
            // statements.
            SimpleStatement saveToBoundStatementStatement_simple =
                    distinctOperationsEntityHelper.insert().build();
            LOG.debug(
                    "[{}] Preparing query `{}` for method saveToBoundStatement(de.syvevex.commons.model.DistinctOperationsEntity)",
                    context.getSession().getName(),
                    saveToBoundStatementStatement_simple.getQuery());
            CompletionStage<PreparedStatement> saveToBoundStatementStatement =
                    prepare(saveToBoundStatementStatement_simple, context);
            prepareStages.add(saveToBoundStatementStatement);
            SimpleStatement saveStatement_simple = distinctOperationsEntityHelper.insert().build();
            LOG.debug(
                    "[{}] Preparing query `{}` for method save(T)",
                    context.getSession().getName(),
                    saveStatement_simple.getQuery());
            CompletionStage<PreparedStatement> saveStatement = prepare(saveStatement_simple, context);
            prepareStages.add(saveStatement);
            // Builds a DELETE whose WHERE clause covers the first five primary-key columns,
            // matching the five values bound in delete(entity).
            SimpleStatement deleteStatement_simple =
                    distinctOperationsEntityHelper.deleteByPrimaryKeyParts(5).build();
            LOG.debug(
                    "[{}] Preparing query `{}` for method delete(T)",
                    context.getSession().getName(),
                    deleteStatement_simple.getQuery());
            CompletionStage<PreparedStatement> deleteStatement = prepare(deleteStatement_simple, context);
            prepareStages.add(deleteStatement);
            // If any prepare fails, the combined future fails and no DAO is built. Otherwise every
            // stage is complete, so getCompleted returns without waiting.
            return CompletableFutures.allSuccessful(prepareStages)
                    .thenApply(
                            v ->
                                    (DistinctOperationsDAO)
                                            new DistinctOperationsDAOImpl__MapperGenerated(
                                                    context,
                                                    distinctOperationsEntityHelper,
                                                    CompletableFutures.getCompleted(getDistinctOperationsStatement),
                                                    CompletableFutures.getCompleted(deleteDistinctOperationsStatement),
                                                    CompletableFutures.getCompleted(saveToBoundStatementStatement),
                                                    CompletableFutures.getCompleted(saveStatement),
                                                    CompletableFutures.getCompleted(deleteStatement)))
                    .toCompletableFuture();
        } catch (Throwable t) {
            return CompletableFutures.failedFuture(t);
        }
    }

    /**
     * Blocking version of initAsync: it waits for the future and rethrows its failure.
     */
    public static DistinctOperationsDAO init(MapperContext context) {
        // Throws when called on a driver I/O thread, because blocking there could stall the very
        // prepares being waited on.
        BlockingOperation.checkNotDriverThread();
        return CompletableFutures.getUninterruptibly(initAsync(context));
    }
}
