/*
 * Maps BranchDataByOperationEntity objects to and from rows of the table
 * branchdata_by_operation_full, and builds the CQL statements that read, write, update and delete
 * them. set copies entity properties into a settable target such as a bound statement, and get
 * builds a new entity from a row. Both work by column name, and the bind markers in the built
 * queries carry the same column names, so the two fit together. The ordered primaryKeys list
 * drives the prefix-based select and delete builders. validateEntityFields compares the expected
 * columns, key layout and types with the session's schema metadata; it throws on a mismatch and
 * only logs when the keyspace or schema object cannot be found.
 */
package de.syvevex.commons.model;

import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.data.GettableByName;
import com.datastax.oss.driver.api.core.data.SettableByName;
import com.datastax.oss.driver.api.core.metadata.schema.KeyspaceMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.TableMetadata;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.UserDefinedType;
import com.datastax.oss.driver.api.core.type.reflect.GenericType;
import com.datastax.oss.driver.api.mapper.MapperContext;
import com.datastax.oss.driver.api.mapper.MapperException;
import com.datastax.oss.driver.api.mapper.entity.saving.NullSavingStrategy;
import com.datastax.oss.driver.api.querybuilder.QueryBuilder;
import com.datastax.oss.driver.api.querybuilder.delete.Delete;
import com.datastax.oss.driver.api.querybuilder.delete.DeleteSelection;
import com.datastax.oss.driver.api.querybuilder.insert.InsertInto;
import com.datastax.oss.driver.api.querybuilder.insert.RegularInsert;
import com.datastax.oss.driver.api.querybuilder.relation.Relation;
import com.datastax.oss.driver.api.querybuilder.select.Select;
import com.datastax.oss.driver.api.querybuilder.select.SelectFrom;
import com.datastax.oss.driver.api.querybuilder.update.UpdateStart;
import com.datastax.oss.driver.internal.mapper.entity.EntityHelperBase;
import com.datastax.oss.driver.internal.querybuilder.update.DefaultUpdate;
import com.datastax.oss.driver.shaded.guava.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only state of its own is the primaryKeys list, fixed in the constructor. The keyspaceId,
 * tableId and context used below are inherited from EntityHelperBase.
 */
