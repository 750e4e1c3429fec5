/*
 * Maps BranchDataEntity objects to and from rows of the "branchdata" Cassandra table through the
 * DataStax mapper base class, and builds the CQL statements that read and write that table. set
 * copies entity properties into a by-name settable such as a bound statement, and get builds a
 * fresh entity from a row or UDT value. Both hand the two OperationIdentifier properties to a
 * nested helper that converts them to and from UDT values. The insert, select, delete and update
 * builders use bind markers named after their columns, so set can fill a statement they build. The
 * primaryKeys list fixes the key order that the partial-key select and delete builders follow, and
 * validateEntityFields checks the live schema against the twelve mapped columns.
 */
package de.syvevex.commons.model;

import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.data.GettableByName;
import com.datastax.oss.driver.api.core.data.SettableByName;
import com.datastax.oss.driver.api.core.data.UdtValue;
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
 * Both instance fields are assigned once in the constructor and never changed, so one helper can
 * serve every call made with its context.
 */
public class BranchDataEntityHelper__MapperGenerated extends EntityHelperBase<BranchDataEntity> {

    private static final Logger LOG = LoggerFactory.getLogger(BranchDataEntityHelper__MapperGenerated.class);

    /**
     * Holds the four partition-key columns and then the four clustering columns, in the order
     * validateEntityFields checks them. The partial-key builders restrict a prefix of this list,
     * so reordering it changes which columns a given count binds.
     */
    private final List<String> primaryKeys;

    /**
     * Each anonymous subclass keeps its type argument at runtime, so validation can ask the codec
     * registry whether a column's CQL type maps to that Java type. Both validation branches share
     * these tokens.
     */
    private static final GenericType<Integer> GENERIC_INTEGER = new GenericType<Integer>() {
    };
    private static final GenericType<UdtValue> GENERIC_UDT_VALUE = new GenericType<UdtValue>() {
    };
    private static final GenericType<Long> GENERIC_LONG = new GenericType<Long>() {
    };
    private static final GenericType<String> GENERIC_STRING = new GenericType<String>() {
    };
    private static final GenericType<UUID> GENERIC_UUID = new GenericType<UUID>() {
    };

    /**
     * A single instance converts both the operation and the parentoperation columns. It is built
     * from the same context, so it resolves against the same session.
     */
    private final OperationIdentifierHelper__MapperGenerated operationIdentifierHelper;

    public BranchDataEntityHelper__MapperGenerated(MapperContext context) {
        // Passes "branchdata" to the base as the default table name. getKeyspaceId and getTableId,
        // used just below, are read from the base after this call.
        super(context, "branchdata");
        // When no keyspace is known, the target is logged without a qualifier, for example
        // "branchdata" rather than "ks.branchdata".
        LOG.debug("[{}] Entity BranchDataEntity will be mapped to {}{}",
                context.getSession().getName(),
                getKeyspaceId() == null ? "" : getKeyspaceId() + ".",
                getTableId());

        // Cassandra accepts key restrictions only in schema order, so this order matters. All four
        // partition columns (datascope through shard) must be bound before any clustering column
        // is.
        this.primaryKeys = ImmutableList.<String>builder()
                .add("datascope")
                .add("datasource_id")
                .add("agentname")
                .add("shard")
                .add("timestamp")
                .add("operationhashcode")
                .add("parentoperationhashcode")
                .add("behaviordescriptorhashcode")
                .build();

        this.operationIdentifierHelper = new OperationIdentifierHelper__MapperGenerated(context);

    }

    @Override
    public Class<BranchDataEntity> getEntityClass() {
        return BranchDataEntity.class;
    }

