package de.syvevex.commons;

import com.datastax.oss.driver.api.core.CqlSession;

import de.syvevex.commons.model.persistence.ModelMapper;
import de.syvevex.commons.model.persistence.ModelMapperBuilder;
import de.syvevex.commons.persistence.CassandraSessionManager;

/**
 * The session to the local Cassandra that cassandra/run.sh starts, as the library opens it.
 */
public final class LocalCassandra {

	private LocalCassandra() {
	}

	public static CqlSession session() {
		// The host goes into the same system property the example sets, before the session is
		// fetched.
		System.setProperty("de_syvevex_cassandra_hostname", "127.0.0.1");
		return CassandraSessionManager.instance().getSession();
	}

	public static ModelMapper mapper() {
		// Builds a fresh mapper on every call, over the session that session() returns.
		return new ModelMapperBuilder(session()).build();
	}
}
