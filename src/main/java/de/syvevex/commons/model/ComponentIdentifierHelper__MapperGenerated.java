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
 * GENERATED, DO NOT EDIT DIRECTLY
 */
public class ComponentIdentifierHelper__MapperGenerated
    extends
    EntityHelperBase<ComponentIdentifier> {

    private static final Logger LOG = LoggerFactory.getLogger(ComponentIdentifierHelper__MapperGenerated.class);

    private static final GenericType<String> GENERIC_TYPE =
        new GenericType<String>() {
        };

    /**
     * The keys of the table (primary key, partition keys and clustering columns).
     */
    private final List<String> primaryKeys;

    public ComponentIdentifierHelper__MapperGenerated(MapperContext context) {
        super(context, "componentidentifier");
        LOG.debug("[{}] Entity ComponentIdentifier will be mapped to {}{}",
            context.getSession().getName(),
            getKeyspaceId() == null ? "" : getKeyspaceId() + ".",
            getTableId());
        this.primaryKeys = ImmutableList.<String>builder()
            .build();
    }

    @Override
    public Class<ComponentIdentifier> getEntityClass() {
        return ComponentIdentifier.class;
    }

    @Override
    public <SettableT extends SettableByName<SettableT>> SettableT set(ComponentIdentifier entity, SettableT target,
        NullSavingStrategy nullSavingStrategy, boolean lenient) {

        // Field agentName of type java.lang.String
        if (!lenient || hasProperty(target, "agentname")) {
            if (entity.getAgentName() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
                target = target.set("agentname", entity.getAgentName(), String.class);
            }
        }

        // Field componentName of type java.lang.String
        if (!lenient || hasProperty(target, "componentname")) {
            if (entity.getComponentName() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
                target = target.set("componentname", entity.getComponentName(), String.class);
            }
        }

        // Field componentType of type java.lang.String
        if (!lenient || hasProperty(target, "componenttype")) {
            if (entity.getComponentType() != null || nullSavingStrategy == NullSavingStrategy.SET_TO_NULL) {
                target = target.set("componenttype", entity.getComponentType(), String.class);
            }
        }
        return target;
    }

    @Override
    public ComponentIdentifier get(GettableByName source, boolean lenient) {

        ComponentIdentifier returnValue = new ComponentIdentifier();

        // Property agentName of type java.lang.String
        if (!lenient || hasProperty(source, "agentname")) {
            String agentNameValue = source.get("agentname", String.class);

            returnValue.setAgentName(agentNameValue);
        }

        // Property componentName of type java.lang.String
        if (!lenient || hasProperty(source, "componentname")) {
            String componentNameValue = source.get("componentname", String.class);

            returnValue.setComponentName(componentNameValue);
        }

        // Property componentType of type java.lang.String
        if (!lenient || hasProperty(source, "componenttype")) {
            String componentTypeValue = source.get("componenttype", String.class);

            returnValue.setComponentType(componentTypeValue);
        }
        return returnValue;
    }

    public RegularInsert insert() {
        throwIfKeyspaceMissing();
        InsertInto insertInto =
            (keyspaceId == null)
                ? QueryBuilder.insertInto(tableId)
                : QueryBuilder.insertInto(keyspaceId, tableId);
        return insertInto
            .value("agentname", QueryBuilder.bindMarker("agentname"))
            .value("componentname", QueryBuilder.bindMarker("componentname"))
            .value("componenttype", QueryBuilder.bindMarker("componenttype"));
    }

    public Select selectByPrimaryKeyParts(int parameterCount) {
        Select select = selectStart();
        for (int i = 0; i < parameterCount && i < primaryKeys.size(); i++) {
            String columnName = primaryKeys.get(i);
            select = select.whereColumn(columnName).isEqualTo(QueryBuilder.bindMarker(columnName));
        }
        return select;
    }

    public Select selectByPrimaryKey() {
        return this.selectByPrimaryKeyParts(this.primaryKeys.size());
    }

    public Select selectStart() {
        throwIfKeyspaceMissing();
        SelectFrom selectFrom =
            (keyspaceId == null)
                ? QueryBuilder.selectFrom(tableId)
                : QueryBuilder.selectFrom(keyspaceId, tableId);
        return selectFrom
            .column("agentname")
            .column("componentname")
            .column("componenttype");
    }

    public DeleteSelection deleteStart() {
        throwIfKeyspaceMissing();
        return (keyspaceId == null)
            ? QueryBuilder.deleteFrom(tableId)
            : QueryBuilder.deleteFrom(keyspaceId, tableId);
    }

    public Delete deleteByPrimaryKeyParts(int parameterCount) {
        throw new MapperException("Entity ComponentIdentifier does not declare a primary key");
    }

    public Delete deleteByPrimaryKey() {
        return this.deleteByPrimaryKeyParts(this.primaryKeys.size());
    }

    public DefaultUpdate updateStart() {
        throwIfKeyspaceMissing();
        UpdateStart update =
            (keyspaceId == null) ? QueryBuilder.update(tableId) : QueryBuilder.update(keyspaceId, tableId);
        return (DefaultUpdate) update
            .setColumn("agentname", QueryBuilder.bindMarker("agentname"))
            .setColumn("componentname", QueryBuilder.bindMarker("componentname"))
            .setColumn("componenttype", QueryBuilder.bindMarker("componenttype"));
    }

    public DefaultUpdate updateByPrimaryKey() {
        DefaultUpdate update = this.updateStart();
        return update;
    }

    public void validateEntityFields() {
        /*
         * Checks that all properties exist as columns in the UDT, with compatible types.
         */
        CqlIdentifier keyspaceId =
            (this.keyspaceId != null)
                ? this.keyspaceId
                : context.getSession().getKeyspace().orElse(null);
        String entityClassName = "de.syvevex.commons.model.ComponentIdentifier";
        if (keyspaceId == null) {
            LOG.warn(
                "[{}] Unable to validate table: {} for the entity class: {} because the keyspace is unknown (the entity "
                    + "does not declare a default keyspace, and neither the session nor the DAO were created with a keyspace). "
                    + "The DAO will only work if it uses fully-qualified queries with @Query or @QueryProvider.",
                context.getSession().getName(),
                tableId,
                entityClassName);
            return;
        } else if (!keyspaceNamePresent(context.getSession().getMetadata().getKeyspaces(), keyspaceId)) {
            LOG.warn(
                "[{}] Unable to validate table: {} for the entity class: {} because the session metadata has no "
                    + "information about the keyspace: {}.",
                context.getSession().getName(),
                tableId,
                entityClassName,
                keyspaceId);
            return;
        }
        Optional<KeyspaceMetadata> keyspace =
            context.getSession().getMetadata().getKeyspace(keyspaceId);
        List<CqlIdentifier> expectedCqlNames = new ArrayList<CqlIdentifier>();
        expectedCqlNames.add(CqlIdentifier.fromCql("agentname"));
        expectedCqlNames.add(CqlIdentifier.fromCql("componentname"));
        expectedCqlNames.add(CqlIdentifier.fromCql("componenttype"));

        Optional<TableMetadata> table =
            keyspace.flatMap((ks) -> ks.getTable(tableId));
        Optional<UserDefinedType> userDefinedType =
            keyspace.flatMap((ks) -> ks.getUserDefinedType(tableId));
        if (userDefinedType.isPresent()) {
            List<CqlIdentifier> columns = userDefinedType.get().getFieldNames();
            List<CqlIdentifier> missingTableCqlNames = findMissingCqlIdentifiers(expectedCqlNames, columns);
            if (!missingTableCqlNames.isEmpty()) {
                throw new IllegalArgumentException(
                    String.format(
                        "The CQL ks.udt: %s.%s has missing columns: %s that are defined in the entity class: %s",
                        keyspaceId, tableId, missingTableCqlNames, entityClassName));
            }
            Map<CqlIdentifier, GenericType<?>> expectedTypesPerColumn = new LinkedHashMap<>();

            expectedTypesPerColumn.put(CqlIdentifier.fromCql("componentname"), GENERIC_TYPE);

            expectedTypesPerColumn.put(CqlIdentifier.fromCql("componenttype"), GENERIC_TYPE);

            expectedTypesPerColumn.put(CqlIdentifier.fromCql("agentname"), GENERIC_TYPE);
            List<CqlIdentifier> expectedColumns = userDefinedType.get().getFieldNames();
            List<DataType> expectedTypes = userDefinedType.get().getFieldTypes();
            List<String> missingTableTypes = findTypeMismatches(expectedTypesPerColumn,
                expectedColumns,
                expectedTypes,
                context.getSession().getContext().getCodecRegistry());
            throwMissingUdtTypesIfNotEmpty(missingTableTypes, keyspaceId, tableId, entityClassName);
        } else {
            LOG.warn(
                "[{}] There is no ks.table or UDT: {}.{} for the entity class: {}, or metadata is out of date.",
                context.getSession().getName(),
                keyspaceId,
                tableId,
                entityClassName);
        }
    }
}
