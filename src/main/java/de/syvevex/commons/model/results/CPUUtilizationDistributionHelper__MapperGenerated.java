/*
 * Converts CPUUtilizationDistribution objects to and from Cassandra rows or UDT values, and builds
 * the CQL statements for its table with the DataStax Java driver. set writes each entity property
 * to the column with the same name, passing the statistics object and each TimeValue in the values
 * list to their own helpers, and get reads them back the same way. insert, selectStart,
 * updateStart and deleteStart build statements whose bind markers carry the column names, so set
 * can fill a bound statement by name. The entity declares no primary key, so select-by-key gets no
 * WHERE clause and delete-by-key throws. validateEntityFields checks the session's schema metadata
 * against the seven expected columns and their types.
 */
package de.syvevex.commons.model.results;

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
import com.datastax.oss.driver.api.querybuilder.QueryBuilder;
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

/**
 * DataStax Java Mapper-generated entity helper that reads and writes {@link CPUUtilizationDistribution}
 * instances from/to the database.
 */
public class CPUUtilizationDistributionHelper__MapperGenerated
    extends EntityHelperBase<CPUUtilizationDistribution> {

  private static final Logger LOG = LoggerFactory.getLogger(CPUUtilizationDistributionHelper__MapperGenerated.class);

  /**
   * The anonymous subclasses keep the full generic type at runtime, which the driver needs to
   * choose a codec for a list of UDT values and which the type checks in validateEntityFields use.
   */
  private static final GenericType<List<UdtValue>> UDT_LIST_TYPE =
      new GenericType<List<UdtValue>>() {};

  private static final GenericType<Metric> METRIC_TYPE =
      new GenericType<Metric>() {};

  private static final GenericType<String> STRING_TYPE =
      new GenericType<String>() {};

  private static final GenericType<Integer> INTEGER_TYPE =
      new GenericType<Integer>() {};

  private static final GenericType<Boolean> BOOLEAN_TYPE =
      new GenericType<Boolean>() {};

  private static final GenericType<UdtValue> UDT_VALUE_TYPE =
      new GenericType<UdtValue>() {};

  /**
   * Stays empty for this entity, so the key-based query builders add no key conditions.
   */
  private final List<String> primaryKeys;

  /**
   * Nested converters for the statistics UDT and for each element of the values list, both built
   * with the same mapper context.
   */
  private final DistributionStatisticsHelper__MapperGenerated distributionStatisticsHelper;
  private final TimeValueHelper__MapperGenerated timeValueHelper;

  public CPUUtilizationDistributionHelper__MapperGenerated(MapperContext context) {
    super(context, "cpudistribution");
    // The keyspace prefix is left out of the log line when no keyspace is set.
    LOG.debug(
        "[{}] Entity CPUUtilizationDistribution will be mapped to {}{}",
        context.getSession().getName(),
        getKeyspaceId() == null ? "" : getKeyspaceId() + ".",
        getTableId());
    this.primaryKeys = ImmutableList.<String>builder().build();

    this.distributionStatisticsHelper =
        new DistributionStatisticsHelper__MapperGenerated(context);
    this.timeValueHelper =
        new TimeValueHelper__MapperGenerated(context);
  }

  @Override
  public Class<CPUUtilizationDistribution> getEntityClass() {
    return CPUUtilizationDistribution.class;
  }

  @Override
  @SuppressWarnings({
    "PMD.CyclomaticComplexity",
    "PMD.NPathComplexity",
    "PMD.StdCyclomaticComplexity",
    "rawtypes",
    "unchecked",
  })
  public <SettableT extends SettableByName<SettableT>> SettableT set(
      CPUUtilizationDistribution entity, SettableT target, NullSavingStrategy nullSavingStrategy, boolean lenient) {
    // In lenient mode a column the target lacks is skipped; with lenient false, every column is
    // written.
    if (!lenient || hasProperty(target, "numberofcores")) {
      // A primitive int has no null state, so the core count is written under every null-saving
      // strategy.
      target = target.setInt("numberofcores", entity.getNumberOfCores());
    }
    if (!lenient || hasProperty(target, "values")) {
      List<TimeValue> mappedCollection = entity.getValues();
      if (mappedCollection != null) {

        // The element UDT type comes from the target's own column type, so the new element values
        // match the schema the target was built from.
        UserDefinedType timeValueUdtType = (UserDefinedType) ((ListType)target.getType("values")).getElementType();

        List<UdtValue> rawCollection = Lists.newArrayListWithExpectedSize(mappedCollection.size());
          for (TimeValue mappedElement: mappedCollection) {
            UdtValue rawElement = timeValueUdtType.newValue();

            // Nested fields use DO_NOT_SET, so a null field inside a TimeValue stays unset in its
            // UDT value, whatever strategy the caller passed.
            timeValueHelper.set(mappedElement, rawElement, NullSavingStrategy.DO_NOT_SET, lenient);

            rawCollection.add(rawElement);
          }
          target = target.set("values", rawCollection, UDT_LIST_TYPE);
      } else if (nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
        target = target.set("values", null, UDT_LIST_TYPE);
      }
    }
    // Scalar columns follow the same rule: a non-null value is written, and a null one only under
    // SET_TO_NULL.
    if ((!lenient || hasProperty(target, "id"))
        && (entity.getId() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("id", entity.getId(), String.class);
    }
    if ((!lenient || hasProperty(target, "name"))
        && (entity.getName() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("name", entity.getName(), String.class);
    }
    if ((!lenient || hasProperty(target, "metric"))
        && (entity.getMetric() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
      target = target.set("metric", entity.getMetric(), Metric.class);
    }
    // Like numberofcores, the boolean flag has no null state and is written under every strategy.
    if (!lenient || hasProperty(target, "aggregated")) {
      target = target.setBoolean("aggregated", entity.isAggregated());
    }
    if (!lenient || hasProperty(target, "statistics")) {
      DistributionStatistics value = entity.getStatistics();
      if (value != null) {
        // The statistics UDT type is read from the target column and then filled field by field by
        // the statistics helper; a null statistics object clears the column only under
        // SET_TO_NULL.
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

  @Override
  @SuppressWarnings("PMD.CyclomaticComplexity")
  public CPUUtilizationDistribution get(GettableByName source, boolean lenient) {
    // Starts from the no-argument constructor and sets only the columns it reads, so in lenient
    // mode a column the source lacks leaves that property at its constructor default.
    CPUUtilizationDistribution returnValue = new CPUUtilizationDistribution();
    if (!lenient || hasProperty(source, "numberofcores")) {
      // A null numberofcores column reads as 0 through the primitive getter.
      int numberOfCores = source.getInt("numberofcores");
      returnValue.setNumberOfCores(numberOfCores);
    }
    if (!lenient || hasProperty(source, "values")) {
      List<UdtValue> rawValues = source.get("values", UDT_LIST_TYPE);
      List<TimeValue> timeValues;
      // A null list column stays null on the entity rather than becoming an empty list.
      if (rawValues == null) {
        timeValues = null;
      } else {
          
          timeValues = Lists.newArrayListWithExpectedSize(rawValues.size());
          for (UdtValue rawElement: rawValues) {
            // The TimeValue helper converts each element with the same lenient flag, and the list
            // keeps its order.
            TimeValue mappedElement = timeValueHelper.get(rawElement, lenient);

            timeValues.add(mappedElement);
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
      // A null aggregated column reads as false through the primitive getter.
      boolean aggregated = source.getBoolean("aggregated");
      returnValue.setAggregated(aggregated);
    }
    if (!lenient || hasProperty(source, "statistics")) {
      UdtValue statisticsUdt = source.getUdtValue("statistics");
      // A null statistics UDT gives null statistics without calling the helper.
      DistributionStatistics statistics =
          statisticsUdt == null
              ? null
              : distributionStatisticsHelper.get(statisticsUdt, lenient);
      returnValue.setStatistics(statistics);
    }
    return returnValue;
  }

  @Override
  public RegularInsert insert() {
    throwIfKeyspaceMissing();
    // The table is qualified with the keyspace only when one is known; otherwise the session's
    // keyspace applies when the statement runs.
    InsertInto insertInto =
        (keyspaceId == null)
            ? QueryBuilder.insertInto(tableId)
            : QueryBuilder.insertInto(keyspaceId, tableId);
    // Each value gets a bind marker named after its column, so set can bind all seven by name.
    return insertInto
        .value("numberofcores", QueryBuilder.bindMarker("numberofcores"))
        .value("values", QueryBuilder.bindMarker("values"))
        .value("id", QueryBuilder.bindMarker("id"))
        .value("name", QueryBuilder.bindMarker("name"))
        .value("metric", QueryBuilder.bindMarker("metric"))
        .value("aggregated", QueryBuilder.bindMarker("aggregated"))
        .value("statistics", QueryBuilder.bindMarker("statistics"));
  }

  /** Builds a {@code SELECT} query restricted by the first {@code parameterCount} primary key columns. */
  public Select selectByPrimaryKeyParts(int parameterCount) {
    // With the empty key list the loop runs zero times for any parameterCount, so the result is
    // the plain selectStart query over the whole table.
    Select select = selectStart();

    for (int i = 0; i < parameterCount && i < primaryKeys.size(); i++) {
      String columnName = primaryKeys.get(i);
      select = select.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
    }
    return select;
  }

  /**
   * Builds a {@code SELECT} query that selects by primary key.
   *
   * <p>This is equivalent to {@link #selectByPrimaryKeyParts(int)} with the number of primary key
   * columns.
   */
  public Select selectByPrimaryKey() {
    // Passes 0 here, since primaryKeys is empty.
    return selectByPrimaryKeyParts(primaryKeys.size());
  }

  /** Builds a {@code SELECT} query over all entity columns, without a WHERE clause. */
  public Select selectStart() {
    throwIfKeyspaceMissing();
    SelectFrom selectFrom =
        (keyspaceId == null)
            ? QueryBuilder.selectFrom(tableId)
            : QueryBuilder.selectFrom(keyspaceId, tableId);
    return selectFrom
        .column("numberofcores")
        .column("values")
        .column("id")
        .column("name")
        .column("metric")
        .column("aggregated")
        .column("statistics");
  }

  public DeleteSelection deleteStart() {
    // Returns only the DELETE FROM part; the caller has to add any WHERE clause.
    throwIfKeyspaceMissing();
    return (keyspaceId == null)
        ? QueryBuilder.deleteFrom(tableId)
        : QueryBuilder.deleteFrom(keyspaceId, tableId);
  }

  /**
   * Always fails, since the entity declares no primary key.
   *
   * @throws MapperException always
   */
  public Delete deleteByPrimaryKeyParts(int parameterCount) {
    throw new MapperException("Entity CPUUtilizationDistribution does not declare a primary key");
  }

  /**
   * Equivalent to {@link #deleteByPrimaryKeyParts(int)} with the number of primary key columns.
   *
   * @throws MapperException always, since the entity declares no primary key
   */
  public Delete deleteByPrimaryKey() {
    return deleteByPrimaryKeyParts(primaryKeys.size());
  }

  @Override
  public DefaultUpdate updateStart() {
    throwIfKeyspaceMissing();
    UpdateStart update =
        (keyspaceId == null)
            ? QueryBuilder.update(tableId)
            : QueryBuilder.update(keyspaceId, tableId);
    // The cast gives the DefaultUpdate type that the override declares; the statement sets all
    // seven columns from markers with matching names and has no WHERE clause.
    return (DefaultUpdate) update
        .setColumn("numberofcores", QueryBuilder.bindMarker("numberofcores"))
        .setColumn("values", QueryBuilder.bindMarker("values"))
        .setColumn("id", QueryBuilder.bindMarker("id"))
        .setColumn("name", QueryBuilder.bindMarker("name"))
        .setColumn("metric", QueryBuilder.bindMarker("metric"))
        .setColumn("aggregated", QueryBuilder.bindMarker("aggregated"))
        .setColumn("statistics", QueryBuilder.bindMarker("statistics"));
  }

  @Override
  public DefaultUpdate updateByPrimaryKey() {
    // With no key columns there is nothing to add to the plain update, so both builders give the
    // same statement.
    return updateStart();
  }

  /*
   * Checks the table or UDT in the session metadata against the entity's columns and types.
   */
  @Override
  @SuppressWarnings("PMD.CyclomaticComplexity")
  public void validateEntityFields() {
    // The entity's own keyspace comes first; otherwise the session's default keyspace is used, and
    // with neither there is nothing to validate against.
    CqlIdentifier keyspaceId =
        this.keyspaceId != null
            ? this.keyspaceId
            : context.getSession().getKeyspace().orElse(null);
    String entityClassName =
        "de.syvevex.commons.model.results.CPUUtilizationDistribution";
    if (keyspaceId == null) {
      LOG.warn(
          "[{}] Unable to validate table: {} for the entity class: {} because the keyspace is unknown "
              + "(the entity does not declare a default keyspace, and neither the session nor the DAO "
              + "were created with a keyspace). The DAO will only work if it uses fully-qualified queries "
              + "with @Query or @QueryProvider.",
          context.getSession().getName(), this.tableId, entityClassName);
      return;
    }
    // When the session metadata lacks the keyspace, validation is skipped with a warning instead
    // of failing.
    if (!keyspaceNamePresent(context.getSession().getMetadata().getKeyspaces(), keyspaceId)) {
      LOG.warn(
          "[{}] Unable to validate table: {} for the entity class: {} because the session metadata "
              + "has no information about the keyspace: {}.",
          context.getSession().getName(), this.tableId, entityClassName, keyspaceId);
      return;
    }

    Optional<KeyspaceMetadata> keyspace = context.getSession().getMetadata().getKeyspace(keyspaceId);
    // CQL identifiers of the entity's columns, compared against the metadata
    List<CqlIdentifier> expectedCqlNames = new ArrayList<>();
    expectedCqlNames.add(CqlIdentifier.fromCql("numberofcores"));
    expectedCqlNames.add(CqlIdentifier.fromCql("values"));
    expectedCqlNames.add(CqlIdentifier.fromCql("id"));
    expectedCqlNames.add(CqlIdentifier.fromCql("name"));
    expectedCqlNames.add(CqlIdentifier.fromCql("metric"));
    expectedCqlNames.add(CqlIdentifier.fromCql("aggregated"));
    expectedCqlNames.add(CqlIdentifier.fromCql("statistics"));

    // The same identifier is looked up both as a table and as a UDT, since the entity can be
    // stored in either; the table branch below comes first.
    Optional<TableMetadata> tableMetadata = keyspace.flatMap(v -> v.getTable(this.tableId));
    Optional<UserDefinedType> userDefinedType = keyspace.flatMap(v -> v.getUserDefinedType(this.tableId));

    if (tableMetadata.isPresent()) {
      // The entity declares no primary key columns
      List<CqlIdentifier> expectedCqlPKs = new ArrayList<>();

      List<CqlIdentifier> missingTablePksNames = findMissingColumns(expectedCqlPKs, tableMetadata.get().getPartitionKey());
      if (!missingTablePksNames.isEmpty()) {
          throw new IllegalArgumentException(
                String.format(
                    "The CQL ks.table: %s.%s has missing Primary Key columns: %s that are defined in the entity class: %s",
                    keyspaceId, this.tableId, missingTablePksNames, entityClassName));
      }

      // Throws IllegalArgumentException if any of the seven columns is missing from the table,
      // before any types are compared.
      List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames, tableMetadata.get().getColumns().keySet());
      if (!missingTableCqlNames.isEmpty()) {
          throw new IllegalArgumentException(
                String.format(
                    "The CQL ks.table: %s.%s has missing columns: %s that are defined in the entity class: %s",
                    keyspaceId, this.tableId, missingTableCqlNames, entityClassName));
      }

      // Pairs each column with the Java type the entity uses for it; findTypeMismatches compares
      // these with the column types using the session's codec registry.
      Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("metric"), METRIC_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("id"), STRING_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("numberofcores"), INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("name"), STRING_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("values"), UDT_LIST_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("aggregated"), BOOLEAN_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("statistics"), UDT_VALUE_TYPE);
      List<String> missingTableTypes =
          findTypeMismatches(
              expectedTypesPerColumn,
              tableMetadata.get().getColumns(),
              context.getSession().getContext().getCodecRegistry());
      throwMissingTableTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);

    } else if(userDefinedType.isPresent()) {
      // For a UDT, the field names stand in for columns, and there is no key check.
      List<CqlIdentifier> columns = userDefinedType.get().getFieldNames();
      List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames , columns);
      if (!missingTableCqlNames.isEmpty()) {
          throw new IllegalArgumentException(
                String.format(
                    "The CQL ks.udt: %s.%s has missing columns: %s that are defined in the entity class: %s",
                    keyspaceId, this.tableId, missingTableCqlNames, entityClassName));
      }
      Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("metric"), METRIC_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("id"), STRING_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("numberofcores"), INTEGER_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("name"), STRING_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("values"), UDT_LIST_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("aggregated"), BOOLEAN_TYPE);
      expectedTypesPerColumn.put(CqlIdentifier.fromCql("statistics"), UDT_VALUE_TYPE);
      List<CqlIdentifier> expectedColumns = userDefinedType.get().getFieldNames();
      // Field names and field types are passed as two lists that match by position.
      List<DataType> expectedTypes = userDefinedType.get().getFieldTypes();
      List<String> missingTableTypes =
          findTypeMismatches(
              expectedTypesPerColumn,
              expectedColumns,
              expectedTypes,
              context.getSession().getContext().getCodecRegistry());
      throwMissingUdtTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
    } else {
      // Neither a table nor a UDT was found, so validation ends with a warning rather than an
      // exception.
      LOG.warn("[{}] There is no ks.table or UDT: {}.{} for the entity class: {}, or metadata is out of date.",
          context.getSession().getName(), keyspaceId, this.tableId, entityClassName);
    }
  }
}
