/*
 * Integration tests for the Cassandra session singleton and the sharding DAO, run against a local
 * Cassandra reached through LocalCassandra.session(). SSL is switched on through system properties
 * that useSsl sets before a session is built, so SSL tests close the singleton first to force a
 * new connection. After every test the properties are cleared and the singleton is closed, so the
 * next test starts on a plain session. Sharding rows written through the DAO are deleted again at
 * the end of the test that saved them.
 */
package de.syvevex.commons.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.datastax.oss.driver.api.core.CqlSession;

import de.syvevex.commons.LocalCassandra;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CassandraSessionManagerTest {

	/**
	 * Listed together so the cleanup can clear every SSL setting, whichever of them a test set.
	 */
	private static final String[] SSL_SETTINGS = { "de_syvevex_cassandra_use_ssl", "de_syvevex_cassandra_truststore_file",
			"de_syvevex_cassandra_truststore_password", "de_syvevex_cassandra_keystore_file",
			"de_syvevex_cassandra_keystore_password" };

	@AfterEach
	void plainSessionAgain() {
		for (String setting : SSL_SETTINGS) {
			System.clearProperty(setting);
		}
		// Closing here drops any SSL session, so the following test reconnects with the cleared
		// settings.
		CassandraSessionManager.instance().close();
	}

	private static CqlSession reopen() {
		// Closing first makes LocalCassandra.session() build a new session rather than hand back
		// the open one, as the assertNotSame check in the first test confirms.
		CassandraSessionManager.instance().close();
		return LocalCassandra.session();
	}

	private static void useSsl(String trustStoreFile) {
		// Resolved against the working directory, so the store files must exist under
		// cassandra/target/tls when the tests run.
		String stores = Path.of("cassandra", "target", "tls").toAbsolutePath() + "/";
		System.setProperty("de_syvevex_cassandra_use_ssl", "true");
		System.setProperty("de_syvevex_cassandra_truststore_file", stores + trustStoreFile);
		System.setProperty("de_syvevex_cassandra_truststore_password", "changeit");
		System.setProperty("de_syvevex_cassandra_keystore_file", stores + "client-keystore.jks");
		System.setProperty("de_syvevex_cassandra_keystore_password", "changeit");
	}

	private static boolean anyClientOnSsl(CqlSession session) {
		// The clients virtual table lists the node's connections, so a single true ssl_enabled row
		// shows that this session connected over TLS.
		return session.execute("SELECT ssl_enabled FROM system_views.clients").all().stream().anyMatch(row -> row.getBoolean(0));
	}

	@Test
	void instanceOpensASessionAndLoadsTheShardingRows() {
		CqlSession session = LocalCassandra.session();
		ShardingDAO shardingDAO = new ShardingMapperBuilder(session).build().shardingDAO();
		ShardingEntity configuration = ShardingTest.configuration("session_test", 0, 500);
		shardingDAO.save(configuration);

		// The reopened session must have reloaded the saved row: 1234 under its interval of 500
		// rounds down to 1000.
		CqlSession reopened = reopen();
		assertTrue(session.isClosed());
		assertNotSame(session, reopened);
		assertFalse(reopened.isClosed());
		assertEquals(1000, Sharding.getShard("syvevex", "session_test", 1234));
		new ShardingMapperBuilder(reopened).build().shardingDAO().delete(configuration);
	}

	@Test
	void sslSessionUsesTheStores() {
		useSsl("client-truststore.jks");
		CqlSession session = reopen();
		assertTrue(anyClientOnSsl(session));
	}

	@Test
	void unreadableStoresFailInsteadOfOpeningWithoutSsl() {
		// Without this close an already open session could be returned, and no SSL setup would be
		// attempted.
		CassandraSessionManager.instance().close();
		useSsl("missing-truststore.jks");
		assertEquals("Could not enable SSL", assertThrows(IllegalStateException.class, LocalCassandra::session).getMessage());
		useSsl("client-truststore.jks");
		// A readable keystore opened with the wrong password must also fail rather than fall back
		// to a plain connection.
		System.setProperty("de_syvevex_cassandra_keystore_password", "wrong");
		assertEquals("Could not enable SSL", assertThrows(IllegalStateException.class, LocalCassandra::session).getMessage());
	}

	@Test
	void shardingRowsAreSavedFoundByKeyspaceAndDeleted() {
		ShardingDAO shardingDAO = new ShardingMapperBuilder(LocalCassandra.session()).build().shardingDAO();
		ShardingEntity first = ShardingTest.configuration("dao_test", 0, 1000);
		first.setKeyspaceName("other_keyspace");
		ShardingEntity second = ShardingTest.configuration("dao_test", 5000, 2000);
		second.setKeyspaceName("other_keyspace");
		shardingDAO.save(first);
		shardingDAO.save(second);

		List<ShardingEntity> found = shardingDAO.findByKeyspaceName("other_keyspace").all();
		// The rows come back ordered by since, which the index-based check on the second row below
		// relies on.
		assertEquals(List.of(0L, 5000L), found.stream().map(ShardingEntity::getSince).collect(java.util.stream.Collectors.toList()));
		assertEquals(2000, found.get(1).getMillisecondInterval());

		shardingDAO.delete(first);
		assertEquals(1, shardingDAO.findByKeyspaceName("other_keyspace").all().size());
		shardingDAO.delete(second);
		assertTrue(shardingDAO.findByKeyspaceName("other_keyspace").all().isEmpty());
	}
}
