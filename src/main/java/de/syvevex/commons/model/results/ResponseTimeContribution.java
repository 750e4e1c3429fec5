/*
 * Mapper entity pairing an operation identifier with a response time that can be added up, stored
 * in the "responsetimecontribution" table under lower-case column names.
 */
package de.syvevex.commons.model.results;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;

import de.syvevex.commons.model.OperationIdentifier;

import java.io.Serializable;

@Entity
@CqlName(value = "responsetimecontribution")
public class ResponseTimeContribution implements Serializable {

	private static final long serialVersionUID = 1156324482264307308L;
	@CqlName(value = "operationidentifier")
	protected OperationIdentifier operationIdentifier;
	@CqlName(value = "responsetime")
	protected long responseTime;

	/**
	 * The object mapper needs a no-argument constructor so it can create the entity and then fill
	 * it through the setters.
	 */
	public ResponseTimeContribution() {

	}

	public ResponseTimeContribution(OperationIdentifier operationIdentifier, long responseTime) {
		this.operationIdentifier = operationIdentifier;
		this.responseTime = responseTime;
	}

	public OperationIdentifier getOperationIdentifier() {
		return operationIdentifier;
	}

	public void setOperationIdentifier(OperationIdentifier operationIdentifier) {
		this.operationIdentifier = operationIdentifier;
	}

	public long getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(long responseTime) {
		this.responseTime = responseTime;
	}
	
	/**
	 * Goes through the getter and setter, so subclasses that override them take part; adding 5 to
	 * 10 leaves 15, and long addition wraps on overflow without an error.
	 */
	public void addToResponseTime(long addResponseTime) {
		setResponseTime(getResponseTime() + addResponseTime);
	}
}
