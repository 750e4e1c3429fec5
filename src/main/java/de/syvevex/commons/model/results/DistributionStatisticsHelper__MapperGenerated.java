/*
 * Maps DistributionStatistics objects to and from rows of the "distributionstatistics" table, or a
 * user-defined type of that name, and builds the CQL statements for that table. set writes the
 * fifteen properties into a settable target by column name. The insert and update builders declare
 * bind markers with those same names, so a statement built by insert() or updateStart() can be
 * filled by set(). get reads the same fifteen columns back into a fresh object, and
 * validateEntityFields compares the names and types with the session's schema metadata. The
 * primary key list is empty, so key-based selects and updates carry no WHERE clause and key-based
 * deletes throw.
 */
package de.syvevex.commons.model.results;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends EntityHelperBase, which supplies context, keyspaceId, tableId, hasProperty and the
 * schema comparison helpers used below without being declared here.
 */
public class DistributionStatisticsHelper__MapperGenerated extends EntityHelperBase<DistributionStatistics>{
	  /**
	   * Column names of the primary key, in order; the constructor adds none, so this list is
	   * empty and every loop over it runs zero times.
	   */
	  private final List<String> primaryKeys;
	  private static final Logger LOG = LoggerFactory.getLogger(DistributionStatisticsHelper__MapperGenerated.class);
	    /**
	     * The anonymous subclass keeps the full Map<Double, Long> type at runtime, which set, get
	     * and the type check need to choose a map codec; a plain Map.class would lose the key and
	     * value types.
	     */
	    private static final GenericType<Map<Double, Long>> HISTOGRAM_TYPE = new GenericType<Map<Double, Long>>() {};
	  /**
	   * Expected Java types used only by validateEntityFields: thirteen double columns are checked
	   * against DOUBLE_TYPE and the column n against LONG_TYPE.
	   */
	  private static final GenericType<Double> DOUBLE_TYPE = new GenericType<Double>() {};
	  private static final GenericType<Long> LONG_TYPE = new GenericType<Long>() {};
	  public DistributionStatisticsHelper__MapperGenerated(MapperContext context) {
	    // Passes the default table name; the keyspaceId and tableId fields that the builders below
	    // read are inherited and set by this call.
	    super(context, "distributionstatistics");
	    // Logs the target as "keyspace.table" when a keyspace is known, or as the bare table name
	    // otherwise.
	    LOG.debug(
	        "[{}] Entity DistributionStatistics will be mapped to {}{}",
	        context.getSession().getName(),
	        getKeyspaceId() == null ? "" : getKeyspaceId() + ".",
	        getTableId());
	    // No columns are added before build(), which is why primaryKeys ends up empty.
	    ImmutableList.Builder<String> primaryKeysBuilder = ImmutableList.builder();
	    this.primaryKeys = primaryKeysBuilder.build();
	  }

	  @Override
	  public Class<DistributionStatistics> getEntityClass() {
	    return DistributionStatistics.class;
	  }

