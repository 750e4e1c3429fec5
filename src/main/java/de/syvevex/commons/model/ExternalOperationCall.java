package de.syvevex.commons.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A call from a branch to another operation. The loop counts tell how often a run of consecutive
 * calls had a given length; they are stored apart from the call, so the text form and the hash code
 * leave them out.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes(@JsonSubTypes.Type(CompositeExternalOperationCall.class))
public class ExternalOperationCall implements Serializable {

	/**
	 * Changing this makes calls that were Java-serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -3512164431538402466L;

	private OperationIdentifier operationIdentifier;

	/** Loop count mapped to the number of its occurrences. */
	protected Map<Integer, Long> operationCallLoopCounts = new HashMap<>();

	public ExternalOperationCall() {
	}

	public ExternalOperationCall(OperationIdentifier operationIdentifier) {
		this.operationIdentifier = operationIdentifier;
	}

	/**
	 * Copy constructor; the loop counts are copied, not shared.
	 */
	public ExternalOperationCall(ExternalOperationCall existingCall) {
		this.operationIdentifier = existingCall.operationIdentifier;
		this.operationCallLoopCounts = new HashMap<>(existingCall.operationCallLoopCounts);
	}

	/**
	 * Copies the call keeping its runtime type, so a composite is copied with its calls.
	 */
	public static ExternalOperationCall fromExistingCall(ExternalOperationCall call) {
		if (call instanceof CompositeExternalOperationCall) {
			return new CompositeExternalOperationCall((CompositeExternalOperationCall) call);
		}
		return new ExternalOperationCall(call);
	}

	public OperationIdentifier getOperationIdentifier() {
		return operationIdentifier;
	}

	public void setOperationIdentifier(OperationIdentifier operationIdentifier) {
		this.operationIdentifier = operationIdentifier;
	}

	/**
	 * Left out of the JSON form, so a call read back from JSON has an empty map until its counts
	 * are restored.
	 */
	@JsonIgnore
	public Map<Integer, Long> getOperationCallLoopCounts() {
		return operationCallLoopCounts;
	}

	/**
	 * Adds the other call's occurrences to this call's, loop count by loop count.
	 */
	public void merge(ExternalOperationCall call) {
		for (Map.Entry<Integer, Long> entry : call.operationCallLoopCounts.entrySet()) {
			// Counts for the same loop count are summed: {2=3} merged with {2=1, 5=1} gives {2=4,
			// 5=1}. The other call's identifier is not checked.
			operationCallLoopCounts.merge(entry.getKey(), entry.getValue(), Long::sum);
		}
	}

	public void resetOperationCallLoopCounts() {
		operationCallLoopCounts.clear();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class match, so this method never finds a plain call equal to a subclass instance
		// with the same identifier.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return Objects.equals(operationIdentifier, ((ExternalOperationCall) obj).operationIdentifier);
	}

	@Override
	public int hashCode() {
		// Loop counts are left out, so merging them never moves a call within a hashed collection.
		return Objects.hashCode(operationIdentifier);
	}
}