public class BranchDataByOperationEntityHelper__MapperGenerated
        extends
        EntityHelperBase<BranchDataByOperationEntity> {
    private static final Logger LOG = LoggerFactory.getLogger(BranchDataByOperationEntityHelper__MapperGenerated.class);

    /**
     * Type tokens for the Java types the properties map to. validateEntityFields pairs each column
     * with one of them when it checks the schema's column types through the session's codec
     * registry.
     */
    private static final GenericType<Integer> INTEGER_TYPE = new GenericType<Integer>() {};

    private static final GenericType<Long> LONG_TYPE = new GenericType<Long>() {};

    private static final GenericType<String> STRING_TYPE = new GenericType<String>() {};

    private static final GenericType<UUID> UUID_TYPE = new GenericType<UUID>() {};

    /**
     * The full primary key in order: the four partition key columns first, then the four
     * clustering columns, matching the groups validateEntityFields checks. The prefix builders
     * take the first n names from this list, so reordering it changes which columns they filter
     * on.
     */
    private final List<String> primaryKeys;

    /**
     * Passes the fixed table name to the base class, which supplies the keyspaceId and tableId
     * that every builder below uses.
     */
    public BranchDataByOperationEntityHelper__MapperGenerated(
            MapperContext context) {
        super(context, "branchdata_by_operation_full");
        // Prints keyspace.table, or only the table name when no keyspace is set, because the
        // ternary then yields an empty prefix.
        LOG.debug("[{}] Entity BranchDataByOperationEntity will be mapped to {}{}",
                context.getSession().getName(),
                getKeyspaceId() == null ? "" : getKeyspaceId() + ".",
                getTableId());
        this.primaryKeys = ImmutableList.<String>builder().add("datascope").add("datasource_id").add("agentname").add("shard").add("operationhashcode").add("parentoperationhashcode").add("timestamp").add("behaviordescriptorhashcode").build();
    }

    public Class<BranchDataByOperationEntity> getEntityClass() {
        return BranchDataByOperationEntity.class;
    }

    /**
     * Writes each mapped property into target by column name. Each call's result is reassigned
     * because the driver's set methods may return a new object instead of changing the one passed
     * in; bound statements, for example, are immutable. With lenient true, a column the target
     * lacks is skipped instead of causing an error.
     */
    @Override
    public <SettableT extends SettableByName<SettableT>> SettableT set(
            BranchDataByOperationEntity entity, SettableT target,
            NullSavingStrategy nullSavingStrategy, boolean lenient) {
        // Object-typed properties are written only when they are non-null or the strategy is
        // SET_TO_NULL. Under DO_NOT_SET, a null datascope leaves that value unset rather than
        // binding a null.
        if ((!lenient || this.hasProperty(target, "datascope")) && (entity.getDatascope() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("datascope", entity.getDatascope(), UUID.class);
        }

        if ((!lenient || this.hasProperty(target, "datasource_id")) && (entity.getDatasourceId() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("datasource_id", entity.getDatasourceId(), UUID.class);
        }

        if ((!lenient || this.hasProperty(target, "agentname")) && (entity.getAgentname() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("agentname", entity.getAgentname(), String.class);
        }

        // Primitive properties have no null case, so they are written whenever the column is
        // present, including a default of 0.
        if (!lenient || this.hasProperty(target, "shard")) {
            target = target.setLong("shard", entity.getShard());
        }

        if (!lenient || this.hasProperty(target, "operationhashcode")) {
            target = target.setInt("operationhashcode", entity.getOperationHashcode());
        }

        if (!lenient || this.hasProperty(target, "parentoperationhashcode")) {
            target = target.setInt("parentoperationhashcode", entity.getParentOperationHashcode());
        }

        if (!lenient || this.hasProperty(target, "timestamp")) {
            target = target.setLong("timestamp", entity.getTimestamp());
        }

        if (!lenient || this.hasProperty(target, "behaviordescriptorhashcode")) {
            target = target.setInt("behaviordescriptorhashcode", entity.getBehaviorDescriptorHashcode());
        }

        if ((!lenient || this.hasProperty(target, "externalsystemurl")) && (entity.getExternalSystemURL() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("externalsystemurl", entity.getExternalSystemURL(), String.class);
        }

        if ((!lenient || this.hasProperty(target, "serializedbranchcalls")) && (entity.getSerializedBranchCalls() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("serializedbranchcalls", entity.getSerializedBranchCalls(), String.class);
        }

        // Returns the last target produced, which may not be the instance passed in.
        return target;
    }

    /**
     * Builds a fresh entity and fills each property from source by column name. In lenient mode, a
     * column absent from source leaves that property at whatever the entity's no-argument
     * constructor set.
     */
    @Override
    public BranchDataByOperationEntity get(GettableByName source,
                                           boolean lenient) {
        BranchDataByOperationEntity returnValue = new BranchDataByOperationEntity();
        if (!lenient || this.hasProperty(source, "datascope")) {
            UUID datascopeValue = source.get("datascope", UUID.class);
            returnValue.setDatascope(datascopeValue);
        }

        if (!lenient || this.hasProperty(source, "datasource_id")) {
            UUID datasourceIdValue = source.get("datasource_id", UUID.class);
            returnValue.setDatasourceId(datasourceIdValue);
        }

        if (!lenient || this.hasProperty(source, "agentname")) {
            String agentnameValue = source.get("agentname", String.class);
            returnValue.setAgentname(agentnameValue);
        }

        if (!lenient || this.hasProperty(source, "shard")) {
            // shard, the three hash codes and timestamp are read with primitive getters, matching
            // the long and int types that set writes with setLong and setInt.
            long shardValue = source.getLong("shard");
            returnValue.setShard(shardValue);
        }

        if (!lenient || this.hasProperty(source, "operationhashcode")) {
            int operationHashcodeValue = source.getInt("operationhashcode");
            returnValue.setOperationHashcode(operationHashcodeValue);
        }

        if (!lenient || this.hasProperty(source, "parentoperationhashcode")) {
            int parentOperationHashcodeValue = source.getInt("parentoperationhashcode");
            returnValue.setParentOperationHashcode(parentOperationHashcodeValue);
        }

        if (!lenient || this.hasProperty(source, "timestamp")) {
            long timestampValue = source.getLong("timestamp");
            returnValue.setTimestamp(timestampValue);
        }

        if (!lenient || this.hasProperty(source, "behaviordescriptorhashcode")) {
            int behaviorDescriptorHashcodeValue = source.getInt("behaviordescriptorhashcode");
            returnValue.setBehaviorDescriptorHashcode(behaviorDescriptorHashcodeValue);
        }

        if (!lenient || this.hasProperty(source, "externalsystemurl")) {
            String externalSystemUrlValue = source.get("externalsystemurl", String.class);
            returnValue.setExternalSystemURL(externalSystemUrlValue);
        }

        if (!lenient || this.hasProperty(source, "serializedbranchcalls")) {
            String serializedBranchCallsValue = source.get("serializedbranchcalls", String.class);
            returnValue.setSerializedBranchCalls(serializedBranchCallsValue);
        }

        return returnValue;
    }

    /**
     * Builds an INSERT for all ten columns, each bound to a marker named after its column, so set
     * can fill the statement by name. throwIfKeyspaceMissing runs before anything is built. The
     * table is qualified only when keyspaceId is non-null; otherwise the session's keyspace
     * applies when the statement runs.
     */
    public RegularInsert insert() {
        this.throwIfKeyspaceMissing();
        InsertInto insertInto = this.keyspaceId == null ? QueryBuilder.insertInto(this.tableId) : QueryBuilder.insertInto(this.keyspaceId, this.tableId);
        return insertInto.value("datascope", QueryBuilder.bindMarker("datascope")).value("datasource_id", QueryBuilder.bindMarker("datasource_id")).value("agentname", QueryBuilder.bindMarker("agentname")).value("shard", QueryBuilder.bindMarker("shard")).value("operationhashcode", QueryBuilder.bindMarker("operationhashcode")).value("parentoperationhashcode", QueryBuilder.bindMarker("parentoperationhashcode")).value("timestamp", QueryBuilder.bindMarker("timestamp")).value("behaviordescriptorhashcode", QueryBuilder.bindMarker("behaviordescriptorhashcode")).value("externalsystemurl", QueryBuilder.bindMarker("externalsystemurl")).value("serializedbranchcalls", QueryBuilder.bindMarker("serializedbranchcalls"));
    }

    /**
     * Selects all columns, filtered by equality on the first parameterCount key columns in
     * primaryKeys order. For example, 2 gives WHERE datascope=:datascope AND
     * datasource_id=:datasource_id. A count of 0 or less adds no WHERE clause, and counts above 8
     * stop at the full key.
     */
    public Select selectByPrimaryKeyParts(int parameterCount) {
        Select select = this.selectStart();

        for(int i = 0; i < parameterCount && i < this.primaryKeys.size(); ++i) {
            String columnName = this.primaryKeys.get(i);
            select = select.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
        }

        return select;
    }

    /**
     * Equality on all eight key columns.
     */
    public Select selectByPrimaryKey() {
        return this.selectByPrimaryKeyParts(this.primaryKeys.size());
    }

    /**
     * Lists the ten columns explicitly, in the same order as insert, with no WHERE clause. The
     * query and delete builders start from here.
     */
    public Select selectStart() {
        this.throwIfKeyspaceMissing();
        SelectFrom selectFrom = this.keyspaceId == null ? QueryBuilder.selectFrom(this.tableId) : QueryBuilder.selectFrom(this.keyspaceId, this.tableId);
        return selectFrom.column("datascope").column("datasource_id").column("agentname").column("shard").column("operationhashcode").column("parentoperationhashcode").column("timestamp").column("behaviordescriptorhashcode").column("externalsystemurl").column("serializedbranchcalls");
    }

    /**
     * Returns only the DELETE FROM part. The DeleteSelection has no relation yet, and whereColumn
     * turns it into a Delete.
     */
    public DeleteSelection deleteStart() {
        this.throwIfKeyspaceMissing();
        return this.keyspaceId == null ? QueryBuilder.deleteFrom(this.tableId) : QueryBuilder.deleteFrom(this.keyspaceId, this.tableId);
    }

    /**
     * Unlike selectByPrimaryKeyParts, this rejects a count of zero or less with MapperException,
     * because the first relation is always added before the loop. The loop then adds key columns 2
     * to parameterCount, capped at eight. For example, 3 filters on datascope, datasource_id and
     * agentname.
     */
    public Delete deleteByPrimaryKeyParts(int parameterCount) {
        if (parameterCount <= 0) {
            throw new MapperException("parameterCount must be greater than 0");
        } else {
            DeleteSelection deleteSelection = this.deleteStart();
            String columnName = this.primaryKeys.get(0);
            Delete delete = deleteSelection.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));

            for(int i = 1; i < parameterCount && i < this.primaryKeys.size(); ++i) {
                columnName = this.primaryKeys.get(i);
                delete = delete.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
            }

            return delete;
        }
    }

    /**
     * Filters on all eight key columns, so the count passed is always 8.
     */
    public Delete deleteByPrimaryKey() {
        return this.deleteByPrimaryKeyParts(this.primaryKeys.size());
    }

    /**
     * Builds an UPDATE that sets only the two non-key columns from named markers, because CQL does
     * not allow an update to change primary key columns. The result is cast to DefaultUpdate so
     * updateByPrimaryKey can append where relations.
     */
    public DefaultUpdate updateStart() {
        this.throwIfKeyspaceMissing();
        UpdateStart update = this.keyspaceId == null ? QueryBuilder.update(this.tableId) : QueryBuilder.update(this.keyspaceId, this.tableId);
        return (DefaultUpdate) update.setColumn("externalsystemurl", QueryBuilder.bindMarker("externalsystemurl")).setColumn("serializedbranchcalls", QueryBuilder.bindMarker("serializedbranchcalls"));
    }

    /**
     * Adds equality on all eight key columns, in primaryKeys order. They are spelled out here
     * rather than read from the list, so any change to the key list must be repeated in this
     * chain.
     */
    public DefaultUpdate updateByPrimaryKey() {
        return (DefaultUpdate) this.updateStart().where(Relation.column("datascope").isEqualTo(QueryBuilder.bindMarker("datascope"))).where(Relation.column("datasource_id").isEqualTo(QueryBuilder.bindMarker("datasource_id"))).where(Relation.column("agentname").isEqualTo(QueryBuilder.bindMarker("agentname"))).where(Relation.column("shard").isEqualTo(QueryBuilder.bindMarker("shard"))).where(Relation.column("operationhashcode").isEqualTo(QueryBuilder.bindMarker("operationhashcode"))).where(Relation.column("parentoperationhashcode").isEqualTo(QueryBuilder.bindMarker("parentoperationhashcode"))).where(Relation.column("timestamp").isEqualTo(QueryBuilder.bindMarker("timestamp"))).where(Relation.column("behaviordescriptorhashcode").isEqualTo(QueryBuilder.bindMarker("behaviordescriptorhashcode")));
    }
    /**
     * Checks the entity against the session's schema metadata. It resolves the keyspace first,
     * then validates a table named tableId, or, if no table exists, a user-defined type of that
     * name. Each failing check throws IllegalArgumentException, so checks after the first failure
     * do not run.
     */
    @Override
    public void validateEntityFields() {
        // The helper's own keyspaceId takes precedence; otherwise the session's default keyspace
        // is used. Null means neither is set.
        final CqlIdentifier keyspaceId = this.keyspaceId != null ? this.keyspaceId : context.getSession().getKeyspace().orElse(null);
        final String entityClassName = "de.syvevex.commons.model.BranchDataByOperationEntity";

        // An unknown keyspace, or one missing from metadata, only logs a warning and returns, so
        // validation is skipped rather than failed.
        if (keyspaceId == null) {
            LOG.warn(
                    "[{}] Unable to validate table: {} for the entity class: {} because the keyspace is unknown (the entity does not declare a default keyspace, and neither the session nor the DAO were created with a keyspace). The DAO will only work if it uses fully-qualified queries with @Query or @QueryProvider.",
                    context.getSession().getName(),
                    tableId,
                    entityClassName);
            return;
        } else if (!keyspaceNamePresent(
                context.getSession().getMetadata().getKeyspaces(), keyspaceId)) {
            LOG.warn(
                    "[{}] Unable to validate table: {} for the entity class: {} because the session metadata has no information about the keyspace: {}.",
                    context.getSession().getName(),
                    tableId,
                    entityClassName,
                    keyspaceId);
            return;
        }

        // flatMap below turns an empty keyspace Optional into empty table and UDT lookups, which
        // leads to the final warning branch.
        final Optional<KeyspaceMetadata> keyspace = context.getSession().getMetadata()
                .getKeyspace(keyspaceId);

        // collect all CQL names of the entity's properties
        final List<CqlIdentifier> expectedCqlNames = new ArrayList<>();
        // fromCql with unquoted lowercase names gives case-insensitive identifiers. The order
        // matches the insert and select column lists.
        expectedCqlNames.add(CqlIdentifier.fromCql("datascope"));
        expectedCqlNames.add(CqlIdentifier.fromCql("datasource_id"));
        expectedCqlNames.add(CqlIdentifier.fromCql("agentname"));
        expectedCqlNames.add(CqlIdentifier.fromCql("shard"));
        expectedCqlNames.add(CqlIdentifier.fromCql("operationhashcode"));
        expectedCqlNames.add(CqlIdentifier.fromCql("parentoperationhashcode"));
        expectedCqlNames.add(CqlIdentifier.fromCql("timestamp"));
        expectedCqlNames.add(CqlIdentifier.fromCql("behaviordescriptorhashcode"));
        expectedCqlNames.add(CqlIdentifier.fromCql("externalsystemurl"));
        expectedCqlNames.add(CqlIdentifier.fromCql("serializedbranchcalls"));

        // The same tableId is looked up both as a table and as a UDT. When both exist, the table
        // branch wins.
        final Optional<TableMetadata> tableMetadata = keyspace.flatMap(v -> v.getTable(tableId));
        final Optional<UserDefinedType> userDefinedType = keyspace.flatMap(v -> v.getUserDefinedType(tableId));

        if (tableMetadata.isPresent()) {
            // check clustering columns
            final List<CqlIdentifier> expectedCqlClusteringColumns = new ArrayList<>();
            // Clustering columns are checked first, against the key set of the table's clustering
            // column map.
            expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("operationhashcode"));
            expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("parentoperationhashcode"));
            expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("timestamp"));
            expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("behaviordescriptorhashcode"));

            final List<CqlIdentifier> missingTableClusteringColumnNames = findMissingColumns(
                    expectedCqlClusteringColumns,
                    tableMetadata.get().getClusteringColumns().keySet());

            if (!missingTableClusteringColumnNames.isEmpty()) {
                throw new IllegalArgumentException(
                        String.format(
                                "The CQL ks.table: %s.%s has missing Clustering columns: %s that are "
                                        + "defined in the entity class: %s",
                                keyspaceId,
                                tableId,
                                missingTableClusteringColumnNames,
                                entityClassName));
            }

            // check partition key columns
            final List<CqlIdentifier> expectedCqlPKs = new ArrayList<>();
            // The four partition key columns, which are the first four entries of primaryKeys,
            // compared with the table's partition key list.
            expectedCqlPKs.add(CqlIdentifier.fromCql("datascope"));
            expectedCqlPKs.add(CqlIdentifier.fromCql("datasource_id"));
            expectedCqlPKs.add(CqlIdentifier.fromCql("agentname"));
            expectedCqlPKs.add(CqlIdentifier.fromCql("shard"));

            final List<CqlIdentifier> missingTablePksNames = findMissingColumns(
                    expectedCqlPKs,
                    tableMetadata.get().getPartitionKey());

            if (!missingTablePksNames.isEmpty()) {
                throw new IllegalArgumentException(
                        String.format(
                                "The CQL ks.table: %s.%s has missing Primary Key columns: %s that are defined "
                                        + "in the entity class: %s",
                                keyspaceId,
                                tableId,
                                missingTablePksNames,
                                entityClassName));
            }

            // Next, all ten mapped columns, key or not, are checked against the table's full
            // column set.
            final List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(
                    expectedCqlNames,
                    tableMetadata.get().getColumns().keySet());

            if (!missingTableCqlNames.isEmpty()) {
                throw new IllegalArgumentException(
                        String.format(
                                "The CQL ks.table: %s.%s has missing columns: %s that are defined in the "
                                        + "entity class: %s",
                                keyspaceId,
                                tableId,
                                missingTableCqlNames,
                                entityClassName));
            }

            // Expected Java type per column; the LinkedHashMap keeps this insertion order, which
            // differs from primaryKeys order. findTypeMismatches compares the schema's column
            // types with these tokens using the session's codec registry, and the resulting list
            // goes to throwMissingTableTypesIfNotEmpty.
            final Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("behaviordescriptorhashcode"), INTEGER_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("timestamp"), LONG_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("serializedbranchcalls"), STRING_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("datasource_id"), UUID_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperationhashcode"), INTEGER_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("agentname"), STRING_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("externalsystemurl"), STRING_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("datascope"), UUID_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("shard"), LONG_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("operationhashcode"), INTEGER_TYPE);
            final List<String> missingTableTypes = findTypeMismatches(
                    expectedTypesPerColumn,
                    tableMetadata.get().getColumns(),
                    context.getSession().getContext().getCodecRegistry()
            );
            throwMissingTableTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
        } else if (userDefinedType.isPresent()) {
            // table was not present, check in user defined types
            final List<CqlIdentifier> columns = userDefinedType.get().getFieldNames();

            // A UDT has no key columns, so only field presence and types are checked, with UDT
            // field names in place of table columns.
            final List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(
                    expectedCqlNames,
                    columns);

            if (!missingTableCqlNames.isEmpty()) {
                throw new IllegalArgumentException(
                        String.format(
                                "The CQL ks.udt: %s.%s has missing columns: %s that are defined in the "
                                        + "entity class: %s",
                                keyspaceId,
                                tableId,
                                missingTableCqlNames,
                                entityClassName));
            }

            final Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("behaviordescriptorhashcode"), INTEGER_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("timestamp"), LONG_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("serializedbranchcalls"), STRING_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("datasource_id"), UUID_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperationhashcode"), INTEGER_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("agentname"), STRING_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("externalsystemurl"), STRING_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("datascope"), UUID_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("shard"), LONG_TYPE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("operationhashcode"), INTEGER_TYPE);
            // expectedColumns and expectedTypes hold the UDT's own field names and field types
            // from metadata, paired by index, while the expected Java types come from the map
            // above.
            final List<CqlIdentifier> expectedColumns = userDefinedType.get().getFieldNames();
            final List<DataType> expectedTypes = userDefinedType.get().getFieldTypes();
            final List<String> missingTableTypes = findTypeMismatches(
                    expectedTypesPerColumn,
                    expectedColumns,
                    expectedTypes,
                    context.getSession().getContext().getCodecRegistry()
            );
            // Mirrors the table type check, with a message that names a UDT.
            throwMissingUdtTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
        } else {
            // Neither a table nor a UDT matched tableId, perhaps because metadata is stale. This
            // case only warns and does not stop the mapper.
            LOG.warn(
                    "[{}] There is no ks.table or UDT: {}.{} for the entity class: {}, or metadata is out of "
                            + "date.",
                    context.getSession().getName(),
                    keyspaceId,
                    tableId,
                    entityClassName);
        }
    }
}
