/*
 * Owns the one Cassandra session for the whole process. instance() builds a CqlSession from
 * InstanceConfiguration and system properties, then loads the sharding rows into Sharding so that
 * shard lookups work. A lazily loaded holder class creates the single manager. The volatile
 * session field, a check in instance() and a second check inside synchronized init() make
 * concurrent callers build only one session at a time. Once the session is closed, the next
 * instance() call builds a new one and reloads sharding.
 */
package de.syvevex.commons.persistence;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.CqlSessionBuilder;
import com.datastax.oss.driver.api.core.config.DefaultDriverOption;
import com.datastax.oss.driver.api.core.config.DriverConfigLoader;

import de.syvevex.commons.InstanceConfiguration;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class CassandraSessionManager {

	/**
	 * INSTANCE is created when instance() first touches this holder class, and the JVM's class
	 * initialization makes that step thread-safe.
	 */
	private static final class CassandraSessionManagerSingleton {
		private static final CassandraSessionManager INSTANCE = new CassandraSessionManager();
	}

	private static final Logger LOGGER = Logger.getLogger(CassandraSessionManager.class.getName());
	/**
	 * Default request timeout of 30 000 ms, used when the de_syvevex_cassandra_read_timeout system
	 * property is not set.
	 */
	private static final int READ_TIMEOUT = 1000 * 30;
	/**
	 * Default connect timeout of 10 000 ms, used when the de_syvevex_cassandra_connect_timeout
	 * system property is not set.
	 */
	private static final int CONNECT_TIMEOUT = 1000 * 10;

	/**
	 * Volatile so that the unsynchronized null/closed check in instance() sees a session that
	 * init() has published.
	 */
	protected volatile CqlSession session;

	private CassandraSessionManager() {
		// do nothing
	}

	public static CassandraSessionManager instance() {
		if (CassandraSessionManagerSingleton.INSTANCE.session == null
				|| CassandraSessionManagerSingleton.INSTANCE.session.isClosed()) {
			CassandraSessionManagerSingleton.INSTANCE.init();
		}
		return CassandraSessionManagerSingleton.INSTANCE;
	}

	/**
	 * Checks the session again under the lock, so a thread that waited here finds the session
	 * another thread built and does not build a second one.
	 */
	private synchronized void init() {
		LOGGER.info("Calling init in Cassandra Session Manager");
		if (session == null || session.isClosed()) {
			// Sharding must load after the session exists, because its DAO runs on this session.
			initializeCassandraConnection();

			LOGGER.info("Reinitializing the sharding configuration");
			initializeShardingConfiguration();
		}
	}

	protected void initializeCassandraConnection() {
		final String hostname = InstanceConfiguration.getSyvevexAPMCassandraHostname();
		final int port = InstanceConfiguration.getSyvevexAPMCassandraPort();
		final String username = InstanceConfiguration.getSyvevexAPMCassandraUsername();
		final String password = InstanceConfiguration.getSyvevexAPMCassandraPassword();
		final boolean ssl = InstanceConfiguration.getSyvevexAPMCassandraUseSsl();
		final String trustStoreFile = InstanceConfiguration.getSyvevexAPMCassandraTruststoreFile();
		final String trustStorePassword = InstanceConfiguration.getSyvevexAPMCassandraTruststorePassword();
		final String keyStoreFile = InstanceConfiguration.getSyvevexAPMCassandraKeystoreFile();
		final String keyStorePassword = InstanceConfiguration.getSyvevexAPMCassandraKeystorePassword();
		// getInteger but actually query system property
		final int readTimeout = Integer.getInteger("de_syvevex_cassandra_read_timeout", READ_TIMEOUT);
		final int connectTimeout = Integer.getInteger("de_syvevex_cassandra_connect_timeout", CONNECT_TIMEOUT);
		initializeCassandraConnection(hostname, port, username, password, ssl, trustStoreFile, trustStorePassword,
				keyStoreFile, keyStorePassword, readTimeout, connectTimeout);
	}

	/**
	 * Takes every setting as a parameter; the no-argument overload reads them from configuration.
	 * Steps run in this order: SSL, credentials, contact point, datacenter and keyspace, driver
	 * timeouts and request limits, then build.
	 */
	protected void initializeCassandraConnection(String hostname, int port, String username, String password,
			boolean ssl, String trustStoreFile, String trustStorePassword, String keyStoreFile, String keyStorePassword,
			int readTimeout, int connectTimeout) {
		CqlSessionBuilder builder = CqlSession.builder();

		if (ssl) {
			LOGGER.info("initializeCassandraConnection - with ssl");
			// If any SSL setup step fails, no session is built.
			enableSSL(builder, trustStoreFile, trustStorePassword, keyStoreFile, keyStorePassword);
		}

		// Credentials are set only when both username and password are non-null; otherwise no auth
		// credentials go to the builder.
		if (username != null && password != null) {
			LOGGER.info("initializeCassandraConnection - Using username: " + username);
			builder = builder.withAuthCredentials(username, password);
		}

		// A port of -1 or 0 counts as unset and falls back to the default CQL port 9042.
		if (port != -1 && port != 0) {
			LOGGER.info("initializeCassandraConnection - Using hostname: " + hostname + " and port " + port);
			builder = builder.addContactPoint(new InetSocketAddress(hostname, port));
		} else {
			LOGGER.info("initializeCassandraConnection - Using hostname: " + hostname);
			builder = builder.addContactPoint(new InetSocketAddress(hostname, 9042));
		}

		// local datacenter and keyspace are fixed
		builder.withLocalDatacenter("datacenter1");
		builder.withKeyspace("syvevex");
		// timeouts are given in milliseconds
		DriverConfigLoader driverConfigLoader = DriverConfigLoader.programmaticBuilder()
				.withDuration(DefaultDriverOption.REQUEST_TIMEOUT, Duration.ofMillis(readTimeout))
				.withDuration(DefaultDriverOption.CONNECTION_CONNECT_TIMEOUT, Duration.ofMillis(connectTimeout))
				.withInt(DefaultDriverOption.CONNECTION_MAX_REQUESTS, 1000)
				.withInt(DefaultDriverOption.CONNECTION_MAX_ORPHAN_REQUESTS, 250).build();
		// The session is bound to the syvevex keyspace, so unqualified table names resolve there.
		session = builder.withConfigLoader(driverConfigLoader).build();
	}

	protected void initializeShardingConfiguration() {
		LOGGER.info("initializeShardingConfiguration");
		// Builds a mapper on the new session to read the sharding table.
		ShardingDAO shardingDAO = new ShardingMapperBuilder(session).build().shardingDAO();
		// Only sharding rows of the syvevex keyspace are loaded; other keyspaces get no
		// configuration.
		List<ShardingEntity> shards = shardingDAO.findByKeyspaceName("syvevex").all();
		// Replaces any earlier Sharding configuration with these rows as a whole.
		Sharding.init(shards);
		LOGGER.info("initializeShardingConfiguration - Sharding Configuration initialization complete");
	}

	/**
	 * Loads the JKS truststore and keystore from files, builds PKIX trust and key managers and a
	 * TLS context, and sets that context on the builder; any failure becomes an
	 * IllegalStateException.
	 */
	private static void enableSSL(CqlSessionBuilder builder, String trustStoreFile, String trustStorePassword,
			String keyStoreFile, String keyStorePassword) {
		LOGGER.info("enableSSL - trustStoreFile " + trustStoreFile);
		LOGGER.info("enableSSL - keyStoreFile " + keyStoreFile);
		try (FileInputStream trustStoreFileStream = new FileInputStream(trustStoreFile);
				FileInputStream keyStoreFileStream = new FileInputStream(keyStoreFile)) {
			KeyStore truststore = KeyStore.getInstance("JKS");
			truststore.load(trustStoreFileStream, trustStorePassword.toCharArray());

			KeyStore keystore = KeyStore.getInstance("JKS");
			keystore.load(keyStoreFileStream, keyStorePassword.toCharArray());

			TrustManagerFactory tmFactory = TrustManagerFactory.getInstance("PKIX");
			tmFactory.init(truststore);

			// manage javax keymanager
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX");
			// The keystore password also unlocks the private keys in the keystore.
			kmf.init(keystore, keyStorePassword.toCharArray());

			// get the keystore manager and trust manager
			KeyManager[] km = kmf.getKeyManagers();
			TrustManager[] tm = tmFactory.getTrustManagers();

			SSLContext sslContext = SSLContext.getInstance("TLS");
			// A null SecureRandom lets the provider choose its default random source.
			sslContext.init(km, tm, null);

			LOGGER.info("enableSSL - completed SSL options");
			builder.withSslContext(sslContext);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Could not enable SSL", e);
			throw new IllegalStateException("Could not enable SSL", e);
		}
	}

	/**
	 * This method closes a Cassandra Session
	 */
	public void close() {
		// Closing leaves the field set; the next instance() call sees isClosed() and builds a new
		// session.
		if (session != null) {
			session.close();
		} else {
			LOGGER.warning("Session was null when closing persistence service");
		}
	}

	/**
	 * Returns the current session as it is, without the null/closed check that instance() makes.
	 */
	public CqlSession getSession() {
		return session;
	}
}