    /**
     * Returns the target with every mapped column written, subject to two rules. With lenient set,
     * only columns the target defines are touched. Otherwise all twelve are written, and a column
     * the target lacks fails in the target's own set call. Object-valued properties that are null
     * are skipped unless the strategy is SET_TO_NULL, which leaves their bind markers unset. Each
     * result is reassigned to target because a settable such as a bound statement returns a new
     * instance from every set call.
     */
    @Override
    public <SettableT extends SettableByName<SettableT>> SettableT set(BranchDataEntity entity, SettableT target,
                                                                       NullSavingStrategy nullSavingStrategy, boolean lenient) {
        if ((!lenient || hasProperty(target, "datascope"))
                && (entity.getDatascope() != null
                || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("datascope", entity.getDatascope(), UUID.class);
        }

        if ((!lenient || hasProperty(target, "datasource_id"))
                && (entity.getDatasourceId() != null
                || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("datasource_id", entity.getDatasourceId(), UUID.class);
        }

        if ((!lenient || hasProperty(target, "agentname"))
                && (entity.getAgentname() != null
                || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("agentname", entity.getAgentname(), String.class);
        }

        // The five numeric columns from here on have no null or strategy check. Their current
        // values are always sent, whatever the null-saving strategy.
        if (!lenient || hasProperty(target, "shard")) {
            target = target.setLong("shard", entity.getShard());
        }

        if (!lenient || hasProperty(target, "timestamp")) {
            target = target.setLong("timestamp", entity.getTimestamp());
        }

        if (!lenient || hasProperty(target, "operationhashcode")) {
            target = target.setInt("operationhashcode", entity.getOperationHashcode());
        }

        if (!lenient || hasProperty(target, "parentoperationhashcode")) {
            target = target.setInt("parentoperationhashcode", entity.getParentOperationHashcode());
        }

        if (!lenient || hasProperty(target, "behaviordescriptorhashcode")) {
            target = target.setInt("behaviordescriptorhashcode", entity.getBehaviorDescriptorHashcode());
        }

        if (!lenient || hasProperty(target, "operation")) {
            OperationIdentifier operation = entity.getOperation();
            if (operation != null) {
                // The cast assumes the column is declared as a UDT in the target's metadata.
                // newValue gives an empty value of exactly that type, ready for the nested helper
                // to fill.
                UserDefinedType operationType = (UserDefinedType) target.getType("operation");
                UdtValue operationValue = operationType.newValue();
                // DO_NOT_SET is passed regardless of the outer strategy. Null fields of the
                // identifier are simply not written, and they stay null in the fresh UDT value.
                this.operationIdentifierHelper.set(operation, operationValue, NullSavingStrategy.DO_NOT_SET, lenient);
                target = target.setUdtValue("operation", operationValue);
            } else if (nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
                // A null operation becomes an explicit null UDT only under SET_TO_NULL. Under
                // DO_NOT_SET the column is not written at all.
                target = target.setUdtValue("operation", null);
            }
        }

        if (!lenient || hasProperty(target, "parentoperation")) {
            OperationIdentifier parentOperation = entity.getParentOperation();
            if (parentOperation != null) {
                UserDefinedType parentOperationType = (UserDefinedType) target.getType("parentoperation");
                UdtValue parentOperationValue = parentOperationType.newValue();
                // Same conversion as for operation, using the parentoperation column's own UDT
                // type. The two columns may therefore declare different UDTs.
                this.operationIdentifierHelper.set(parentOperation, parentOperationValue, NullSavingStrategy.DO_NOT_SET, lenient);
                target = target.setUdtValue("parentoperation", parentOperationValue);
            } else if (nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
                target = target.setUdtValue("parentoperation", null);
            }
        }

        if ((!lenient || hasProperty(target, "externalsystemurl"))
                && (entity.getExternalSystemURL() != null
                || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("externalsystemurl", entity.getExternalSystemURL(), String.class);
        }

        if ((!lenient || hasProperty(target, "serializedbranchcalls"))
                && (entity.getSerializedBranchCalls() != null
                || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
            target = target.set("serializedbranchcalls", entity.getSerializedBranchCalls(), String.class);
        }

        // Callers must use this returned settable and not the one they passed in, since any set
        // call above may have replaced it.
        return target;
    }

    /**
     * Builds a new entity from a row or UDT value. With lenient set, only columns the source
     * defines are read, and the rest keep the entity's defaults. Otherwise all twelve are read,
     * and a column missing from the source fails in the source's own getter.
     */
    @Override
    public BranchDataEntity get(GettableByName source, boolean lenient) {
        BranchDataEntity returnValue = new BranchDataEntity();

        if (!lenient || hasProperty(source, "datascope")) {
            UUID datascope = source.get("datascope", UUID.class);
            returnValue.setDatascope(datascope);
        }

        if (!lenient || hasProperty(source, "datasource_id")) {
            UUID datasourceId = source.get("datasource_id", UUID.class);
            returnValue.setDatasourceId(datasourceId);
        }

        if (!lenient || hasProperty(source, "agentname")) {
            String agentname = source.get("agentname", String.class);
            returnValue.setAgentname(agentname);
        }

        if (!lenient || hasProperty(source, "shard")) {
            // getLong returns 0 for a null cell, so an absent shard and a shard of 0 give the same
            // entity. The same holds for the timestamp column and for the three getInt hash code
            // columns below.
            long shard = source.getLong("shard");
            returnValue.setShard(shard);
        }

        if (!lenient || hasProperty(source, "timestamp")) {
            long timestamp = source.getLong("timestamp");
            returnValue.setTimestamp(timestamp);
        }

        if (!lenient || hasProperty(source, "operationhashcode")) {
            int operationHashcode = source.getInt("operationhashcode");
            returnValue.setOperationHashcode(operationHashcode);
        }

        if (!lenient || hasProperty(source, "parentoperationhashcode")) {
            int parentOperationHashcode = source.getInt("parentoperationhashcode");
            returnValue.setParentOperationHashcode(parentOperationHashcode);
        }

        if (!lenient || hasProperty(source, "behaviordescriptorhashcode")) {
            int behaviorDescriptorHashcode = source.getInt("behaviordescriptorhashcode");
            returnValue.setBehaviorDescriptorHashcode(behaviorDescriptorHashcode);
        }

        if (!lenient || hasProperty(source, "operation")) {
            UdtValue operationUdt = source.getUdtValue("operation");
            // A null UDT maps to a null property rather than an empty identifier. The lenient flag
            // is passed on, so the nested helper can also skip fields missing from the UDT.
            OperationIdentifier operation = (operationUdt == null) ? null : this.operationIdentifierHelper.get(operationUdt, lenient);
            returnValue.setOperation(operation);
        }

        if (!lenient || hasProperty(source, "parentoperation")) {
            UdtValue parentOperationUdt = source.getUdtValue("parentoperation");
            OperationIdentifier parentOperation = (parentOperationUdt == null) ? null : this.operationIdentifierHelper.get(parentOperationUdt, lenient);
            returnValue.setParentOperation(parentOperation);
        }

        if (!lenient || hasProperty(source, "externalsystemurl")) {
            String externalSystemUrl = source.get("externalsystemurl", String.class);
            returnValue.setExternalSystemURL(externalSystemUrl);
        }

        if (!lenient || hasProperty(source, "serializedbranchcalls")) {
            String serializedBranchCalls = source.get("serializedbranchcalls", String.class);
            returnValue.setSerializedBranchCalls(serializedBranchCalls);
        }

        return returnValue;
    }

    @Override
    public RegularInsert insert() {
        // Runs the base class keyspace check before building anything. Every builder in this class
        // calls it first, so they all fail the same way.
        this.throwIfKeyspaceMissing();
        // With no keyspace on the helper, the table name stays unqualified, and the session's
        // keyspace applies when the statement runs.
        InsertInto insertInto = (this.keyspaceId == null)
                ? QueryBuilder.insertInto(this.tableId)
                : QueryBuilder.insertInto(this.keyspaceId, this.tableId);
        // Binds all twelve columns, with marker names equal to the column names that set writes.
        // An INSERT in Cassandra overwrites an existing row with the same key, column by column,
        // and a marker left unset leaves that column as it was.
        return insertInto
                .value("datascope", QueryBuilder.bindMarker("datascope"))
                .value("datasource_id", QueryBuilder.bindMarker("datasource_id"))
                .value("agentname", QueryBuilder.bindMarker("agentname"))
                .value("shard", QueryBuilder.bindMarker("shard"))
                .value("timestamp", QueryBuilder.bindMarker("timestamp"))
                .value("operationhashcode", QueryBuilder.bindMarker("operationhashcode"))
                .value("parentoperationhashcode", QueryBuilder.bindMarker("parentoperationhashcode"))
                .value("behaviordescriptorhashcode", QueryBuilder.bindMarker("behaviordescriptorhashcode"))
                .value("operation", QueryBuilder.bindMarker("operation"))
                .value("parentoperation", QueryBuilder.bindMarker("parentoperation"))
                .value("externalsystemurl", QueryBuilder.bindMarker("externalsystemurl"))
                .value("serializedbranchcalls", QueryBuilder.bindMarker("serializedbranchcalls"));
    }

    /**
     * Adds an equality restriction on each of the first parameterCount key columns, clamped to the
     * eight in primaryKeys. For example, 2 gives WHERE datascope=:datascope AND
     * datasource_id=:datasource_id. A count of 0 or less adds no WHERE clause and selects the
     * whole table, and 20 restricts all eight columns.
     */
    public Select selectByPrimaryKeyParts(int parameterCount) {
        Select select = selectStart();

        // The second bound stops the loop at eight, so an oversized count never indexes past the
        // list.
        for (int i = 0; i < parameterCount && i < this.primaryKeys.size(); ++i) {
            String columnName = this.primaryKeys.get(i);
            select = select.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
        }
        return select;
    }

    /**
     * Restricts every key column, so the statement matches at most one row.
     */
    public Select selectByPrimaryKey() {
        return selectByPrimaryKeyParts(primaryKeys.size());
    }

    /**
     * Names the same twelve columns that get reads, so get in strict mode finds each one in the
     * returned rows.
     */
    public Select selectStart() {
        this.throwIfKeyspaceMissing();
        SelectFrom selectFrom = (this.keyspaceId == null)
                ? QueryBuilder.selectFrom(this.tableId)
                : QueryBuilder.selectFrom(this.keyspaceId, this.tableId);
        return selectFrom
                .column("datascope")
                .column("datasource_id")
                .column("agentname")
                .column("shard")
                .column("timestamp")
                .column("operationhashcode")
                .column("parentoperationhashcode")
                .column("behaviordescriptorhashcode")
                .column("operation")
                .column("parentoperation")
                .column("externalsystemurl")
                .column("serializedbranchcalls");
    }

    /**
     * Returns the statement before any WHERE clause. The caller must add at least one relation
     * before it becomes a complete Delete.
     */
    public DeleteSelection deleteStart() {
        this.throwIfKeyspaceMissing();
        return ((this.keyspaceId == null)
                ? QueryBuilder.deleteFrom(this.tableId)
                : QueryBuilder.deleteFrom(this.keyspaceId, this.tableId));
    }

    /**
     * Unlike the select variant, rejects a count of 0 or less, since a DELETE needs at least one
     * relation. Counts above eight are clamped. For example, 5 restricts the four partition
     * columns plus timestamp.
     */
    public Delete deleteByPrimaryKeyParts(int parameterCount) {
        if (parameterCount <= 0) {
            throw new MapperException("parameterCount must be greater than 0");
        }
        Delete delete;
        DeleteSelection deleteSelection = deleteStart();
        // The first column is handled outside the loop because only whereColumn on a
        // DeleteSelection yields a Delete. The loop therefore starts at index 1.
        String columnName = this.primaryKeys.get(0);
        delete = deleteSelection.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));

        for (int i = 1; i < parameterCount && i < this.primaryKeys.size(); ++i) {
            columnName = this.primaryKeys.get(i);
            delete = delete.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
        }
        return delete;
    }

    public Delete deleteByPrimaryKey() {
        // Binds all eight key columns, so the statement deletes a single row.
        return deleteByPrimaryKeyParts(this.primaryKeys.size());
    }

    @Override
    public DefaultUpdate updateStart() {
        // Runs the same keyspace check, then assigns only the four non-key columns, since key
        // columns cannot be set in an UPDATE. The cast relies on the query builder returning its
        // DefaultUpdate implementation.
        this.throwIfKeyspaceMissing();
        UpdateStart updateStart = (this.keyspaceId == null)
                ? QueryBuilder.update(this.tableId)
                : QueryBuilder.update(this.keyspaceId, this.tableId);
        return (DefaultUpdate) updateStart
                .setColumn("operation", QueryBuilder.bindMarker("operation"))
                .setColumn("parentoperation", QueryBuilder.bindMarker("parentoperation"))
                .setColumn("externalsystemurl", QueryBuilder.bindMarker("externalsystemurl"))
                .setColumn("serializedbranchcalls", QueryBuilder.bindMarker("serializedbranchcalls"));
    }

    @Override
    public DefaultUpdate updateByPrimaryKey() {
        // Adds all eight key relations in primaryKeys order. They are written out here instead of
        // read from that list, so any change to primaryKeys must be repeated here.
        return (DefaultUpdate) updateStart()
                .where(Relation.column("datascope").isEqualTo(QueryBuilder.bindMarker("datascope")))
                .where(Relation.column("datasource_id").isEqualTo(QueryBuilder.bindMarker("datasource_id")))
                .where(Relation.column("agentname").isEqualTo(QueryBuilder.bindMarker("agentname")))
                .where(Relation.column("shard").isEqualTo(QueryBuilder.bindMarker("shard")))
                .where(Relation.column("timestamp").isEqualTo(QueryBuilder.bindMarker("timestamp")))
                .where(Relation.column("operationhashcode").isEqualTo(QueryBuilder.bindMarker("operationhashcode")))
                .where(Relation.column("parentoperationhashcode").isEqualTo(QueryBuilder.bindMarker("parentoperationhashcode")))
                .where(Relation.column("behaviordescriptorhashcode").isEqualTo(QueryBuilder.bindMarker("behaviordescriptorhashcode")));
    }

    /**
     * Checks the live schema against this entity and throws IllegalArgumentException at the first
     * failed check. When no keyspace is known, or session metadata lacks it, the method only logs
     * a warning and returns.
     */
    public void validateEntityFields() {
        // A keyspace set on this helper takes precedence over the session's default keyspace.
        CqlIdentifier keyspaceId = (this.keyspaceId != null)
                ? this.keyspaceId
                : context.getSession().getKeyspace().orElse(null);
        String entityClassName = "de.syvevex.commons.model.BranchDataEntity";
        if (keyspaceId == null) {
            LOG.warn("[{}] Unable to validate table: {} for the entity class: {} because the keyspace is unknown (the entity does not declare a default keyspace, and neither the session nor the DAO were created with a keyspace). The DAO will only work if it uses fully-qualified queries with @Query or @QueryProvider.",
                    context.getSession().getName(), this.tableId, entityClassName);
            return;
        }
        // Checked before the lookup, so a keyspace missing from session metadata produces a
        // warning and not an exception.
        if (!keyspaceNamePresent(context.getSession().getMetadata().getKeyspaces(), keyspaceId)) {
            LOG.warn("[{}] Unable to validate table: {} for the entity class: {} because the session metadata has no information about the keyspace: {}.",
                    context.getSession().getName(), this.tableId, entityClassName, keyspaceId);
            return;
        }
        Optional<KeyspaceMetadata> keyspace = context.getSession().getMetadata().getKeyspace(keyspaceId);

        // The twelve column names here match those in insert and selectStart. A column added to
        // the entity must be added in all three places.
        List<CqlIdentifier> expectedCqlNames = new ArrayList<>();
        expectedCqlNames.add(CqlIdentifier.fromCql("datascope"));
        expectedCqlNames.add(CqlIdentifier.fromCql("datasource_id"));
        expectedCqlNames.add(CqlIdentifier.fromCql("agentname"));
        expectedCqlNames.add(CqlIdentifier.fromCql("shard"));
        expectedCqlNames.add(CqlIdentifier.fromCql("timestamp"));
        expectedCqlNames.add(CqlIdentifier.fromCql("operationhashcode"));
        expectedCqlNames.add(CqlIdentifier.fromCql("parentoperationhashcode"));
        expectedCqlNames.add(CqlIdentifier.fromCql("behaviordescriptorhashcode"));
        expectedCqlNames.add(CqlIdentifier.fromCql("operation"));
        expectedCqlNames.add(CqlIdentifier.fromCql("parentoperation"));
        expectedCqlNames.add(CqlIdentifier.fromCql("externalsystemurl"));
        expectedCqlNames.add(CqlIdentifier.fromCql("serializedbranchcalls"));

        // The same identifier is looked up both as a table and as a UDT. If both exist, the table
        // branch below wins.
        Optional<TableMetadata> tableMetadata = keyspace.flatMap(v -> v.getTable(this.tableId));
        Optional<UserDefinedType> userDefinedType = keyspace.flatMap(v -> v.getUserDefinedType(this.tableId));

        if (tableMetadata.isPresent()) {
            // first check ClusteringColumns
            List<CqlIdentifier> expectedCqlClusteringColumns = new ArrayList<>();
            // These four clustering names are compared with the table's clustering columns. Any
            // result aborts validation with a message listing the names.
            expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("timestamp"));
            expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("operationhashcode"));
            expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("parentoperationhashcode"));
            expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("behaviordescriptorhashcode"));
            List<CqlIdentifier> missingTableClusteringColumnNames = findMissingColumns(expectedCqlClusteringColumns, tableMetadata.get().getClusteringColumns().keySet());
            if (!missingTableClusteringColumnNames.isEmpty()) {
                throw new IllegalArgumentException(String.format("The CQL ks.table: %s.%s has missing Clustering columns: %s that are defined in the entity class: %s",
                        keyspaceId, this.tableId, missingTableClusteringColumnNames, entityClassName));
            }

            // check Primary Key columns
            List<CqlIdentifier> expectedCqlPKs = new ArrayList<>();
            // The four partition-key names are compared with the table's partition key in the same
            // way.
            expectedCqlPKs.add(CqlIdentifier.fromCql("datascope"));
            expectedCqlPKs.add(CqlIdentifier.fromCql("datasource_id"));
            expectedCqlPKs.add(CqlIdentifier.fromCql("agentname"));
            expectedCqlPKs.add(CqlIdentifier.fromCql("shard"));
            List<CqlIdentifier> missingTablePksNames = findMissingColumns(expectedCqlPKs, tableMetadata.get().getPartitionKey());
            if (!missingTablePksNames.isEmpty()) {
                throw new IllegalArgumentException(String.format("The CQL ks.table: %s.%s has missing Primary Key columns: %s that are defined in the entity class: %s",
                        keyspaceId, this.tableId, missingTablePksNames, entityClassName));
            }

            // check columns
            List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames, tableMetadata.get().getColumns().keySet());
            if (!missingTableCqlNames.isEmpty()) {
                throw new IllegalArgumentException(String.format("The CQL ks.table: %s.%s has missing columns: %s that are defined in the entity class: %s",
                        keyspaceId, this.tableId, missingTableCqlNames, entityClassName));
            }