	  /**
	   * Copies each property of entity into target by column name and returns the last target; the
	   * result of each setter is reassigned because SettableByName setters may return a new
	   * instance instead of changing the one passed in.
	   */
	  @SuppressWarnings({
	      "CheckReturnValue",
	      "TypeParameterUnusedInFormals",
	      "UnusedReturnValue"
	  })
	  @Override
	  public <SettableT extends SettableByName<SettableT>> SettableT set(
	      DistributionStatistics entity, SettableT target, NullSavingStrategy nullSavingStrategy,
	      boolean lenient) {
	    // hasProperty is consulted only in lenient mode, so a strict call writes every column
	    // whether or not the target declares that name.
	    if (!lenient || hasProperty(target, "mean")) {
	      // The twelve other doubles below follow the same pattern; primitive doubles and the long
	      // n are always written, even when 0, so the null saving strategy never applies to them.
	      target = target.setDouble("mean", entity.getMean());
	    }
	    if (!lenient || hasProperty(target, "min")) {
	      target = target.setDouble("min", entity.getMin());
	    }
	    if (!lenient || hasProperty(target, "max")) {
	      target = target.setDouble("max", entity.getMax());
	    }
	    if (!lenient || hasProperty(target, "median")) {
	      target = target.setDouble("median", entity.getMedian());
	    }
	    if (!lenient || hasProperty(target, "percentile25")) {
	      target = target.setDouble("percentile25", entity.getPercentile25());
	    }
	    if (!lenient || hasProperty(target, "percentile75")) {
	      target = target.setDouble("percentile75", entity.getPercentile75());
	    }
	    if (!lenient || hasProperty(target, "percentile90")) {
	      target = target.setDouble("percentile90", entity.getPercentile90());
	    }
	    if (!lenient || hasProperty(target, "variance")) {
	      target = target.setDouble("variance", entity.getVariance());
	    }
	    if (!lenient || hasProperty(target, "skewness")) {
	      target = target.setDouble("skewness", entity.getSkewness());
	    }
	    if (!lenient || hasProperty(target, "kurtosis")) {
	      target = target.setDouble("kurtosis", entity.getKurtosis());
	    }
	    if (!lenient || hasProperty(target, "standardDeviation")) {
	      target = target.setDouble("standardDeviation", entity.getStandardDeviation());
	    }
	    if (!lenient || hasProperty(target, "geometricMean")) {
	      target = target.setDouble("geometricMean", entity.getGeometricMean());
	    }
	    if (!lenient || hasProperty(target, "sum")) {
	      target = target.setDouble("sum", entity.getSum());
	    }
	    if (!lenient || hasProperty(target, "n")) {
	      target = target.setLong("n", entity.getN());
	    }
	    // Only histogram can be null. Example: a null histogram with DO_NOT_SET leaves the column
	    // unset, while the same null with SET_TO_NULL is written as null.
	    if ((!lenient || hasProperty(target, "histogram"))
	        && (entity.getHistogram() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL)) {
	      target = target.set("histogram", entity.getHistogram(), HISTOGRAM_TYPE);
	    }
	    // The returned target, not the argument, carries all the values written above.
	    return target;
	  }

	  /**
	   * Builds a new DistributionStatistics from source by reading each column by name; in lenient
	   * mode a column missing from source is skipped, and its field keeps whatever value the
	   * no-argument constructor gave it.
	   */
	  @SuppressWarnings({"TypeParameterUnusedInFormals", "UnusedReturnValue"})
	  @Override
	  public DistributionStatistics get(GettableByName source, boolean lenient) {
	    DistributionStatistics returnValue = new DistributionStatistics();
	    // Thirteen properties are read with getDouble, n with getLong and histogram with the
	    // generic get, each into its own block-local variable.
	    if (!lenient || hasProperty(source, "mean")) {
	      double propertyValue;
	      propertyValue = source.getDouble("mean");
	      returnValue.setMean(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "min")) {
	      double propertyValue;
	      propertyValue = source.getDouble("min");
	      returnValue.setMin(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "max")) {
	      double propertyValue;
	      propertyValue = source.getDouble("max");
	      returnValue.setMax(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "median")) {
	      double propertyValue;
	      propertyValue = source.getDouble("median");
	      returnValue.setMedian(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "percentile25")) {
	      double propertyValue;
	      propertyValue = source.getDouble("percentile25");
	      returnValue.setPercentile25(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "percentile75")) {
	      double propertyValue;
	      propertyValue = source.getDouble("percentile75");
	      returnValue.setPercentile75(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "percentile90")) {
	      double propertyValue;
	      propertyValue = source.getDouble("percentile90");
	      returnValue.setPercentile90(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "variance")) {
	      double propertyValue;
	      propertyValue = source.getDouble("variance");
	      returnValue.setVariance(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "skewness")) {
	      double propertyValue;
	      propertyValue = source.getDouble("skewness");
	      returnValue.setSkewness(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "kurtosis")) {
	      double propertyValue;
	      propertyValue = source.getDouble("kurtosis");
	      returnValue.setKurtosis(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "standardDeviation")) {
	      double propertyValue;
	      propertyValue = source.getDouble("standardDeviation");
	      returnValue.setStandardDeviation(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "geometricMean")) {
	      double propertyValue;
	      propertyValue = source.getDouble("geometricMean");
	      returnValue.setGeometricMean(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "sum")) {
	      double propertyValue;
	      propertyValue = source.getDouble("sum");
	      returnValue.setSum(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "n")) {
	      long propertyValue;
	      propertyValue = source.getLong("n");
	      returnValue.setN(propertyValue);
	    }
	    if (!lenient || hasProperty(source, "histogram")) {
	      Map<Double,Long> propertyValue;
	      // Decoding through HISTOGRAM_TYPE returns the map with Double keys and Long values.
	      propertyValue = source.get("histogram", HISTOGRAM_TYPE);
	      returnValue.setHistogram(propertyValue);
	    }
	    return returnValue;
	  }

