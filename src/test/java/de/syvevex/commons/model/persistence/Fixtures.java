/*
 * Holds the constants and helpers that the DAO tests share. Writes go through the local Cassandra
 * session, and result rows or entities are collected as long values.
 */
package de.syvevex.commons.model.persistence;

import com.datastax.oss.driver.api.core.cql.BoundStatement;

import de.syvevex.commons.LocalCassandra;
import de.syvevex.commons.model.ComponentIdentifier;
import de.syvevex.commons.model.OperationIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

/** Shared values of the DAO tests. */
final class Fixtures {

	/**
	 * The key values shared by every DAO test. Each test adds its own random scope and source.
	 */
	static final String AGENT = "agent";
	static final long SHARD = 1000L;
	static final int OPERATION = 11;
	static final int PARENT = 22;

	private Fixtures() {
	}

	static OperationIdentifier operation(String name) {
		return new OperationIdentifier(new ComponentIdentifier(AGENT, "shop", "servlet"), name);
	}

	/**
	 * Runs a statement made by saveToBoundStatement on the shared session, so tests also cover
	 * that write path.
	 */
	static void execute(BoundStatement statement) {
		LocalCassandra.session().execute(statement);
	}

	/**
	 * Collects one long per row in iteration order. Int getters widen to long, so one helper
	 * serves both int and long columns.
	 */
	static <T> List<Long> values(Iterable<T> rows, ToLongFunction<T> value) {
		List<Long> result = new ArrayList<>();
		rows.forEach(row -> result.add(value.applyAsLong(row)));
		return result;
	}
}
