/*
 * Maps LoopCountEntity objects to and from rows of the loop_count table through the DataStax Java
 * driver mapper. set copies entity properties into a settable target by column name, and get
 * builds a new entity from a row. The query methods build insert, select, delete and update
 * statements whose bind markers are named after their columns, so statements built here can be
 * filled by set. The primaryKeys list fixes the key order that the prefix select and delete
 * methods walk. validateEntityFields compares the expected columns, keys and Java types against
 * session schema metadata, throwing IllegalArgumentException on a mismatch and only logging a
 * warning when it cannot check.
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
 * Passes the table name "loop_count" to EntityHelperBase; the keyspaceId, tableId and context
 * fields used below come from that base class.
 */
public class LoopCountEntityHelper__MapperGenerated extends EntityHelperBase<LoopCountEntity> {

  private static final Logger LOG = LoggerFactory.getLogger(LoopCountEntityHelper__MapperGenerated.class);
  /**
   * These GenericType constants are the expected Java types in the column type checks of
   * validateEntityFields; each anonymous subclass keeps its type argument at runtime.
   */
  private static final GenericType<Integer> INTEGER_TYPE = new GenericType<Integer>() {};
  private static final GenericType<UUID> UUID_TYPE = new GenericType<UUID>() {};
  private static final GenericType<Long> LONG_TYPE = new GenericType<Long>() {};
  private static final GenericType<String> STRING_TYPE = new GenericType<String>() {};

  /**
   * Nine key columns in key order: validateEntityFields expects the first four as the partition
   * key and the last five as clustering columns, and the prefix methods take the first N entries,
   * so the order must not change.
   */
  private final List<String> primaryKeys;

  public LoopCountEntityHelper__MapperGenerated(MapperContext context) {
    super(context, "loop_count");
    // The keyspace prefix is printed only when one is set, giving for example "ks.loop_count" with
    // a keyspace and "loop_count" without one.
    LOG.debug(
        "[{}] Entity LoopCountEntity will be mapped to {}{}",
        context.getSession().getName(),
        (getKeyspaceId() == null) ? "" : getKeyspaceId() + ".",
        getTableId());
    // Built as an ImmutableList, so the key order cannot change after construction.
    this.primaryKeys = ImmutableList.<String>builder().add("datascope").add("datasource_id").add("agentname").add("shard").add("operationhashcode").add("parentoperationhashcode").add("timestamp").add("behaviordescriptorhashcode").add("id").build();
  }

  @Override
  public Class<LoopCountEntity> getEntityClass() {
    return LoopCountEntity.class;
  }