	  /**
	   * Builds an INSERT of all fifteen columns with bind markers named after the columns, so
	   * set() can fill the statement by name.
	   */
	  @Override
	  public RegularInsert insert() {
	    throwIfKeyspaceMissing();
	    // Without a keyspace the table name is left unqualified and the session keyspace applies
	    // when the statement runs.
	    InsertInto insertInto = 
	        (keyspaceId == null)
	        ? QueryBuilder.insertInto(tableId)
	        : QueryBuilder.insertInto(keyspaceId, tableId);
	    return insertInto
	        .value("mean", QueryBuilder.bindMarker("mean"))
	        .value("min", QueryBuilder.bindMarker("min"))
	        .value("max", QueryBuilder.bindMarker("max"))
	        .value("median", QueryBuilder.bindMarker("median"))
	        .value("percentile25", QueryBuilder.bindMarker("percentile25"))
	        .value("percentile75", QueryBuilder.bindMarker("percentile75"))
	        .value("percentile90", QueryBuilder.bindMarker("percentile90"))
	        .value("variance", QueryBuilder.bindMarker("variance"))
	        .value("skewness", QueryBuilder.bindMarker("skewness"))
	        .value("kurtosis", QueryBuilder.bindMarker("kurtosis"))
	        .value("standardDeviation", QueryBuilder.bindMarker("standardDeviation"))
	        .value("geometricMean", QueryBuilder.bindMarker("geometricMean"))
	        .value("sum", QueryBuilder.bindMarker("sum"))
	        .value("n", QueryBuilder.bindMarker("n"))
	        .value("histogram", QueryBuilder.bindMarker("histogram"));
	  }

	  /**
	   * Adds an equality condition with a bind marker of the same name for each of the first
	   * parameterCount key columns, capped at the number of key columns. Because primaryKeys is
	   * empty, any count yields the plain selectStart() query; for example, parameterCount 3 still
	   * adds zero conditions.
	   */
	  public Select selectByPrimaryKeyParts(int parameterCount) {
	    Select select = selectStart();
	    for (int i = 0; i < parameterCount && i < primaryKeys.size(); i++) {
	      String columnName = primaryKeys.get(i);
	      select = select.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
	    }
	    return select;
	  }

	  /**
	   * Asks for all key columns, which is zero here, so the query has no WHERE clause and reads
	   * every row of the table.
	   */
	  @Override
	  public Select selectByPrimaryKey() {
	    return selectByPrimaryKeyParts(primaryKeys.size());
	  }

	  /**
	   * Selects the fifteen mapped columns in the same order as insert(); these are the names
	   * get() reads back.
	   */
	  @Override
	  public Select selectStart() {
	    throwIfKeyspaceMissing();
	    SelectFrom selectFrom = 
	        (keyspaceId == null)
	        ? QueryBuilder.selectFrom(tableId)
	        : QueryBuilder.selectFrom(keyspaceId, tableId);
	    return selectFrom
	        .column("mean")
	        .column("min")
	        .column("max")
	        .column("median")
	        .column("percentile25")
	        .column("percentile75")
	        .column("percentile90")
	        .column("variance")
	        .column("skewness")
	        .column("kurtosis")
	        .column("standardDeviation")
	        .column("geometricMean")
	        .column("sum")
	        .column("n")
	        .column("histogram");
	  }

	  /**
	   * Returns the start of a DELETE with no condition; callers add their own WHERE clauses
	   * before it can run.
	   */
	  public DeleteSelection deleteStart() {
	    throwIfKeyspaceMissing();
	    // Same keyspace rule as insert(): an unqualified table name when keyspaceId is null.
	    return (keyspaceId == null)
	        ? QueryBuilder.deleteFrom(tableId)
	        : QueryBuilder.deleteFrom(keyspaceId, tableId);
	  }

	  /**
	   * Always throws, whatever parameterCount is, because the entity declares no key columns to
	   * build a condition from.
	   */
	  public Delete deleteByPrimaryKeyParts(int parameterCount) {
	    throw new MapperException(
	        "Entity DistributionStatistics does not declare a primary key");
	  }

	  /**
	   * Delegates with a count of zero and so always ends in the MapperException above.
	   */
	  @Override
	  public Delete deleteByPrimaryKey() {
	    return deleteByPrimaryKeyParts(primaryKeys.size());
	  }

