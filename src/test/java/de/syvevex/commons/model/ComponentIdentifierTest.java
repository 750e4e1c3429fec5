/*
 * Checks the value semantics of ComponentIdentifier. It covers the semicolon-separated text form
 * and parsing it back, equality that ignores the agent only for jms components, cloning, and the
 * byte buffers it gives for a user defined type.
 */
package de.syvevex.commons.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ComponentIdentifierTest {

	@Test
	void serializeAndDeserialize() {
		ComponentIdentifier identifier = new ComponentIdentifier("agent", "shop", "servlet");
		assertEquals("agent;shop;servlet", identifier.serialize());
		assertEquals(identifier, ComponentIdentifier.deserialize(identifier.serialize()));

		// Splitting stops after the second delimiter, so any further semicolons stay in the type.
		// For example, a;b;c;d gives the type c;d.
		ComponentIdentifier typeWithDelimiter = ComponentIdentifier.deserialize("a;b;c;d");
		assertEquals(new ComponentIdentifier("a", "b", "c;d"), typeWithDelimiter);

		// Null and empty text both yield null. Text with fewer than three parts is rejected with
		// IllegalStateException rather than filled with nulls.
		assertNull(ComponentIdentifier.deserialize(null));
		assertNull(ComponentIdentifier.deserialize(""));
		assertThrows(IllegalStateException.class, () -> ComponentIdentifier.deserialize("a;b"));
	}

	@Test
	void jmsComponentsIgnoreTheAgent() {
		// Two jms identifiers from different agents are equal and share a hash code, as the equals
		// and hashCode contract needs. For servlet components the agent still counts, and a
		// different type alone breaks equality.
		assertEquals(new ComponentIdentifier("a1", "queue", "jms"), new ComponentIdentifier("a2", "queue", "jms"));
		assertEquals(new ComponentIdentifier("a1", "queue", "jms").hashCode(),
				new ComponentIdentifier("a2", "queue", "jms").hashCode());
		assertNotEquals(new ComponentIdentifier("a1", "shop", "servlet"), new ComponentIdentifier("a2", "shop", "servlet"));
		assertNotEquals(new ComponentIdentifier("a1", "queue", "jms"), new ComponentIdentifier("a1", "queue", "servlet"));
	}

	@Test
	void cloneAndUdtValue() {
		// A null name must survive cloning and must not break equality.
		ComponentIdentifier identifier = new ComponentIdentifier("agent", null, "servlet");
		ComponentIdentifier clone = identifier.clone();
		assertNotSame(identifier, clone);
		assertEquals(identifier, clone);

		// The buffers follow agent, name and type order; a null field gives a null buffer, and the
		// others hold the strings' bytes.
		ByteBuffer[] udtValue = identifier.getUdtValue();
		assertEquals(3, udtValue.length);
		assertArrayEquals("agent".getBytes(), udtValue[0].array());
		assertNull(udtValue[1]);
		assertArrayEquals("servlet".getBytes(), udtValue[2].array());
	}
}