            // then column type. To check every column type at once, we create a map embedding for every column, the expected CQL type as the value.
            Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
            // Pairs each column with the Java type its accessor in set and get uses. The hash code
            // columns map to Integer, shard and timestamp to Long, the two identifiers to UUID,
            // text columns to String, and both operation columns to UdtValue.
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("behaviordescriptorhashcode"), GENERIC_INTEGER);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("operation"), GENERIC_UDT_VALUE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("timestamp"), GENERIC_LONG);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("serializedbranchcalls"), GENERIC_STRING);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("datasource_id"), GENERIC_UUID);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperationhashcode"), GENERIC_INTEGER);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperation"), GENERIC_UDT_VALUE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("agentname"), GENERIC_STRING);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("externalsystemurl"), GENERIC_STRING);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("datascope"), GENERIC_UUID);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("shard"), GENERIC_LONG);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("operationhashcode"), GENERIC_INTEGER);

            // The expected Java types are checked against the table's column metadata, and type
            // compatibility is resolved through the session's codec registry.
            List<String> missingTableTypes = findTypeMismatches(
                    expectedTypesPerColumn,
                    tableMetadata.get().getColumns(),
                    context.getSession().getContext().getCodecRegistry()
            );

            // Throws when the mismatch list is not empty. Otherwise the table passes validation.
            throwMissingTableTypesIfNotEmpty(missingTableTypes, keyspaceId, this.tableId, entityClassName);
        } else if (userDefinedType.isPresent()){
            // A UDT has no partition or clustering key, so this branch checks only field names and
            // field types.
            List<CqlIdentifier> columns = userDefinedType.get().getFieldNames();
            List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames, columns);
            if (!missingTableCqlNames.isEmpty()) {
                throw new IllegalArgumentException(String.format("The CQL ks.udt: %s.%s has missing columns: %s that are defined in the entity class: %s",
                        keyspaceId, this.tableId, missingTableCqlNames, entityClassName));
            }

            // check column type. To check every column type at once, we create a map embedding for every column, the expected type name.
            Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("behaviordescriptorhashcode"), GENERIC_INTEGER);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("operation"), GENERIC_UDT_VALUE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("timestamp"), GENERIC_LONG);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("serializedbranchcalls"), GENERIC_STRING);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("datasource_id"), GENERIC_UUID);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperationhashcode"), GENERIC_INTEGER);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperation"), GENERIC_UDT_VALUE);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("agentname"), GENERIC_STRING);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("externalsystemurl"), GENERIC_STRING);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("datascope"), GENERIC_UUID);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("shard"), GENERIC_LONG);
            expectedTypesPerColumn.put(CqlIdentifier.fromCql("operationhashcode"), GENERIC_INTEGER);

            // Despite their names, these two lists hold the UDT's actual field names and field
            // types, paired by index. They form the actual side that the expected map is compared
            // with.
            List<CqlIdentifier> expectedColumns = userDefinedType.get().getFieldNames();
            List<DataType> expectedTypes = userDefinedType.get().getFieldTypes();

            List<String> missingTableTypes = findTypeMismatches(
                    expectedTypesPerColumn,
                    expectedColumns,
                    expectedTypes,
                    context.getSession().getContext().getCodecRegistry()
            );

            // Same outcome as the table branch, but the message refers to the UDT.
            throwMissingUdtTypesIfNotEmpty(missingTableTypes, keyspaceId, this.tableId, entityClassName);

        } else {
            // Neither a table nor a UDT matched the name, so validation only logs a warning.
            // Callers learn of a missing schema when their statements run.
            LOG.warn("[{}] There is no ks.table or UDT: {}.{} for the entity class: {}, or metadata is out of date.",
                    context.getSession().getName(), keyspaceId, this.tableId, entityClassName);
        }
    }
}
