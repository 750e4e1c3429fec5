/*
 * Maps ResourceDemandVectorEntity objects to the resource_demand_vector CQL table and builds the
 * statements used to read and write it. set copies entity fields into anything bindable by column
 * name, and get builds an entity back from a row. The statement builders name every bind marker
 * after its column, so a statement built here can be filled by set with the same names. The
 * primaryKeys list fixes the order of key columns for the select and delete variants that bind
 * only part of the key. validateEntityFields checks the table, or a user-defined type with the
 * same name, in the session metadata against the columns and Java types this class expects.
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

public class ResourceDemandVectorEntityHelper__MapperGenerated
    extends EntityHelperBase<ResourceDemandVectorEntity> {

  /**
   * Used for the debug message in the constructor and for the warnings in validateEntityFields
   * when validation cannot run.
   */
  private static final Logger LOG = LoggerFactory
      .getLogger(ResourceDemandVectorEntityHelper__MapperGenerated.class);

  /**
   * Each of these anonymous GenericType subclasses keeps its type argument at run time. Both
   * branches of validateEntityFields use them to state which Java type each column must map to.
   */
  private static final GenericType<Long> GENERIC_TYPE_LONG = new GenericType<Long>() {
  };

  private static final GenericType<Integer> GENERIC_TYPE_INTEGER = new GenericType<Integer>() {
  };

  private static final GenericType<UUID> GENERIC_TYPE_UUID = new GenericType<UUID>() {
  };

  private static final GenericType<String> GENERIC_TYPE_STRING = new GenericType<String>() {
  };

  /**
   * Lists the nine primary key columns in CQL key order: the four partition key columns, then the
   * five clustering columns. The selectByPrimaryKeyParts and deleteByPrimaryKeyParts methods use a
   * prefix of this list, so reordering it changes which columns those statements restrict.
   */
  private final List<String> primaryKeys;

  /**
   * The base constructor receives the table name and resolves keyspaceId and tableId from it. The
   * debug line prints the keyspace followed by a dot only when one is known. For example, it
   * prints "ks.resource_demand_vector" when a keyspace ks is set, and the bare table name when
   * none is.
   */
  public ResourceDemandVectorEntityHelper__MapperGenerated(MapperContext context) {
    super(context, "resource_demand_vector");
    LOG.debug("[{}] Entity {} will be mapped to {}{}",
        context.getSession().getName(),
        "ResourceDemandVectorEntity",
        getKeyspaceId() == null ? "" : getKeyspaceId() + ".",
        getTableId());
    // The add order must match the key order. A prefix of length 4 is then exactly the partition
    // key, and each longer prefix adds clustering columns in order, which is the order Cassandra
    // requires for key restrictions.
    ImmutableList.Builder<String> primaryKeysBuilder = ImmutableList.builder();
    primaryKeysBuilder.add("datascope");
    primaryKeysBuilder.add("datasource_id");
    primaryKeysBuilder.add("agentname");
    primaryKeysBuilder.add("shard");
    primaryKeysBuilder.add("operationhashcode");
    primaryKeysBuilder.add("parentoperationhashcode");
    primaryKeysBuilder.add("timestamp");
    primaryKeysBuilder.add("behaviordescriptorhashcode");
    primaryKeysBuilder.add("id");
    primaryKeys = primaryKeysBuilder.build();
  }

  /**
   * Returns the entity type this helper reads and writes.
   */
  public Class<ResourceDemandVectorEntity> getEntityClass() {
    return ResourceDemandVectorEntity.class;
  }

  /**
   * Writes the nine key columns first and then the fourteen data columns, naming each column
   * exactly as insert and update name their bind markers. Only the three UUID columns and
   * agentname are tested for null. The int and long columns are written through setInt and setLong
   * whenever the column applies, so the null saving strategy never affects them. Returns the
   * target produced by the final set call.
   */
  @Override
  public <SettableT extends SettableByName<SettableT>> SettableT set(
      ResourceDemandVectorEntity entity, SettableT target,
      NullSavingStrategy nullSavingStrategy, boolean lenient) {
    // Each step reassigns target because a SettableByName may return a new instance rather
    // than change the one it was given. The value from the last set call is the one that must be
    // returned.
    // For object-typed columns (the UUIDs and the String), a null field is skipped unless the
    // strategy is SET_TO_NULL. This leaves the column unset on the statement instead of writing a
    // null, which would otherwise overwrite stored data or create a tombstone. With lenient set, a
    // column missing from the target is also skipped, so a statement that binds only some columns
    // can be filled without an error.
    if ((!lenient || hasProperty(target, "datascope"))
        && (entity.getDatascope() != null
        || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("datascope", entity.getDatascope(), UUID.class);
    }

    if ((!lenient || hasProperty(target, "datasource_id"))
        && (entity.getDatasourceId() != null
        || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target
          .set("datasource_id", entity.getDatasourceId(), UUID.class);
    }

    if ((!lenient || hasProperty(target, "agentname"))
        && (entity.getAgentname() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target
          .set("agentname", entity.getAgentname(), String.class);
    }

    // Numeric key columns have no null test. With lenient off, or when the target has the column,
    // the getter's value is always bound.
    if ((!lenient || hasProperty(target, "shard"))) {
      target = target.setLong("shard", entity.getShard());
    }

    if ((!lenient || hasProperty(target, "operationhashcode"))) {
      target = target
          .setInt("operationhashcode", entity.getOperationHashcode());
    }

    if ((!lenient || hasProperty(target, "parentoperationhashcode"))) {
      target = target
          .setInt("parentoperationhashcode", entity.getParentOperationHashcode());
    }

    if ((!lenient || hasProperty(target, "timestamp"))) {
      target = target.setLong("timestamp", entity.getTimestamp());
    }

    if ((!lenient || hasProperty(target, "behaviordescriptorhashcode"))) {
      target = target
          .setInt("behaviordescriptorhashcode", entity.getBehaviorDescriptorHashcode());
    }

    if ((!lenient || hasProperty(target, "id"))
        && (entity.getId() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("id", entity.getId(), UUID.class);
    }

    // The data columns start here. Each is a long and follows the same rule: always written unless
    // lenient mode finds no such column.
    if ((!lenient || hasProperty(target, "cpudemand"))) {
      target = target.setLong("cpudemand", entity.getCpuDemand());
    }

    if ((!lenient || hasProperty(target, "networkinbounddemand"))) {
      target = target
          .setLong("networkinbounddemand", entity.getNetworkInboundDemand());
    }

    if ((!lenient || hasProperty(target, "networkoutbounddemand"))) {
      target = target
          .setLong("networkoutbounddemand", entity.getNetworkOutboundDemand());
    }

    if ((!lenient || hasProperty(target, "hddwritedemand"))) {
      target = target.setLong("hddwritedemand", entity.getHddWriteDemand());
    }

    if ((!lenient || hasProperty(target, "hddreaddemand"))) {
      target = target.setLong("hddreaddemand", entity.getHddReadDemand());
    }

    if ((!lenient || hasProperty(target, "responsetime"))) {
      target = target.setLong("responsetime", entity.getResponseTime());
    }

    if ((!lenient || hasProperty(target, "totalresponsetime"))) {
      target = target
          .setLong("totalresponsetime", entity.getTotalResponseTime());
    }

    if ((!lenient || hasProperty(target, "allocatedheapbytes"))) {
      target = target
          .setLong("allocatedheapbytes", entity.getAllocatedHeapBytes());
    }

    if ((!lenient || hasProperty(target, "totalheapsize"))) {
      target = target.setLong("totalheapsize", entity.getTotalHeapsize());
    }

    if ((!lenient || hasProperty(target, "usedmemorybeforegc"))) {
      target = target
          .setLong("usedmemorybeforegc", entity.getUsedMemoryBeforeGC());
    }

    if ((!lenient || hasProperty(target, "allocatedthreads"))) {
      target = target
          .setLong("allocatedthreads", entity.getAllocatedThreads());
    }

    if ((!lenient || hasProperty(target, "maximumthreadcount"))) {
      target = target
          .setLong("maximumthreadcount", entity.getMaximumThreadCount());
    }

    if ((!lenient || hasProperty(target, "allocatedconnections"))) {
      target = target
          .setLong("allocatedconnections", entity.getAllocatedConnections());
    }

    if ((!lenient || hasProperty(target, "maximumconnectioncount"))) {
      target = target
          .setLong("maximumconnectioncount", entity.getMaximumConnectionCount());
    }

    return target;
  }

  /**
   * Creates an empty entity and fills it one column at a time. With lenient off, every column is
   * read, and reading a name the source does not contain makes the driver throw
   * IllegalArgumentException. With lenient on, missing columns are skipped and keep the values the
   * new entity started with. The result is never null.
   */
  @Override
  public ResourceDemandVectorEntity get(GettableByName source, boolean lenient) {
    ResourceDemandVectorEntity returnValue = new ResourceDemandVectorEntity();
    if ((!lenient || hasProperty(source, "datascope"))) {
      UUID datascope = source.get("datascope", UUID.class);
      returnValue.setDatascope(datascope);
    }

    if ((!lenient || hasProperty(source, "datasource_id"))) {
      UUID datasourceId = source.get("datasource_id", UUID.class);
      returnValue.setDatasourceId(datasourceId);
    }

    if ((!lenient || hasProperty(source, "agentname"))) {
      String agentname = source.get("agentname", String.class);
      returnValue.setAgentname(agentname);
    }

    if ((!lenient || hasProperty(source, "shard"))) {
      // The driver's getLong and getInt return 0 for a CQL null. A null cell in this or any other
      // numeric column therefore reads back as 0 and cannot be told apart from a stored zero.
      long shard = source.getLong("shard");
      returnValue.setShard(shard);
    }

    if ((!lenient || hasProperty(source, "operationhashcode"))) {
      int operationHashcode = source.getInt("operationhashcode");
      returnValue.setOperationHashcode(operationHashcode);
    }

    if ((!lenient || hasProperty(source, "parentoperationhashcode"))) {
      int parentOperationHashcode = source.getInt("parentoperationhashcode");
      returnValue.setParentOperationHashcode(parentOperationHashcode);
    }

    if ((!lenient || hasProperty(source, "timestamp"))) {
      long timestamp = source.getLong("timestamp");
      returnValue.setTimestamp(timestamp);
    }

    if ((!lenient || hasProperty(source, "behaviordescriptorhashcode"))) {
      int behaviorDescriptorHashcode = source.getInt("behaviordescriptorhashcode");
      returnValue.setBehaviorDescriptorHashcode(behaviorDescriptorHashcode);
    }

    if ((!lenient || hasProperty(source, "id"))) {
      // The object getter returns null for a null cell, so the UUID and String fields can come
      // back null.
      UUID id = source.get("id", UUID.class);
      returnValue.setId(id);
    }

    if ((!lenient || hasProperty(source, "cpudemand"))) {
      long cpuDemand = source.getLong("cpudemand");
      returnValue.setCpuDemand(cpuDemand);
    }

    if ((!lenient || hasProperty(source, "networkinbounddemand"))) {
      long networkInboundDemand = source.getLong("networkinbounddemand");
      returnValue.setNetworkInboundDemand(networkInboundDemand);
    }

    if ((!lenient || hasProperty(source, "networkoutbounddemand"))) {
      long networkOutboundDemand = source.getLong("networkoutbounddemand");
      returnValue.setNetworkOutboundDemand(networkOutboundDemand);
    }

    if ((!lenient || hasProperty(source, "hddwritedemand"))) {
      long hddWriteDemand = source.getLong("hddwritedemand");
      returnValue.setHddWriteDemand(hddWriteDemand);
    }

    if ((!lenient || hasProperty(source, "hddreaddemand"))) {
      long hddReadDemand = source.getLong("hddreaddemand");
      returnValue.setHddReadDemand(hddReadDemand);
    }

    if ((!lenient || hasProperty(source, "responsetime"))) {
      long responseTime = source.getLong("responsetime");
      returnValue.setResponseTime(responseTime);
    }

    if ((!lenient || hasProperty(source, "totalresponsetime"))) {
      long totalResponseTime = source.getLong("totalresponsetime");
      returnValue.setTotalResponseTime(totalResponseTime);
    }

    if ((!lenient || hasProperty(source, "allocatedheapbytes"))) {
      long allocatedHeapBytes = source.getLong("allocatedheapbytes");
      returnValue.setAllocatedHeapBytes(allocatedHeapBytes);
    }

    if ((!lenient || hasProperty(source, "totalheapsize"))) {
      long totalHeapsize = source.getLong("totalheapsize");
      returnValue.setTotalHeapsize(totalHeapsize);
    }

    if ((!lenient || hasProperty(source, "usedmemorybeforegc"))) {
      long usedMemoryBeforeGc = source.getLong("usedmemorybeforegc");
      returnValue.setUsedMemoryBeforeGC(usedMemoryBeforeGc);
    }

    if ((!lenient || hasProperty(source, "allocatedthreads"))) {
      long allocatedThreads = source.getLong("allocatedthreads");
      returnValue.setAllocatedThreads(allocatedThreads);
    }

    if ((!lenient || hasProperty(source, "maximumthreadcount"))) {
      long maximumThreadCount = source.getLong("maximumthreadcount");
      returnValue.setMaximumThreadCount(maximumThreadCount);
    }

    if ((!lenient || hasProperty(source, "allocatedconnections"))) {
      long allocatedConnections = source.getLong("allocatedconnections");
      returnValue.setAllocatedConnections(allocatedConnections);
    }

    if ((!lenient || hasProperty(source, "maximumconnectioncount"))) {
      long maximumConnectionCount = source.getLong("maximumconnectioncount");
      returnValue.setMaximumConnectionCount(maximumConnectionCount);
    }

    return returnValue;
  }

  /**
   * Builds an INSERT of all 23 columns. A null keyspaceId leaves the table name unqualified, so
   * Cassandra resolves it against the session's current keyspace when the statement runs.
   * throwIfKeyspaceMissing is called before anything is built.
   */
  public RegularInsert insert() {
    throwIfKeyspaceMissing();
    InsertInto insertInto =
        keyspaceId == null
            ? QueryBuilder.insertInto(tableId)
            : QueryBuilder.insertInto(keyspaceId, tableId);
    // Every marker carries its column's name, so a prepared insert can be filled by calling set
    // with the entity. Columns that set skips for a null UUID or String stay unset on the bound
    // statement.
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
        .value("cpudemand", QueryBuilder.bindMarker("cpudemand"))
        .value("networkinbounddemand", QueryBuilder.bindMarker("networkinbounddemand"))
        .value("networkoutbounddemand", QueryBuilder.bindMarker("networkoutbounddemand"))
        .value("hddwritedemand", QueryBuilder.bindMarker("hddwritedemand"))
        .value("hddreaddemand", QueryBuilder.bindMarker("hddreaddemand"))
        .value("responsetime", QueryBuilder.bindMarker("responsetime"))
        .value("totalresponsetime", QueryBuilder.bindMarker("totalresponsetime"))
        .value("allocatedheapbytes", QueryBuilder.bindMarker("allocatedheapbytes"))
        .value("totalheapsize", QueryBuilder.bindMarker("totalheapsize"))
        .value("usedmemorybeforegc", QueryBuilder.bindMarker("usedmemorybeforegc"))
        .value("allocatedthreads", QueryBuilder.bindMarker("allocatedthreads"))
        .value("maximumthreadcount", QueryBuilder.bindMarker("maximumthreadcount"))
        .value("allocatedconnections", QueryBuilder.bindMarker("allocatedconnections"))
        .value("maximumconnectioncount", QueryBuilder.bindMarker("maximumconnectioncount"));
  }

  /**
   * Adds an equality restriction for each of the first parameterCount key columns, in key order.
   * The loop stops at the list size, so any count above 9 behaves like 9. A count of 0 or less
   * adds no WHERE clause and selects the whole table. For example, a count of 5 restricts
   * datascope, datasource_id, agentname, shard and operationhashcode.
   */
  public Select selectByPrimaryKeyParts(int parameterCount) {
    Select selectByPrimaryKeyParts = selectStart();
    // The query builder is immutable, so each whereColumn call returns a new Select. Without the
    // reassignment below, the restriction would be lost.
    for (int i = 0; i < parameterCount && i < primaryKeys.size(); i++) {
      String columnName = primaryKeys.get(i);
      selectByPrimaryKeyParts =
          selectByPrimaryKeyParts
              .whereColumn(columnName)
              .isEqualTo(QueryBuilder.bindMarker(columnName));
    }
    return selectByPrimaryKeyParts;
  }

  /**
   * Restricts all nine key columns, which selects at most one row.
   */
  public Select selectByPrimaryKey() {
    return selectByPrimaryKeyParts(primaryKeys.size());
  }

  /**
   * Selects the same 23 columns as insert, with no WHERE clause yet. get looks columns up by name,
   * so the order here does not matter for reading, but every column get reads must appear here or
   * strict reads fail.
   */
  public Select selectStart() {
    throwIfKeyspaceMissing();
    SelectFrom selectFrom =
        keyspaceId == null
            ? QueryBuilder.selectFrom(tableId)
            : QueryBuilder.selectFrom(keyspaceId, tableId);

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
        .column("cpudemand")
        .column("networkinbounddemand")
        .column("networkoutbounddemand")
        .column("hddwritedemand")
        .column("hddreaddemand")
        .column("responsetime")
        .column("totalresponsetime")
        .column("allocatedheapbytes")
        .column("totalheapsize")
        .column("usedmemorybeforegc")
        .column("allocatedthreads")
        .column("maximumthreadcount")
        .column("allocatedconnections")
        .column("maximumconnectioncount");
  }

  /**
   * Starts a DELETE with no column selection, which removes whole rows once a WHERE clause is
   * added. The keyspace handling is the same as in insert and selectStart.
   */
  public DeleteSelection deleteStart() {
    throwIfKeyspaceMissing();
    return keyspaceId == null
        ? QueryBuilder.deleteFrom(tableId)
        : QueryBuilder.deleteFrom(keyspaceId, tableId);
  }

  /**
   * Unlike the select variant, this rejects counts below 1, so it never builds a delete without a
   * WHERE clause. Counts above 9 are capped by the list size. For example, a count of 2 deletes
   * every row matching datascope and datasource_id, and a count of 9 deletes one row.
   */
  public Delete deleteByPrimaryKeyParts(int parameterCount) {
    if (parameterCount <= 0) {
      throw new MapperException("parameterCount must be greater than 0");
    }

    DeleteSelection deleteSelection = deleteStart();
    // The first restriction is built outside the loop because whereColumn on a DeleteSelection is
    // what yields a Delete. The loop therefore starts at index 1.
    String columnName = primaryKeys.get(0);
    Delete deleteByPrimaryKeyParts =
        deleteSelection.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
    for (int i = 1; i < parameterCount && i < primaryKeys.size(); i++) {
      columnName = primaryKeys.get(i);
      deleteByPrimaryKeyParts =
          deleteByPrimaryKeyParts
              .whereColumn(columnName)
              .isEqualTo(QueryBuilder.bindMarker(columnName));
    }
    return deleteByPrimaryKeyParts;
  }

  /**
   * Deletes by the full nine-column key, which targets a single row.
   */
  public Delete deleteByPrimaryKey() {
    return deleteByPrimaryKeyParts(primaryKeys.size());
  }

  /**
   * Builds an UPDATE that assigns only the fourteen data columns. Cassandra does not allow primary
   * key columns in the SET clause, so the nine key columns are left out here and bound in the
   * WHERE clause instead. The cast relies on the query builder returning its DefaultUpdate
   * implementation for an update that has assignments.
   */
  @Override
  public DefaultUpdate updateStart() {
    throwIfKeyspaceMissing();
    UpdateStart updateStart =
        keyspaceId == null
            ? QueryBuilder.update(tableId)
            : QueryBuilder.update(keyspaceId, tableId);
    return (DefaultUpdate) updateStart
        .setColumn("cpudemand", QueryBuilder.bindMarker("cpudemand"))
        .setColumn("networkinbounddemand", QueryBuilder.bindMarker("networkinbounddemand"))
        .setColumn("networkoutbounddemand", QueryBuilder.bindMarker("networkoutbounddemand"))
        .setColumn("hddwritedemand", QueryBuilder.bindMarker("hddwritedemand"))
        .setColumn("hddreaddemand", QueryBuilder.bindMarker("hddreaddemand"))
        .setColumn("responsetime", QueryBuilder.bindMarker("responsetime"))
        .setColumn("totalresponsetime", QueryBuilder.bindMarker("totalresponsetime"))
        .setColumn("allocatedheapbytes", QueryBuilder.bindMarker("allocatedheapbytes"))
        .setColumn("totalheapsize", QueryBuilder.bindMarker("totalheapsize"))
        .setColumn("usedmemorybeforegc", QueryBuilder.bindMarker("usedmemorybeforegc"))
        .setColumn("allocatedthreads", QueryBuilder.bindMarker("allocatedthreads"))
        .setColumn("maximumthreadcount", QueryBuilder.bindMarker("maximumthreadcount"))
        .setColumn("allocatedconnections", QueryBuilder.bindMarker("allocatedconnections"))
        .setColumn("maximumconnectioncount", QueryBuilder.bindMarker("maximumconnectioncount"));
  }

  /**
   * Adds equality restrictions for all nine key columns, in key order. The SET and WHERE markers
   * together cover all 23 column names exactly once, so set with the entity can fill the whole
   * prepared statement.
   */
  @Override
  public DefaultUpdate updateByPrimaryKey() {
    return (DefaultUpdate) updateStart()
        .where(Relation.column("datascope").isEqualTo(QueryBuilder.bindMarker("datascope")))
        .where(Relation.column("datasource_id").isEqualTo(QueryBuilder.bindMarker("datasource_id")))
        .where(Relation.column("agentname").isEqualTo(QueryBuilder.bindMarker("agentname")))
        .where(Relation.column("shard").isEqualTo(QueryBuilder.bindMarker("shard")))
        .where(
            Relation.column("operationhashcode")
                .isEqualTo(QueryBuilder.bindMarker("operationhashcode")))
        .where(
            Relation.column("parentoperationhashcode")
                .isEqualTo(QueryBuilder.bindMarker("parentoperationhashcode")))
        .where(Relation.column("timestamp").isEqualTo(QueryBuilder.bindMarker("timestamp")))
        .where(
            Relation.column("behaviordescriptorhashcode")
                .isEqualTo(QueryBuilder.bindMarker("behaviordescriptorhashcode")))
        .where(Relation.column("id").isEqualTo(QueryBuilder.bindMarker("id")));
  }

  /**
   * Performs the corresponding check on table {@link #getKeyspaceId()}/{@link #getTableId()}.
   *
   * @throws IllegalArgumentException if errors have been detected between this entity's expectation
   *                                  and the reality of said table.
   */
  public void validateEntityFields() {
    // Uses the helper's own keyspace if it has one. Otherwise it falls back to the session's
    // current keyspace, and is null when neither exists.
    CqlIdentifier keyspaceId =
        this.keyspaceId != null
            ? this.keyspaceId
            : context.getSession().getKeyspace().orElse(null);
    String entityClassName = "de.syvevex.commons.model.ResourceDemandVectorEntity";
    // When no keyspace can be found, validation only logs a warning and returns, so no schema
    // mismatch is reported in that case.
    if (keyspaceId == null) {
      LOG.warn("[{}] Unable to validate table: {} for the entity class: {} because the keyspace is unknown (the entity "
          + "does not declare a default keyspace, and neither the session nor the DAO were created with a keyspace). The "
          + "DAO will only work if it uses fully-qualified queries with @Query or @QueryProvider.",
          context.getSession().getName(), tableId, entityClassName);
      return;
    }
    // A keyspace that is known by name but missing from the session metadata also ends validation
    // with only a warning.
    if (!keyspaceNamePresent(context.getSession().getMetadata().getKeyspaces(), keyspaceId)) {
      LOG.warn("[{}] Unable to validate table: {} for the entity class: {} because the session metadata has no "
          + "information about the keyspace: {}.",
          context.getSession().getName(), tableId, entityClassName, keyspaceId);
      return;
    }
    Optional<KeyspaceMetadata> keyspace =
        context.getSession().getMetadata().getKeyspace(keyspaceId);
    // All 23 mapped column names. The table branch and the UDT branch both test these names for
    // presence.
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
    expectedCqlNames.add(CqlIdentifier.fromCql("cpudemand"));
    expectedCqlNames.add(CqlIdentifier.fromCql("networkinbounddemand"));
    expectedCqlNames.add(CqlIdentifier.fromCql("networkoutbounddemand"));
    expectedCqlNames.add(CqlIdentifier.fromCql("hddwritedemand"));
    expectedCqlNames.add(CqlIdentifier.fromCql("hddreaddemand"));
    expectedCqlNames.add(CqlIdentifier.fromCql("responsetime"));
    expectedCqlNames.add(CqlIdentifier.fromCql("totalresponsetime"));
    expectedCqlNames.add(CqlIdentifier.fromCql("allocatedheapbytes"));
    expectedCqlNames.add(CqlIdentifier.fromCql("totalheapsize"));
    expectedCqlNames.add(CqlIdentifier.fromCql("usedmemorybeforegc"));
    expectedCqlNames.add(CqlIdentifier.fromCql("allocatedthreads"));
    expectedCqlNames.add(CqlIdentifier.fromCql("maximumthreadcount"));
    expectedCqlNames.add(CqlIdentifier.fromCql("allocatedconnections"));
    expectedCqlNames.add(CqlIdentifier.fromCql("maximumconnectioncount"));

    // The same identifier is looked up both as a table and as a user-defined type. Because of the
    // if/else order below, the table check wins when both exist.
    Optional<TableMetadata> tableMetadata = keyspace.flatMap(v -> v.getTable(tableId));
    Optional<UserDefinedType> userDefinedType = keyspace.flatMap(v -> v.getUserDefinedType(tableId));
    if (tableMetadata.isPresent()) {
      // The five clustering columns expected for this entity are passed to findMissingColumns
      // together with the table's clustering column names. A non-empty result stops validation
      // with an exception that names the missing columns.
      List<CqlIdentifier> expectedCqlClusteringColumns = new ArrayList<>();
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("operationhashcode"));
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("parentoperationhashcode"));
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("timestamp"));
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("behaviordescriptorhashcode"));
      expectedCqlClusteringColumns.add(CqlIdentifier.fromCql("id"));
      List<CqlIdentifier> missingTableClusteringColumnNames = findMissingColumns(expectedCqlClusteringColumns,
          tableMetadata.get().getClusteringColumns().keySet());
      if (!missingTableClusteringColumnNames.isEmpty()) {
        throw new IllegalArgumentException(
            String.format(
                "The CQL ks.table: %s.%s has missing Clustering columns: %s that are defined in the entity class: %s",
                keyspaceId, tableId, missingTableClusteringColumnNames, entityClassName));
      }
      // The four expected partition key columns are checked against the table's partition key.
      // They match the first four entries of primaryKeys.
      List<CqlIdentifier> expectedCqlPKs = new ArrayList<>();
      expectedCqlPKs.add(CqlIdentifier.fromCql("datascope"));
      expectedCqlPKs.add(CqlIdentifier.fromCql("datasource_id"));
      expectedCqlPKs.add(CqlIdentifier.fromCql("agentname"));
      expectedCqlPKs.add(CqlIdentifier.fromCql("shard"));
      List<CqlIdentifier> missingTablePksNames = findMissingColumns(expectedCqlPKs,
          tableMetadata.get().getPartitionKey());
      if (!missingTablePksNames.isEmpty()) {
        throw new IllegalArgumentException(
            String.format(
                "The CQL ks.table: %s.%s has missing Primary Key columns: %s that are defined in the entity class: %s",
                keyspaceId, tableId, missingTablePksNames, entityClassName));
      }
      // Checks that every mapped column exists in the table. This runs only after the key checks
      // have passed, so a key problem is reported first.
      List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames,
          tableMetadata.get().getColumns().keySet());
      if (!missingTableCqlNames.isEmpty()) {
        throw new IllegalArgumentException(
            String.format(
                "The CQL ks.table: %s.%s has missing columns: %s that are defined in the entity class: %s",
                keyspaceId, tableId, missingTableCqlNames, entityClassName));
      }

      // The expected Java type for each column. The three id columns map to UUID, agentname maps
      // to String, the three hashcode columns map to Integer, and the remaining sixteen columns
      // map to Long. The map covers the same 23 columns as expectedCqlNames.
      Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("networkoutbounddemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("allocatedconnections"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("allocatedheapbytes"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("cpudemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("hddreaddemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperationhashcode"), GENERIC_TYPE_INTEGER);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("totalheapsize"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("maximumthreadcount"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("hddwritedemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("behaviordescriptorhashcode"), GENERIC_TYPE_INTEGER);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("usedmemorybeforegc"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("id"), GENERIC_TYPE_UUID);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("timestamp"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("networkinbounddemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("totalresponsetime"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("allocatedthreads"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("datasource_id"), GENERIC_TYPE_UUID);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("maximumconnectioncount"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("agentname"), GENERIC_TYPE_STRING);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("responsetime"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("datascope"), GENERIC_TYPE_UUID);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("shard"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("operationhashcode"), GENERIC_TYPE_INTEGER);
      // The session's codec registry decides whether each column's CQL type can be converted to
      // the expected Java type. With the default codecs, bigint maps to Long and int maps to
      // Integer, so a cpudemand column declared as int would be reported here.
      List<String> missingTableTypes = findTypeMismatches(expectedTypesPerColumn,
          tableMetadata.get().getColumns(), context.getSession().getContext().getCodecRegistry());
      // The keyspace, table and entity class are passed on so that any reported mismatch names
      // them.
      throwMissingTableTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
    } else if (userDefinedType.isPresent()) {
      List<CqlIdentifier> columns = userDefinedType.get().getFieldNames();
      List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames, columns);
      if (!missingTableCqlNames.isEmpty()) {
        throw new IllegalArgumentException(
            String.format(
                "The CQL ks.udt: %s.%s has missing columns: %s that are defined in the entity class: %s",
                keyspaceId, tableId, missingTableCqlNames, entityClassName));
      }
      Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("networkoutbounddemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("allocatedconnections"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("allocatedheapbytes"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("cpudemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("hddreaddemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("parentoperationhashcode"), GENERIC_TYPE_INTEGER);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("totalheapsize"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("maximumthreadcount"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("hddwritedemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("behaviordescriptorhashcode"), GENERIC_TYPE_INTEGER);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("usedmemorybeforegc"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("id"), GENERIC_TYPE_UUID);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("timestamp"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("networkinbounddemand"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("totalresponsetime"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("allocatedthreads"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("datasource_id"), GENERIC_TYPE_UUID);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("maximumconnectioncount"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("agentname"), GENERIC_TYPE_STRING);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("responsetime"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("datascope"), GENERIC_TYPE_UUID);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("shard"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("operationhashcode"), GENERIC_TYPE_INTEGER);
      // Field names and field types come back as two parallel lists from the UDT, and both are
      // passed to findTypeMismatches.
      List<CqlIdentifier> expectedColumns = userDefinedType.get().getFieldNames();
      List<DataType> expectedTypes = userDefinedType.get().getFieldTypes();
      List<String> missingTableTypes = findTypeMismatches(expectedTypesPerColumn, expectedColumns, expectedTypes,
          context.getSession().getContext().getCodecRegistry());
      throwMissingUdtTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
    } else {
      // When neither a table nor a UDT is found, validation ends with this warning and reports no
      // error.
      LOG.warn("[{}] There is no ks.table or UDT: {}.{} for the entity class: {}, or metadata is out of date.",
          context.getSession().getName(), keyspaceId, tableId, entityClassName);
    }
  }
}