	  /**
	   * Builds an UPDATE that sets all fifteen columns from bind markers named after them, with no
	   * WHERE clause; the cast to DefaultUpdate assumes the builder chain returns that
	   * implementation.
	   */
	  @Override
	  public DefaultUpdate updateStart() {
	    throwIfKeyspaceMissing();
	    UpdateStart update = 
	        (keyspaceId == null)
	        ? QueryBuilder.update(tableId)
	        : QueryBuilder.update(keyspaceId, tableId);
	    return (DefaultUpdate) update
	        .setColumn("mean", QueryBuilder.bindMarker("mean"))
	        .setColumn("min", QueryBuilder.bindMarker("min"))
	        .setColumn("max", QueryBuilder.bindMarker("max"))
	        .setColumn("median", QueryBuilder.bindMarker("median"))
	        .setColumn("percentile25", QueryBuilder.bindMarker("percentile25"))
	        .setColumn("percentile75", QueryBuilder.bindMarker("percentile75"))
	        .setColumn("percentile90", QueryBuilder.bindMarker("percentile90"))
	        .setColumn("variance", QueryBuilder.bindMarker("variance"))
	        .setColumn("skewness", QueryBuilder.bindMarker("skewness"))
	        .setColumn("kurtosis", QueryBuilder.bindMarker("kurtosis"))
	        .setColumn("standardDeviation", QueryBuilder.bindMarker("standardDeviation"))
	        .setColumn("geometricMean", QueryBuilder.bindMarker("geometricMean"))
	        .setColumn("sum", QueryBuilder.bindMarker("sum"))
	        .setColumn("n", QueryBuilder.bindMarker("n"))
	        .setColumn("histogram", QueryBuilder.bindMarker("histogram"));
	  }

	  /**
	   * Returns exactly the statement of updateStart(), since there are no key columns to add
	   * conditions for.
	   */
	  @Override
	  public DefaultUpdate updateByPrimaryKey() {
	    return updateStart();
	  }

