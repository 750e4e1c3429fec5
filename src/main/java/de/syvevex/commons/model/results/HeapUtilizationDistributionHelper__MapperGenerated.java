/*
 * Converts HeapUtilizationDistribution objects to and from Cassandra rows or UDT values, and
 * builds the insert, select, delete and update statements for the table id passed to the base
 * class ("heapdistribution"). set copies each property into a settable target and get reads them
 * back into a new entity; the "values" list and the "statistics" field are handed to the TimeValue
 * and DistributionStatistics helpers, which fill or read the nested UDT values. The statement
 * builders bind every column through a marker of the same name, and validateEntityFields compares
 * the live schema metadata with the seven expected columns and their types. The primary key list
 * is empty, which shapes the select, delete and update builders.
 */
package de.syvevex.commons.model.results;

import static com.datastax.oss.driver.api.querybuilder.QueryBuilder.bindMarker;
import static com.datastax.oss.driver.api.querybuilder.QueryBuilder.deleteFrom;
import static com.datastax.oss.driver.api.querybuilder.QueryBuilder.insertInto;
import static com.datastax.oss.driver.api.querybuilder.QueryBuilder.selectFrom;
import static com.datastax.oss.driver.api.querybuilder.QueryBuilder.update;

import com.datastax.oss.driver.api.core.CqlIdentifier;
import com.datastax.oss.driver.api.core.data.GettableByName;
import com.datastax.oss.driver.api.core.data.SettableByName;
import com.datastax.oss.driver.api.core.data.UdtValue;
import com.datastax.oss.driver.api.core.metadata.schema.KeyspaceMetadata;
import com.datastax.oss.driver.api.core.metadata.schema.TableMetadata;
import com.datastax.oss.driver.api.core.type.DataType;
import com.datastax.oss.driver.api.core.type.ListType;
import com.datastax.oss.driver.api.core.type.UserDefinedType;
import com.datastax.oss.driver.api.core.type.reflect.GenericType;
import com.datastax.oss.driver.api.mapper.MapperContext;
import com.datastax.oss.driver.api.mapper.MapperException;
import com.datastax.oss.driver.api.mapper.entity.saving.NullSavingStrategy;
import com.datastax.oss.driver.api.querybuilder.delete.Delete;
import com.datastax.oss.driver.api.querybuilder.delete.DeleteSelection;
import com.datastax.oss.driver.api.querybuilder.insert.InsertInto;
import com.datastax.oss.driver.api.querybuilder.insert.RegularInsert;
import com.datastax.oss.driver.api.querybuilder.select.Select;
import com.datastax.oss.driver.api.querybuilder.select.SelectFrom;
import com.datastax.oss.driver.api.querybuilder.update.UpdateStart;
import com.datastax.oss.driver.internal.mapper.entity.EntityHelperBase;
import com.datastax.oss.driver.internal.querybuilder.update.DefaultUpdate;
import com.datastax.oss.driver.shaded.guava.common.collect.ImmutableList;
import com.datastax.oss.driver.shaded.guava.common.collect.Lists;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeapUtilizationDistributionHelper__MapperGenerated
    extends EntityHelperBase<HeapUtilizationDistribution> {

  private static final Logger LOG =
      LoggerFactory.getLogger(HeapUtilizationDistributionHelper__MapperGenerated.class);

  /**
   * The anonymous subclasses keep the full generic type at runtime, since erasure would reduce
   * List<UdtValue> to List; set, get and the type checks reuse these shared constants as codec
   * lookup tokens.
   */
  private static final GenericType<List<UdtValue>> GENERIC_TYPE_UDT_VALUE_LIST =
      new GenericType<List<UdtValue>>() {};

  private static final GenericType<Metric> GENERIC_TYPE_METRIC = new GenericType<Metric>() {};

  private static final GenericType<String> GENERIC_TYPE_STRING = new GenericType<String>() {};

  private static final GenericType<Long> GENERIC_TYPE_LONG = new GenericType<Long>() {};

  private static final GenericType<Boolean> GENERIC_TYPE_BOOLEAN = new GenericType<Boolean>() {};

  private static final GenericType<UdtValue> GENERIC_TYPE_UDT_VALUE = new GenericType<UdtValue>() {};

  /**
   * Built from an empty builder in the constructor, so the key-based select adds no WHERE clauses
   * and the key-based delete cannot be built.
   */
  private final List<String> primaryKeys;

  /**
   * Nested helpers share this helper's MapperContext and convert the UDT values of the
   * "statistics" column and of each "values" element.
   */
  private final DistributionStatisticsHelper__MapperGenerated distributionStatisticsHelper;

  private final TimeValueHelper__MapperGenerated timeValueHelper;

  public HeapUtilizationDistributionHelper__MapperGenerated(MapperContext context) {
    super(context, "heapdistribution");
    // The keyspace part is blank when no keyspace is set, so the log shows either
    // "ks.heapdistribution" or just "heapdistribution".
    LOG.debug(
        "[{}] Entity HeapUtilizationDistribution will be mapped to {}{}",
        context.getSession().getName(),
        getKeyspaceId() == null ? "" : getKeyspaceId() + ".",
        getTableId());
    primaryKeys = ImmutableList.<String>builder().build();

    distributionStatisticsHelper =
        new DistributionStatisticsHelper__MapperGenerated(context);
    timeValueHelper = new TimeValueHelper__MapperGenerated(context);
  }

  @Override
  public Class<HeapUtilizationDistribution> getEntityClass() {
    return HeapUtilizationDistribution.class;
  }

  /**
   * With lenient true, any column the target lacks is skipped; with lenient false every column is
   * written, so a missing one fails inside the driver. Each write is reassigned to target because
   * a settable such as a bound statement returns a new instance instead of changing itself. The
   * primitives capacity and aggregated are written whatever the null strategy, while null object
   * properties are written as null only under SET_TO_NULL and otherwise left unset.
   */
  @Override
  public <SettableT extends SettableByName<SettableT>> SettableT set(
      HeapUtilizationDistribution entity,
      SettableT target,
      NullSavingStrategy nullSavingStrategy,
      boolean lenient) {
    if (!lenient || hasProperty(target, "capacity")) {
      target = target.setLong("capacity", entity.getCapacity());
    }

    if (!lenient || hasProperty(target, "values")) {
      List<TimeValue> mappedCollection = entity.getValues();
      if (mappedCollection != null) {
        // The element UDT type is read from the target's own column type, so each nested value
        // matches the schema's definition of the list element.
        UserDefinedType timeValueUdtType =
            (UserDefinedType) ((ListType) target.getType("values")).getElementType();
        List<UdtValue> rawCollection =
            Lists.newArrayListWithExpectedSize(mappedCollection.size());
        for (TimeValue mappedElement : mappedCollection) {
          UdtValue rawElement = timeValueUdtType.newValue();
          // Nested fields always use DO_NOT_SET, so a null field of a TimeValue stays unset in the
          // new UDT value whatever the outer strategy is.
          timeValueHelper.set(mappedElement, rawElement, NullSavingStrategy.DO_NOT_SET, lenient);
          rawCollection.add(rawElement);
        }
        target = target.set("values", rawCollection, GENERIC_TYPE_UDT_VALUE_LIST);
      } else if (nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
        target = target.set("values", null, GENERIC_TYPE_UDT_VALUE_LIST);
      }
    }

    if (!lenient || hasProperty(target, "id")) {
      if (entity.getId() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
        target = target.set("id", entity.getId(), String.class);
      }
    }

    if (!lenient || hasProperty(target, "name")) {
      if (entity.getName() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
        target = target.set("name", entity.getName(), String.class);
      }
    }

    if (!lenient || hasProperty(target, "metric")) {
      if (entity.getMetric() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
        target = target.set("metric", entity.getMetric(), Metric.class);
      }
    }

    if (!lenient || hasProperty(target, "aggregated")) {
      target = target.setBoolean("aggregated", entity.isAggregated());
    }

    if (!lenient || hasProperty(target, "statistics")) {
      DistributionStatistics value = entity.getStatistics();
      if (value != null) {
        // Same pattern as the list: a new UDT value of the column's type is filled by the nested
        // helper and then stored, and null statistics are written only under SET_TO_NULL.
        UserDefinedType udtType = (UserDefinedType) target.getType("statistics");
        UdtValue udtValue = udtType.newValue();
        distributionStatisticsHelper.set(value, udtValue, NullSavingStrategy.DO_NOT_SET, lenient);
        target = target.setUdtValue("statistics", udtValue);
      } else if (nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
        target = target.setUdtValue("statistics", null);
      }
    }
    return target;
  }

  /**
   * Builds a fresh entity and fills only the properties the source has when lenient, or all of
   * them otherwise, so skipped properties keep the entity's default values.
   */
  @Override
  public HeapUtilizationDistribution get(GettableByName source, boolean lenient) {
    HeapUtilizationDistribution returnValue = new HeapUtilizationDistribution();
    if (!lenient || hasProperty(source, "capacity")) {
      // The driver's primitive getter returns 0 for a null cell, so a null capacity cannot be told
      // apart from a stored 0.
      long capacity = source.getLong("capacity");
      returnValue.setCapacity(capacity);
    }

    if (!lenient || hasProperty(source, "values")) {
      List<UdtValue> rawValues = source.get("values", GENERIC_TYPE_UDT_VALUE_LIST);
      List<TimeValue> timeValues;
      // A null list stays null on the entity instead of becoming an empty list.
      if (rawValues == null) {
        timeValues = null;
      } else {
        timeValues = Lists.newArrayListWithExpectedSize(rawValues.size());
        for (UdtValue rawValue : rawValues) {
          TimeValue timeValue = timeValueHelper.get(rawValue, lenient);
          timeValues.add(timeValue);
        }
      }
      returnValue.setValues(timeValues);
    }

    if (!lenient || hasProperty(source, "id")) {
      String id = source.get("id", String.class);
      returnValue.setId(id);
    }

    if (!lenient || hasProperty(source, "name")) {
      String name = source.get("name", String.class);
      returnValue.setName(name);
    }

    if (!lenient || hasProperty(source, "metric")) {
      Metric metric = source.get("metric", Metric.class);
      returnValue.setMetric(metric);
    }

    if (!lenient || hasProperty(source, "aggregated")) {
      // As with capacity, a null cell reads back as false.
      boolean aggregated = source.getBoolean("aggregated");
      returnValue.setAggregated(aggregated);
    }

    if (!lenient || hasProperty(source, "statistics")) {
      UdtValue statisticsValue = source.getUdtValue("statistics");
      DistributionStatistics statistics =
          statisticsValue == null
              ? null
              : distributionStatisticsHelper.get(statisticsValue, lenient);
      returnValue.setStatistics(statistics);
    }
    return returnValue;
  }

  /**
   * Checks the keyspace first, then qualifies the table with the keyspace when one is set and
   * otherwise relies on the session keyspace. Every column gets a marker of its own name, so a
   * statement prepared from this must have all seven values bound, normally through set.
   */
  @Override
  public RegularInsert insert() {
    throwIfKeyspaceMissing();
    InsertInto insertInto =
        (keyspaceId == null) ? insertInto(tableId) : insertInto(keyspaceId, tableId);
    return insertInto
        .value("capacity", bindMarker("capacity"))
        .value("values", bindMarker("values"))
        .value("id", bindMarker("id"))
        .value("name", bindMarker("name"))
        .value("metric", bindMarker("metric"))
        .value("aggregated", bindMarker("aggregated"))
        .value("statistics", bindMarker("statistics"));
  }

  /**
   * The loop stops at whichever of parameterCount and the key count is smaller; with the empty key
   * list, a call with 3 gives min(3, 0) = 0 clauses and returns the plain select of all columns.
   */
  public Select selectByPrimaryKeyParts(int parameterCount) {
    Select select = selectStart();
    for (int i = 0; (i < parameterCount) && (i < primaryKeys.size()); i++) {
      String columnName = primaryKeys.get(i);
      select = select.whereColumn(columnName).isEqualTo(bindMarker(columnName));
    }
    return select;
  }

  public Select selectByPrimaryKey() {
    return selectByPrimaryKeyParts(primaryKeys.size());
  }

  /**
   * Lists the same seven columns that get reads, so rows selected through this carry every
   * property the entity expects.
   */
  public Select selectStart() {
    throwIfKeyspaceMissing();
    SelectFrom selectFrom =
        (keyspaceId == null) ? selectFrom(tableId) : selectFrom(keyspaceId, tableId);
    return selectFrom
        .column("capacity")
        .column("values")
        .column("id")
        .column("name")
        .column("metric")
        .column("aggregated")
        .column("statistics");
  }

  public DeleteSelection deleteStart() {
    throwIfKeyspaceMissing();
    return (keyspaceId == null) ? deleteFrom(tableId) : deleteFrom(keyspaceId, tableId);
  }

  /**
   * Always throws MapperException whatever the count, so deleteByPrimaryKey throws as well;
   * deleteStart still gives an unrestricted delete to which the caller adds conditions.
   */
  public Delete deleteByPrimaryKeyParts(int parameterCount) {
    throw new MapperException(
        "Entity HeapUtilizationDistribution does not declare a primary key");
  }

  public Delete deleteByPrimaryKey() {
    return deleteByPrimaryKeyParts(primaryKeys.size());
  }

  /**
   * Sets all seven columns from same-named markers and adds no WHERE clause; the caller must add
   * conditions before the statement is complete.
   */
  @Override
  public DefaultUpdate updateStart() {
    throwIfKeyspaceMissing();
    UpdateStart update =
        (keyspaceId == null) ? update(tableId) : update(keyspaceId, tableId);
    return (DefaultUpdate)
        update
            .setColumn("capacity", bindMarker("capacity"))
            .setColumn("values", bindMarker("values"))
            .setColumn("id", bindMarker("id"))
            .setColumn("name", bindMarker("name"))
            .setColumn("metric", bindMarker("metric"))
            .setColumn("aggregated", bindMarker("aggregated"))
            .setColumn("statistics", bindMarker("statistics"));
  }

  /**
   * Returns the plain updateStart result, since there are no key columns to add as conditions.
   */
  @Override
  public DefaultUpdate updateByPrimaryKey() {
    return updateStart();
  }

  /**
   * Uses the helper's keyspace and falls back to the session keyspace. If neither is known, or the
   * session metadata lacks that keyspace, it only logs a warning and returns. A table with the id
   * is checked first and a UDT of the same name only if no table exists; missing columns or
   * mismatched types throw IllegalArgumentException.
   */
  @Override
  public void validateEntityFields() {
    CqlIdentifier keyspaceId =
        (this.keyspaceId != null)
            ? this.keyspaceId
            : context.getSession().getKeyspace().orElse(null);
    String entityClassName = "de.syvevex.commons.model.results.HeapUtilizationDistribution";
    if (keyspaceId == null) {
      LOG.warn(
          "[{}] Unable to validate table: {} for the entity class: {} because the keyspace is "
              + "unknown (the entity does not declare a default keyspace, and neither the session "
              + "nor the DAO were created with a keyspace). "
              + "The DAO will only work if it uses fully-qualified queries with @Query or @QueryProvider.",
          context.getSession().getName(),
          tableId,
          entityClassName);
      return;
    }

    if (!keyspaceNamePresent(context.getSession().getMetadata().getKeyspaces(), keyspaceId)) {
      LOG.warn(
          "[{}] Unable to validate table: {} for the entity class: {} because the session metadata "
              + "has no information about the keyspace: {}.",
          context.getSession().getName(),
          tableId,
          entityClassName,
          keyspaceId);
      return;
    }
    Optional<KeyspaceMetadata> keyspace = context.getSession().getMetadata().getKeyspace(keyspaceId);
    List<CqlIdentifier> expectedCqlNames = new ArrayList<>();
    List<CqlIdentifier> expectedCqlPKs;
    expectedCqlNames.add(CqlIdentifier.fromCql("capacity"));
    expectedCqlNames.add(CqlIdentifier.fromCql("values"));
    expectedCqlNames.add(CqlIdentifier.fromCql("id"));
    expectedCqlNames.add(CqlIdentifier.fromCql("name"));
    expectedCqlNames.add(CqlIdentifier.fromCql("metric"));
    expectedCqlNames.add(CqlIdentifier.fromCql("aggregated"));
    expectedCqlNames.add(CqlIdentifier.fromCql("statistics"));
    Optional<TableMetadata> tableMetadata = keyspace.flatMap(v -> v.getTable(tableId));
    Optional<UserDefinedType> userDefinedType =
            keyspace.flatMap(v -> v.getUserDefinedType(tableId));

    if (tableMetadata.isPresent()) {
      // PK check
      expectedCqlPKs = new ArrayList<>();
      // The expected key list is empty here, matching the empty primaryKeys field, and is compared
      // with the table's partition key columns.
      List<CqlIdentifier> missingTablePksNames = findMissingColumns(expectedCqlPKs, tableMetadata.get().getPartitionKey());
      if (!missingTablePksNames.isEmpty()) {
        throw new IllegalArgumentException(
                String.format(
                        "The CQL ks.table: %s.%s has missing Primary Key columns: %s that are defined in the entity class: %s",
                        keyspaceId, tableId, missingTablePksNames, entityClassName));
      }
      // ALL columns check
      List<CqlIdentifier> missingTableCqlNames =
              findMissingCqlIdentifiers(expectedCqlNames, tableMetadata.get().getColumns().keySet());
      if (!missingTableCqlNames.isEmpty()) {
        throw new IllegalArgumentException(
            String.format(
                "The CQL ks.table: %s.%s has missing columns: %s that are defined in the entity class: %s",
                keyspaceId, tableId, missingTableCqlNames, entityClassName));
      }

      // Column types check
      Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
      // Maps each column to the Java type its codec must handle: metric as the Metric enum, values
      // as a list of UDT values, statistics as a single UDT value.
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("metric"), GENERIC_TYPE_METRIC);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("id"), GENERIC_TYPE_STRING);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("name"), GENERIC_TYPE_STRING);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("capacity"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("values"), GENERIC_TYPE_UDT_VALUE_LIST);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("aggregated"), GENERIC_TYPE_BOOLEAN);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("statistics"), GENERIC_TYPE_UDT_VALUE);
      List<String> missingTableTypes =
          findTypeMismatches(
              expectedTypesPerColumn,
              tableMetadata.get().getColumns(),
              context.getSession().getContext().getCodecRegistry());
      throwMissingTableTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
    } else if (userDefinedType.isPresent()) {
      // ALL columns check
      List<CqlIdentifier> columns = userDefinedType.get().getFieldNames();
      List<CqlIdentifier> missingTableCqlNames =
              findMissingCqlIdentifiers(expectedCqlNames, columns);
      if (!missingTableCqlNames.isEmpty()) {
        throw new IllegalArgumentException(
            String.format(
                "The CQL ks.udt: %s.%s has missing columns: %s that are defined in the entity class: %s",
                keyspaceId, tableId, missingTableCqlNames, entityClassName));
      }

      // Column types check
      Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("metric"), GENERIC_TYPE_METRIC);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("id"), GENERIC_TYPE_STRING);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("name"), GENERIC_TYPE_STRING);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("capacity"), GENERIC_TYPE_LONG);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("values"), GENERIC_TYPE_UDT_VALUE_LIST);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("aggregated"), GENERIC_TYPE_BOOLEAN);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("statistics"), GENERIC_TYPE_UDT_VALUE);
      // Field names and field types come back as parallel lists, so the type check pairs them by
      // position.
      List<CqlIdentifier> expectedColumns = userDefinedType.get().getFieldNames();
      List<DataType> expectedTypes = userDefinedType.get().getFieldTypes();
      List<String> missingTableTypes =
          findTypeMismatches(
              expectedTypesPerColumn,
              expectedColumns,
              expectedTypes,
              context.getSession().getContext().getCodecRegistry());
      throwMissingUdtTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
    } else {
      // Neither a table nor a UDT was found, which only logs a warning and lets startup go on
      // without any check.
      LOG.warn(
          "[{}] There is no ks.table or UDT: {}.{} for the entity class: {}, or metadata is out of date.",
          context.getSession().getName(),
          keyspaceId,
          tableId,
          entityClassName);
    }
  }
}
