/*
 * Names an operation by its component identifier and operation name, and is mapped as the
 * Cassandra user defined type operationidentifier. Equality and the hash code both use the two
 * fields. ExternalOperationCall bases its own equality and hash on this value, so it treats calls
 * with the same component and name as one.
 */
package de.syvevex.commons.model;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.SchemaHint;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies an operation by the component that holds it and its name. Stored as the Cassandra
 * user defined type operationidentifier, which nests the componentidentifier type.
 */
@Entity
@SchemaHint(targetElement = SchemaHint.TargetElement.UDT)
@CqlName("operationidentifier")
public class OperationIdentifier implements Serializable {

	private static final long serialVersionUID = -2245207207960426466L;

	@CqlName("componentidentifier")
	private ComponentIdentifier componentIdentifier;

	@CqlName("operationname")
	private String operationName;

	public OperationIdentifier() {
	}

	public OperationIdentifier(ComponentIdentifier componentIdentifier, String operationName) {
		this.componentIdentifier = componentIdentifier;
		this.operationName = operationName;
	}

	public ComponentIdentifier getComponentIdentifier() {
		return componentIdentifier;
	}

	public void setComponentIdentifier(ComponentIdentifier componentIdentifier) {
		this.componentIdentifier = componentIdentifier;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// This uses instanceof, not a class check, so an instance of a subclass can be equal to
		// this one.
		if (!(obj instanceof OperationIdentifier)) {
			return false;
		}
		OperationIdentifier other = (OperationIdentifier) obj;
		return Objects.equals(componentIdentifier, other.componentIdentifier)
				&& Objects.equals(operationName, other.operationName);
	}

	@Override
	public int hashCode() {
		// The order of the fields matters; with both fields null the result is 31 * (31 * 1 + 0) +
		// 0 = 961.
		return Objects.hash(componentIdentifier, operationName);
	}
}
