/*
 * Identifies a component by agent name, component name and type. The class is mapped as the
 * Cassandra user-defined type "componentidentifier", and Jackson writes it as a JSON array. For
 * type "jms", equals and hashCode both leave out the agent name, so the same jms component seen
 * from different agents counts as one. It also offers a semicolon-delimited text form through
 * serialize and deserialize, and raw byte buffers through getUdtValue.
 */
package de.syvevex.commons.model;

import com.datastax.oss.driver.api.mapper.annotations.CqlName;
import com.datastax.oss.driver.api.mapper.annotations.Entity;
import com.datastax.oss.driver.api.mapper.annotations.SchemaHint;
import com.datastax.oss.driver.api.mapper.annotations.Transient;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The array shape combined with alphabetic order fixes the JSON positions as agentName,
 * componentName, componentType, so renaming a property changes where it sits in the array.
 */
@JsonFormat(shape = JsonFormat.Shape.ARRAY)
@JsonPropertyOrder(alphabetic = true)
@Entity
@SchemaHint(targetElement = SchemaHint.TargetElement.UDT)
@CqlName("componentidentifier")
public class ComponentIdentifier implements Serializable, Cloneable {

    private static final long serialVersionUID = 8179018984890250001L;

    private static final String CSV_DELIMITER = ";";

    private static final Logger LOGGER = Logger.getLogger(ComponentIdentifier.class.getName());

    private String agentName;
    private String componentName;
    private String componentType;

    public ComponentIdentifier() {
    }

    public ComponentIdentifier(String agentName, String componentName, String componentType) {
        this.agentName = agentName;
        this.componentName = componentName;
        this.componentType = componentType;
    }

    /**
     * Dereferences other, so it must not be null.
     */
    public ComponentIdentifier(ComponentIdentifier other) {
        this(other.agentName, other.componentName, other.componentType);
    }

    @CqlName("agentname")
    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    @CqlName("componentname")
    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    @CqlName("componenttype")
    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    @JsonIgnore
    @Transient
    public boolean isGCComponent() {
        // Compares without regard to case, so "GC" also matches; a null type gives false.
        return "gc".equalsIgnoreCase(componentType);
    }

    @Override
    public int hashCode() {
        // Unlike isGCComponent, the "jms" check here is case-sensitive. Leaving the agent name out
        // for jms keeps the hash consistent with equals.
        if (componentType != null && componentType.equals("jms")) {
            return Objects.hash(componentName, componentType);
        } else {
            return Objects.hash(agentName, componentName, componentType);
        }
    }

    /**
     * Each field is compared null-safely, and two nulls count as equal. The jms rule looks only at
     * this object's type, but typeEqual is required as well, so the other object must also be
     * "jms".
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof ComponentIdentifier) {
            ComponentIdentifier otherIdentifier = (ComponentIdentifier) o;
            boolean agentEqual;
            if (agentName != null) {
                agentEqual = agentName.equals(otherIdentifier.agentName);
            } else {
                agentEqual = otherIdentifier.agentName == null;
            }
            boolean nameEqual;
            if (componentName != null) {
                nameEqual = componentName.equals(otherIdentifier.componentName);
            } else {
                nameEqual = otherIdentifier.componentName == null;
            }
            boolean typeEqual;
            if (componentType != null) {
                typeEqual = componentType.equals(otherIdentifier.componentType);
            } else {
                typeEqual = otherIdentifier.componentType == null;
            }
            //check for cross-platform real-life components
            if (componentType != null && componentType.equals("jms")) {
                //not checking agent-name for cross-platform real-life components
                return nameEqual
                    && typeEqual;
            }

            return agentEqual && nameEqual && typeEqual;
        }
        return false;
    }

    /**
     * A shallow copy; the fields are immutable strings and are shared with the original. A
     * CloneNotSupportedException is logged and the method returns null.
     */
    @Override
    public ComponentIdentifier clone() {
        try {
            return (ComponentIdentifier) super.clone();
        } catch (CloneNotSupportedException e) {
            LOGGER.log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes the fields in the order agent;name;type, for example ("a","b","c") gives "a;b;c". A
     * null field is written as the text "null" and comes back from deserialize as that string, not
     * as null.
     */
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append(agentName);
        sb.append(CSV_DELIMITER);
        sb.append(componentName);
        sb.append(CSV_DELIMITER);
        sb.append(componentType);
        return sb.toString();
    }

    /**
     * Splits at the first two semicolons, and the type takes the rest of the text, so "a;b;c;d"
     * yields agent "a", name "b", type "c;d", and "a;b;" yields an empty type. An agent or
     * component name that contains a semicolon is split apart on the way back. Null or empty text
     * returns null.
     */
    public static ComponentIdentifier deserialize(String text) {
        if (text == null || text.length() <= 0) {
            return null;
        }
        ComponentIdentifier componentIdentifier = new ComponentIdentifier();

        int beginIndex = 0;
        int endIndex = getEndIndex(text, beginIndex);

        componentIdentifier.agentName = text.substring(beginIndex, endIndex);

        beginIndex = endIndex + 1;
        endIndex = getEndIndex(text, beginIndex);

        componentIdentifier.componentName = text.substring(beginIndex, endIndex);

        componentIdentifier.componentType = text.substring(endIndex + 1);

        return componentIdentifier;
    }

    /**
     * Gives the index of the next delimiter at or after beginIndex and throws
     * IllegalStateException when there is none, so text with fewer than two semicolons cannot be
     * deserialized.
     */
    private static int getEndIndex(String value, int beginIndex) {
        int endIndex = value.indexOf(CSV_DELIMITER, beginIndex);
        if (endIndex < 0) {
            throw new IllegalStateException("Error deserializing object");
        }
        return endIndex;
    }

    /**
     * Returns the fields in the order agent, name, type, with null fields as null buffers.
     * String.getBytes() encodes with the platform default charset.
     */
    @JsonIgnore
    @Transient
    public ByteBuffer[] getUdtValue() {
        return new ByteBuffer[] {
            agentName != null ? ByteBuffer.wrap(agentName.getBytes()) : null,
            componentName != null ? ByteBuffer.wrap(componentName.getBytes()) : null,
            componentType != null ? ByteBuffer.wrap(componentType.getBytes()) : null
        };
    }
}