  /**
   * Writes one column per property, in the same order as insert() lists them; when lenient is
   * false every column is written, and when it is true a column is skipped unless hasProperty
   * returns true for the target.
   */
  @Override
  public <SettableT extends SettableByName<SettableT>> SettableT set(
      LoopCountEntity entity,
      SettableT target,
      NullSavingStrategy nullSavingStrategy,
      boolean lenient) {
    // Object-typed columns also consult the null-saving strategy: a null datascope is bound as
    // null under SET_TO_NULL and left unset under any other strategy.
    if ((!lenient || hasProperty(target, "datascope")) && (entity.getDatascope() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      // target is reassigned after each call because settables such as the driver's immutable
      // BoundStatement return a new instance from set rather than changing the receiver.
      target = target.set("datascope", entity.getDatascope(), UUID.class);
    }
    if ((!lenient || hasProperty(target, "datasource_id")) && (entity.getDatasourceId() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("datasource_id", entity.getDatasourceId(), UUID.class);
    }
    if ((!lenient || hasProperty(target, "agentname")) && (entity.getAgentname() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("agentname", entity.getAgentname(), String.class);
    }
    // Columns written with setLong or setInt get no null check and ignore nullSavingStrategy, so
    // each of them is always written once the lenient test passes.
    if (!lenient || hasProperty(target, "shard")) {
      target = target.setLong("shard", entity.getShard());
    }
    if (!lenient || hasProperty(target, "operationhashcode")) {
      target = target.setInt("operationhashcode", entity.getOperationHashcode());
    }
    if (!lenient || hasProperty(target, "parentoperationhashcode")) {
      target = target.setInt("parentoperationhashcode", entity.getParentOperationHashcode());
    }
    if (!lenient || hasProperty(target, "timestamp")) {
      target = target.setLong("timestamp", entity.getTimestamp());
    }
    if (!lenient || hasProperty(target, "behaviordescriptorhashcode")) {
      target = target.setInt("behaviordescriptorhashcode", entity.getBehaviorDescriptorHashcode());
    }
    if ((!lenient || hasProperty(target, "id")) && (entity.getId() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("id", entity.getId(), UUID.class);
    }
    if (!lenient || hasProperty(target, "loopedexternaloperationcallhash")) {
      target = target.setInt("loopedexternaloperationcallhash", entity.getLoopedExternalOperationCallHash());
    }
    // loopcount and occurrences are written as boxed Integer and Long with the null check, unlike
    // loopedexternaloperationcallhash, which is written with setInt.
    if ((!lenient || hasProperty(target, "loopcount")) && (entity.getLoopcount() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("loopcount", entity.getLoopcount(), Integer.class);
    }
    if ((!lenient || hasProperty(target, "occurrences")) && (entity.getOccurrences() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("occurrences", entity.getOccurrences(), Long.class);
    }
    return target;
  }

  /**
   * Starts from a new LoopCountEntity and sets only the columns that pass the lenient test, so
   * with lenient true any column that hasProperty rejects keeps the entity's default value.
   */
  @Override
  public LoopCountEntity get(GettableByName source, boolean lenient) {
    LoopCountEntity returnValue = new LoopCountEntity();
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
      // getLong and getInt return 0 for a CQL null, so a null shard or hash column reads back as
      // 0; the boxed reads of loopcount and occurrences keep null instead.
      long shard = source.getLong("shard");
      returnValue.setShard(shard);
    }
    if (!lenient || hasProperty(source, "operationhashcode")) {
      int operationHashcode = source.getInt("operationhashcode");
      returnValue.setOperationHashcode(operationHashcode);
    }
    if (!lenient || hasProperty(source, "parentoperationhashcode")) {
      int parentOperationHashcode = source.getInt("parentoperationhashcode");
      returnValue.setParentOperationHashcode(parentOperationHashcode);
    }
    if (!lenient || hasProperty(source, "timestamp")) {
      long timestamp = source.getLong("timestamp");
      returnValue.setTimestamp(timestamp);
    }
    if (!lenient || hasProperty(source, "behaviordescriptorhashcode")) {
      int behaviorDescriptorHashcode = source.getInt("behaviordescriptorhashcode");
      returnValue.setBehaviorDescriptorHashcode(behaviorDescriptorHashcode);
    }
    if (!lenient || hasProperty(source, "id")) {
      UUID id = source.get("id", UUID.class);
      returnValue.setId(id);
    }
    if (!lenient || hasProperty(source, "loopedexternaloperationcallhash")) {
      int loopedExternalOperationCallHash = source.getInt("loopedexternaloperationcallhash");
      returnValue.setLoopedExternalOperationCallHash(loopedExternalOperationCallHash);
    }
    if (!lenient || hasProperty(source, "loopcount")) {
      Integer loopcount = source.get("loopcount", Integer.class);
      returnValue.setLoopcount(loopcount);
    }
    if (!lenient || hasProperty(source, "occurrences")) {
      Long occurrences = source.get("occurrences", Long.class);
      returnValue.setOccurrences(occurrences);
    }
    return returnValue;
  }

  @Override
  public RegularInsert insert() {
    // Runs before any builder call, so the keyspace check happens before a statement is built.
    throwIfKeyspaceMissing();
    // Without a keyspace id the table name is left unqualified, so the session's keyspace decides
    // which table is used.
    InsertInto insertInto = (keyspaceId == null)
      ? QueryBuilder.insertInto(tableId)
      : QueryBuilder.insertInto(keyspaceId, tableId);
    // Binds all twelve columns, each to a marker with the same name as its column, which is what
    // lets set() fill the statement by column name.
    return insertInto
      .value("datascope", QueryBuilder.bindMarker("datascope"))
      .value("datasource_id", QueryBuilder.bindMarker("datasource_id"))
      .value("agentname", QueryBuilder.bindMarker("agentname"))
      .value("shard", QueryBuilder.bindMarker("shard"))
      .value("operationhashcode", QueryBuilder.bindMarker("operationhashcode"))
      .value("parentoperationhashcode", QueryBuilder.bindMarker("parentoperationhashcode"))
      .value("timestamp", QueryBuilder.bindMarker("timestamp"))
      .value("behaviordescriptorhashcode", QueryBuilder.bindMarker("behaviordescriptorhashcode"))
      .value("id", QueryBuilder.bindMarker("id"))
      .value("loopedexternaloperationcallhash", QueryBuilder.bindMarker("loopedexternaloperationcallhash"))
      .value("loopcount", QueryBuilder.bindMarker("loopcount"))
      .value("occurrences", QueryBuilder.bindMarker("occurrences"));
  }

  /**
   * Returns a Select restricted by equality on the first {@code parameterCount} primary key
   * columns, each bound to a named marker.
   */
  public Select selectByPrimaryKeyParts(int parameterCount) {
    // Starts from selectStart(), so the keyspace check and the full column list also apply to
    // every keyed select.
    Select select = selectStart();
    // The loop stops at whichever bound is smaller: parameterCount 2 yields WHERE
    // datascope=:datascope AND datasource_id=:datasource_id, 20 is cut to all nine keys, and 0 or
    // a negative count adds no WHERE clause.
    for (int i = 0; i < parameterCount && i < primaryKeys.size(); i++) {
      String columnName = primaryKeys.get(i);
      select = select.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
    }
    return select;
  }

  @Override
  public Select selectByPrimaryKey() {
    // Uses every key column, so the select matches one full primary key.
    return selectByPrimaryKeyParts(primaryKeys.size());
  }

  /**
   * Returns a Select of all mapped columns from this entity's table, without a Where clause.
   */
  @Override
  public Select selectStart() {
    // selectStart is reached by both selectByPrimaryKeyParts and selectByPrimaryKey, so this check
    // runs for every select built here.
    throwIfKeyspaceMissing();
    SelectFrom selectFrom = (keyspaceId == null)
      ? QueryBuilder.selectFrom(tableId)
      : QueryBuilder.selectFrom(keyspaceId, tableId);
    // The column order matches insert() and set(), listing the nine key columns first and then the
    // three other columns.
    return selectFrom
      .column("datascope")
      .column("datasource_id")
      .column("agentname")
      .column("shard")
      .column("operationhashcode")
      .column("parentoperationhashcode")
      .column("timestamp")
      .column("behaviordescriptorhashcode")
      .column("id")
      .column("loopedexternaloperationcallhash")
      .column("loopcount")
      .column("occurrences");
  }

  /**
   * Returns a DeleteSelection with the keyspace and table name set on the query but the Where
   * clause is NOT set.
   */
  public DeleteSelection deleteStart() {
    throwIfKeyspaceMissing();
    // Only the target table is set here; callers must add at least one relation to get a Delete.
    return ((keyspaceId == null)
      ? QueryBuilder.deleteFrom(tableId)
      : QueryBuilder.deleteFrom(keyspaceId, tableId));
  }

  /**
   * Returns a Delete restricted by equality on the first {@code parameterCount} primary key
   * columns, each bound to a named marker.
   */
  public Delete deleteByPrimaryKeyParts(int parameterCount) {
    // Rejects a count of zero or less because a delete needs at least one relation:
    // deleteByPrimaryKeyParts(0) throws a MapperException, whereas the select variant returns a
    // select with no WHERE.
    if (parameterCount <= 0) {
      throw new MapperException("parameterCount must be greater than 0");
    }
    DeleteSelection deleteSelection = deleteStart();

    // The first relation is added apart from the loop because whereColumn on a DeleteSelection is
    // what turns it into a Delete; later relations are then added to that Delete.
    String columnName = primaryKeys.get(0);
    Delete delete = deleteSelection.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
    // As in the select case, the index is capped by primaryKeys.size(): a count of 4 restricts the
    // delete to datascope, datasource_id, agentname and shard, the four columns
    // validateEntityFields expects as the partition key.
    for (int i = 1; i < parameterCount && i < primaryKeys.size(); i++) {
      columnName = primaryKeys.get(i);
      delete = delete.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
    }
    return delete;
  }

  @Override
  public Delete deleteByPrimaryKey() {
    // Passes all nine key columns, so the delete targets a single row.
    return deleteByPrimaryKeyParts(primaryKeys.size());
  }

  @Override
  public DefaultUpdate updateStart() {
    // Sets only the three columns outside primaryKeys; the key columns belong in the WHERE clause
    // that updateByPrimaryKey adds.
    throwIfKeyspaceMissing();
    UpdateStart update = (keyspaceId == null)
      ? QueryBuilder.update(tableId)
      : QueryBuilder.update(keyspaceId, tableId);
    // The cast turns the builder's result into a DefaultUpdate, the return type this method
    // declares.
    return (DefaultUpdate) update
      .setColumn("loopedexternaloperationcallhash", QueryBuilder.bindMarker("loopedexternaloperationcallhash"))
      .setColumn("loopcount", QueryBuilder.bindMarker("loopcount"))
      .setColumn("occurrences", QueryBuilder.bindMarker("occurrences"));
  }

  @Override
  public DefaultUpdate updateByPrimaryKey() {
    // The Where order follows primaryKeys. The cast is needed because where() returns an Update,
    // while this method returns a DefaultUpdate.
    return ((DefaultUpdate) updateStart()
      .where(Relation.column("datascope").isEqualTo(QueryBuilder.bindMarker("datascope")))
      .where(Relation.column("datasource_id").isEqualTo(QueryBuilder.bindMarker("datasource_id")))
      .where(Relation.column("agentname").isEqualTo(QueryBuilder.bindMarker("agentname")))
      .where(Relation.column("shard").isEqualTo(QueryBuilder.bindMarker("shard")))
      .where(Relation.column("operationhashcode").isEqualTo(QueryBuilder.bindMarker("operationhashcode")))
      .where(Relation.column("parentoperationhashcode").isEqualTo(QueryBuilder.bindMarker("parentoperationhashcode")))
      .where(Relation.column("timestamp").isEqualTo(QueryBuilder.bindMarker("timestamp")))
      .where(Relation.column("behaviordescriptorhashcode").isEqualTo(QueryBuilder.bindMarker("behaviordescriptorhashcode")))
      .where(Relation.column("id").isEqualTo(QueryBuilder.bindMarker("id"))));
  }

  @Override
  public void validateEntityFields() {
    // Shadows the field: the entity's own keyspace wins, otherwise the session's keyspace is used,
    // and null means neither is known.
    CqlIdentifier keyspaceId = (this.keyspaceId != null)
      ? this.keyspaceId
      : context.getSession().getKeyspace().orElse(null);
    String entityClassName = "de.syvevex.commons.model.LoopCountEntity";

    // With no keyspace nothing can be looked up, so only a warning is logged and validation is
    // skipped instead of failing.
    if (keyspaceId == null) {
      LOG.warn(
          "[{}] Unable to validate table: {} for the entity class: {} because the keyspace is unknown (the entity does not declare a default keyspace,"
              + " and neither the session nor the DAO were created with a keyspace). The DAO will only work if it uses fully-qualified queries with @Query or @QueryProvider.",
          context.getSession().getName(),
          tableId,
          entityClassName);
      return;
    }

    // The session metadata may not list the keyspace, in which case the method again warns and
    // returns without throwing.
    if  (!(keyspaceNamePresent(context.getSession().getMetadata().getKeyspaces(), keyspaceId))) {
      LOG.warn(
          "[{}] Unable to validate table: {} for the entity class: {} because the session metadata has no information about the keyspace: {}.",
          context.getSession().getName(),
          tableId,
          entityClassName,
          keyspaceId);
      return;
    }

    Optional<KeyspaceMetadata> keyspace = context.getSession().getMetadata().getKeyspace(keyspaceId);

    // All twelve mapped columns; each table or UDT branch below checks that every one of them
    // exists.
    List<CqlIdentifier> expectedCqlNames = new ArrayList<>();
    expectedCqlNames.add(CqlIdentifier.fromCql("datascope"));
    expectedCqlNames.add(CqlIdentifier.fromCql("datasource_id"));
    expectedCqlNames.add(CqlIdentifier.fromCql("agentname"));
    expectedCqlNames.add(CqlIdentifier.fromCql("shard"));
    expectedCqlNames.add(CqlIdentifier.fromCql("operationhashcode"));
    expectedCqlNames.add(CqlIdentifier.fromCql("parentoperationhashcode"));
    expectedCqlNames.add(CqlIdentifier.fromCql("timestamp"));
    expectedCqlNames.add(CqlIdentifier.fromCql("behaviordescriptorhashcode"));
    expectedCqlNames.add(CqlIdentifier.fromCql("id"));
    expectedCqlNames.add(CqlIdentifier.fromCql("loopedexternaloperationcallhash"));
    expectedCqlNames.add(CqlIdentifier.fromCql("loopcount"));
    expectedCqlNames.add(CqlIdentifier.fromCql("occurrences"));

    // The table and the UDT are both looked up by tableId; if both exist, the table branch runs
    // and the UDT is ignored.
    Optional<TableMetadata> tableMetadata = keyspace.flatMap(v -> v.getTable(tableId));
    Optional<UserDefinedType> userDefinedType = keyspace.flatMap(v -> v.getUserDefinedType(tableId));

    if(tableMetadata.isPresent()) {
      List<CqlIdentifier> expectedCqlClusteringColumns = new ArrayList<>();
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("operationhashcode"));
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("parentoperationhashcode"));
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("timestamp"));
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("behaviordescriptorhashcode"));
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("id"));

      // The five clustering columns are checked first; any of them that the table lacks makes
      // validation throw with the missing names.
      List<CqlIdentifier> missingTableClusteringColumnNames = findMissingColumns(expectedCqlClusteringColumns, tableMetadata.get().getClusteringColumns().keySet());
      if(!missingTableClusteringColumnNames.isEmpty()){
        throw new IllegalArgumentException(String.format("The CQL ks.table: %s.%s has missing Clustering columns: %s that are defined in the entity class: %s",keyspaceId,tableId,missingTableClusteringColumnNames,entityClassName));
      }

      List<CqlIdentifier> expectedCqlPKs = new ArrayList<>();
      expectedCqlPKs.add(CqlIdentifier.fromCql("datascope"));
      expectedCqlPKs.add(CqlIdentifier.fromCql("datasource_id"));
      expectedCqlPKs.add(CqlIdentifier.fromCql("agentname"));
      expectedCqlPKs.add(CqlIdentifier.fromCql("shard"));
      // The four partition key columns are checked against the table's partition key; a missing
      // one throws an IllegalArgumentException.
      List<CqlIdentifier> missingTablePksNames = findMissingColumns(expectedCqlPKs, tableMetadata.get().getPartitionKey());
      if(!missingTablePksNames.isEmpty()){
        throw new IllegalArgumentException(String.format("The CQL ks.table: %s.%s has missing Primary Key columns: %s that are defined in the entity class: %s",keyspaceId,tableId,missingTablePksNames,entityClassName));
      }  

      // This check covers all twelve columns, including the three outside the primary key.
      List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames, tableMetadata.get().getColumns().keySet());
      if(!missingTableCqlNames.isEmpty()){
        throw new IllegalArgumentException(String.format("The CQL ks.table: %s.%s has missing columns: %s that are defined in the entity class: %s",keyspaceId,tableId,missingTableCqlNames,entityClassName));
      }

      // Entries are looked up by column name, so the insertion order of this map does not need to
      // match the column order used elsewhere.
      Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("behaviordescriptorhashcode"),INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("id"),UUID_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("timestamp"),LONG_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("datasource_id"),UUID_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperationhashcode"),INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("agentname"),STRING_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("loopedexternaloperationcallhash"),INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("occurrences"),LONG_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("datascope"),UUID_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("shard"),LONG_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("operationhashcode"),INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("loopcount"),INTEGER_TYPE);

      // Each column's CQL type is checked against the expected Java type with the session's codec
      // registry; throwMissingTableTypesIfNotEmpty is called even when the list is empty and is
      // expected to throw only when it is not.
      List<String> missingTableTypes = findTypeMismatches(expectedTypesPerColumn, tableMetadata.get().getColumns(), context.getSession().getContext().getCodecRegistry());
      throwMissingTableTypesIfNotEmpty(missingTableTypes,keyspaceId,tableId,entityClassName);
    } else if (userDefinedType.isPresent()) {
      // A UDT has no key columns, so this branch checks only field names and field types.
      List<CqlIdentifier> columns = userDefinedType.get().getFieldNames();
      List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames, columns);

