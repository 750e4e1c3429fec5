/*
 * Implements ShardingDAO for the Cassandra mapper by binding entity fields into statements that
 * each DAO instance prepares once. initAsync creates the entity helper and, if enabled, validates
 * its fields against the schema. It then prepares a select on the first primary-key column, an
 * insert, and a delete on three key columns, and builds the DAO only when all three preparations
 * succeed. After that, the query methods only bind values and execute, and the same helper turns
 * rows into ShardingEntity objects.
 */
package de.syvevex.commons.persistence;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>AUTOMATICALLY GENERATED FILE - DO NOT MODIFY.</b>
 * 
 * <p>
 * Apache Cassandra&reg; Java Driver Mapper generated implementation for
 * {@link ShardingDAO}.
 */
public class ShardingDAOImpl__MapperGenerated extends DaoBase implements ShardingDAO {
	private static final Logger LOG = LoggerFactory.getLogger(ShardingDAOImpl__MapperGenerated.class);

	/**
	 * Maps between ShardingEntity fields and CQL columns for all query and map methods.
	 */
	private final ShardingEntityHelper__MapperGenerated shardingEntityHelper;
	private final PreparedStatement findByKeyspaceNameStatement;
	private final PreparedStatement saveStatement;
	private final PreparedStatement deleteStatement;

	/**
	 * Private, so instances come only from initAsync or init, which supply the prepared
	 * statements.
	 */
	private ShardingDAOImpl__MapperGenerated(MapperContext context,
			ShardingEntityHelper__MapperGenerated shardingEntityHelper, PreparedStatement findByKeyspaceNameStatement,
			PreparedStatement saveStatement, PreparedStatement deleteStatement) {
		super(context);
		this.shardingEntityHelper = shardingEntityHelper;
		this.findByKeyspaceNameStatement = findByKeyspaceNameStatement;
		this.saveStatement = saveStatement;
		this.deleteStatement = deleteStatement;
	}

	@Override
	public PagingIterable<ShardingEntity> findByKeyspaceName(String keyspaceName) {
		BoundStatementBuilder boundStatementBuilder = this.findByKeyspaceNameStatement.boundStatementBuilder();
		// Binds the first primary-key column, keyspace_name; rows become entities as the returned
		// iterable is read, one page at a time.
		boundStatementBuilder = boundStatementBuilder.set("keyspace_name", keyspaceName, String.class);
		BoundStatement boundStatement = boundStatementBuilder.build();
		return executeAndMapToEntityIterable(boundStatement, this.shardingEntityHelper);
	}

	@Override
	public void save(ShardingEntity entity) {
		BoundStatementBuilder boundStatementBuilder = this.saveStatement.boundStatementBuilder();
		// DO_NOT_SET leaves null entity fields unbound, so the insert writes no nulls for them.
		this.shardingEntityHelper.set(entity, boundStatementBuilder, NullSavingStrategy.DO_NOT_SET, false);
		BoundStatement boundStatement = boundStatementBuilder.build();
		this.execute(boundStatement);
	}

	@Override
	public void delete(ShardingEntity entity) {
		BoundStatementBuilder boundStatementBuilder = this.deleteStatement.boundStatementBuilder();
		// All three key columns are bound, so each call targets exactly one row.
		boundStatementBuilder = boundStatementBuilder.set("keyspace_name", entity.getKeyspaceName(), String.class);
		boundStatementBuilder = boundStatementBuilder.set("table_name", entity.getTableName(), String.class);
		boundStatementBuilder = boundStatementBuilder.setLong("since", entity.getSince());
		BoundStatement boundStatement = boundStatementBuilder.build();
		this.execute(boundStatement);
	}

	@Override
	public ShardingEntity map(Row row) {
		return this.shardingEntityHelper.get(row, false);
	}

	@Override
	public PagingIterable<ShardingEntity> map(ResultSet resultSet) {
		// Each row is converted only when the returned iterable reaches it.
		return resultSet.map((row) -> {
			return this.shardingEntityHelper.get(row, false);
		});
	}

	public static CompletableFuture<ShardingDAO> initAsync(MapperContext context) {
		LOG.debug("[{}] Initializing new instance for keyspace = {} and table = {}", context.getSession().getName(),
				context.getKeyspaceId(), context.getTableId());
		// Rejects a protocol v3 context before any preparation starts.
		throwIfProtocolVersionV3(context);

		try {
			ShardingEntityHelper__MapperGenerated shardingEntityHelper = new ShardingEntityHelper__MapperGenerated(
					context);
			// The flag comes from the mapper's custom state; when it is true, entity fields are
			// checked against the table before any statement is prepared.
			if ((Boolean) context.getCustomState().get("datastax.mapper.schemaValidationEnabled")) {
				shardingEntityHelper.validateEntityFields();
			}

			List<CompletionStage<PreparedStatement>> prepareStages = new ArrayList<>();
			SimpleStatement findByKeyspaceNameStatement_simple = shardingEntityHelper.selectByPrimaryKeyParts(1)
					.build();
			LOG.debug("[{}] Preparing query `{}` for method findByKeyspaceName(java.lang.String)",
					context.getSession().getName(), findByKeyspaceNameStatement_simple.getQuery());
			CompletionStage<PreparedStatement> findByKeyspaceNameStatement = prepare(findByKeyspaceNameStatement_simple,
					context);
			prepareStages.add(findByKeyspaceNameStatement);
			SimpleStatement saveStatement_simple = shardingEntityHelper.insert().build();
			LOG.debug("[{}] Preparing query `{}` for method save(T)", context.getSession().getName(),
					saveStatement_simple.getQuery());
			CompletionStage<PreparedStatement> saveStatement = prepare(saveStatement_simple, context);
			prepareStages.add(saveStatement);
			SimpleStatement deleteStatement_simple = shardingEntityHelper.deleteByPrimaryKeyParts(3).build();
			LOG.debug("[{}] Preparing query `{}` for method delete(T)", context.getSession().getName(),
					deleteStatement_simple.getQuery());
			CompletionStage<PreparedStatement> deleteStatement = prepare(deleteStatement_simple, context);
			prepareStages.add(deleteStatement);
			// allSuccessful fails if any preparation fails; otherwise every stage has finished, so
			// getCompleted reads each statement without waiting.
			return CompletableFutures.allSuccessful(prepareStages).thenApply((v) -> {
				return (ShardingDAO) new ShardingDAOImpl__MapperGenerated(context, shardingEntityHelper,
						CompletableFutures.getCompleted(findByKeyspaceNameStatement),
						CompletableFutures.getCompleted(saveStatement),
						CompletableFutures.getCompleted(deleteStatement));
			}).toCompletableFuture();
		} catch (Throwable t) {
			// Errors thrown while the helper is set up or statements are prepared come back as a
			// failed future instead of being thrown.
			return CompletableFutures.failedFuture(t);
		}
	}

	public static ShardingDAO init(MapperContext context) {
		// Blocking form of initAsync; it first checks that it is not on a driver thread, where
		// waiting would hold up the driver.
		BlockingOperation.checkNotDriverThread();
		return CompletableFutures.getUninterruptibly(initAsync(context));
	}
}