	  /**
	   * Checks the mapped names and types against the schema metadata held by the session. It logs
	   * and returns when the keyspace, table or UDT cannot be found. It throws
	   * IllegalArgumentException when mapped columns are missing, and passes type mismatches to
	   * the base-class reporting methods.
	   */
	  @Override
	  public void validateEntityFields() {
	    // Check which keyspace to use (can be overridden at DAO level)
	    CqlIdentifier keyspaceId = this.keyspaceId != null ? this.keyspaceId : context.getSession().getKeyspace().orElse(null);

	    String entityClassName = "de.syvevex.commons.model.results.DistributionStatistics";

	    // With no keyspace, no metadata can be looked up, so validation stops here with a warning
	    // rather than an exception.
	    if (keyspaceId == null) {
	      LOG.warn(
	          "[{}] Unable to validate table: {} for the entity class: {} "
	          + "because the keyspace is unknown (the entity does not declare a default keyspace, "
	          + "and neither the session nor the DAO were created with a keyspace). "
	          + "The DAO will only work if it uses fully-qualified queries with @Query or @QueryProvider.",
	          context.getSession().getName(), tableId, entityClassName);
	      return;
	    }
	    // A keyspace that the metadata does not list also ends validation with a warning.
	    if (!keyspaceNamePresent(context.getSession().getMetadata().getKeyspaces(),keyspaceId)) {
	      LOG.warn(
	          "[{}] Unable to validate table: {} for the entity class: {} "
	          + "because the session metadata has no information about the keyspace: {}.",
	          context.getSession().getName(), tableId, entityClassName, keyspaceId);
	      return;
	    }
	    Optional<KeyspaceMetadata> keyspace = context.getSession().getMetadata().getKeyspace(keyspaceId);
	    // The fifteen names that set() and get() use; the table or UDT must contain all of them.
	    List<CqlIdentifier> expectedCqlNames = new ArrayList<>();
	    expectedCqlNames.add(CqlIdentifier.fromCql("mean"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("min"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("max"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("median"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("percentile25"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("percentile75"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("percentile90"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("variance"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("skewness"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("kurtosis"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("standardDeviation"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("geometricMean"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("sum"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("n"));
	    expectedCqlNames.add(CqlIdentifier.fromCql("histogram"));
	    // The same name tableId is looked up both as a table and as a UDT; when both exist, the
	    // table branch is taken.
	    Optional<TableMetadata> tableMetadata = keyspace.flatMap((v) -> v.getTable(tableId));
	    Optional<UserDefinedType> userDefinedType = keyspace.flatMap((v) -> v.getUserDefinedType(tableId));
	    if (tableMetadata.isPresent()) {
	      // Left empty to match the empty primaryKeys, so the partition key comparison is given
	      // nothing to look for.
	      List<CqlIdentifier> expectedCqlPKs = new ArrayList<>();
	      
	      // validate partition key
	      List<CqlIdentifier> missingTablePksNames = findMissingColumns(expectedCqlPKs, tableMetadata.get().getPartitionKey());
	      if (!missingTablePksNames.isEmpty()) {
	          throw new IllegalArgumentException(
	                  String.format(
	                      "The CQL ks.table: %s.%s has missing Primary Key columns: %s that are defined in the entity class: %s",
	                      keyspaceId, tableId, missingTablePksNames, entityClassName));
	      }
	      // validate regular column presence
	      List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames, tableMetadata.get().getColumns().keySet());
	      // Any expected names the lookup reports as absent abort validation with one exception
	      // that lists all of them.
	      if (!missingTableCqlNames.isEmpty()) {
	          throw new IllegalArgumentException(
	                  String.format(
	                      "The CQL ks.table: %s.%s has missing columns: %s that are defined in the entity class: %s",
	                      keyspaceId, tableId, missingTableCqlNames, entityClassName));
	      }
	      // Checking types matches
	      Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<CqlIdentifier, GenericType<?>>();
	      // Lists the same fifteen columns as expectedCqlNames, in a different order; a change to
	      // a property type must be made both here and in the UDT branch below.
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("min"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("kurtosis"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("histogram"),HISTOGRAM_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("sum"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("median"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("mean"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("percentile90"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("max"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("variance"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("n"),LONG_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("percentile75"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("geometricMean"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("percentile25"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("standardDeviation"),DOUBLE_TYPE);
	      expectedTypesPerColumn.put(CqlIdentifier.fromCql("skewness"),DOUBLE_TYPE);
	      // Types are compared against the table's column metadata using the session codec
	      // registry.
	      List<String> missingTableTypes = findTypeMismatches(expectedTypesPerColumn, tableMetadata.get().getColumns(), context.getSession().getContext().getCodecRegistry());
	      throwMissingTableTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
	    } else {
	      // A UDT of the same name is validated by its field names and field types instead of by
	      // table columns.
	      if(userDefinedType.isPresent()) {
	        List<CqlIdentifier> columns = userDefinedType.get().getFieldNames();
	        
	       List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames, columns);
	       if (!missingTableCqlNames.isEmpty()) {
	           throw new IllegalArgumentException(
	                   String.format(
	                       "The CQL ks.udt: %s.%s has missing columns: %s that are defined in the entity class: %s",
	                       keyspaceId, tableId, missingTableCqlNames, entityClassName));
	       }
	       // Checking types matches
	       Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<CqlIdentifier, GenericType<?>>();
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("min"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("kurtosis"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("histogram"),HISTOGRAM_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("sum"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("median"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("mean"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("percentile90"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("max"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("variance"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("n"),LONG_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("percentile75"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("geometricMean"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("percentile25"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("standardDeviation"),DOUBLE_TYPE);
	       expectedTypesPerColumn.put(CqlIdentifier.fromCql("skewness"),DOUBLE_TYPE);
	       // Same list as columns above, passed together with the parallel field type list so that
	       // names and types line up by position.
	       List<CqlIdentifier> expectedColumns = userDefinedType.get().getFieldNames();
	       List<DataType> expectedTypes = userDefinedType.get().getFieldTypes();
	       // This overload takes names and types as two lists, unlike the table branch, which
	       // passes the column metadata map.
	       List<String> missingTableTypes = findTypeMismatches(expectedTypesPerColumn, expectedColumns, expectedTypes, context.getSession().getContext().getCodecRegistry());
	       throwMissingUdtTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);

	      } else {
	        // Neither a table nor a UDT matched, so the method only warns and returns without
	        // throwing.
	        LOG.warn(
	            "[{}] There is no ks.table or UDT: {}.{} for the entity class: {}, "
	                + "or metadata is out of date.",
	                context.getSession().getName(), keyspaceId, tableId, entityClassName);
	      }
	    }
	  }
}