        if(!missingTableCqlNames.isEmpty()){
          throw new IllegalArgumentException(String.format("The CQL ks.udt: %s.%s has missing columns: %s that are defined in the entity class: %s",keyspaceId,tableId,missingTableCqlNames,entityClassName));
        }

      Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("behaviordescriptorhashcode"), INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("id"), UUID_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("timestamp"), LONG_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("datasource_id"), UUID_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperationhashcode"), INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("agentname"), STRING_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("loopedexternaloperationcallhash"), INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("occurrences"), LONG_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("datascope"), UUID_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("shard"), LONG_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("operationhashcode"), INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("loopcount"), INTEGER_TYPE);


      // Field names and field types are taken from the same UDT in matching order, so entry i of
      // each list describes the same field.
      List<CqlIdentifier> expectedColumns = userDefinedType.get().getFieldNames();
      List<DataType> expectedTypes = userDefinedType.get().getFieldTypes();

      // Unlike the table branch, the types here come from the UDT's own field type list rather
      // than from column metadata.
      List<String> missingTableTypes = findTypeMismatches(expectedTypesPerColumn, expectedColumns, expectedTypes, context.getSession().getContext().getCodecRegistry());
        throwMissingUdtTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
    } else {
      // Finding neither a table nor a UDT only logs a warning; the helper is still used, and
      // errors surface when queries run.
      LOG.warn(
          "[{}] There is no ks.table or UDT: {}.{} for the entity class: {}, or metadata is out of date.",
          context.getSession().getName(),
          keyspaceId,
          tableId,
          entityClassName);

    }
  }

}
