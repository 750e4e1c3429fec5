package de.syvevex.commons;

/**
 * Settings of this instance, read from system properties. By default the Cassandra connection
 * points at this machine (localhost, port 9042) without credentials and without SSL.
 */
public final class InstanceConfiguration {

	private InstanceConfiguration() {
	}

	public static String getSyvevexAPMCassandraHostname() {
		// Read on each call, so a property set later takes effect on the next call.
		return System.getProperty("de_syvevex_cassandra_hostname", "localhost");
	}

	/**
	 * 0 when unset, which the session manager reads as the default port 9042.
	 */
	public static int getSyvevexAPMCassandraPort() {
		// An unset property gives 0, and so does a value that Integer.decode cannot parse.
		return Integer.getInteger("de_syvevex_cassandra_port", 0);
	}

	public static String getSyvevexAPMCassandraUsername() {
		// null when unset; the same holds for the other text settings below.
		return System.getProperty("de_syvevex_cassandra_username");
	}

	public static String getSyvevexAPMCassandraPassword() {
		return System.getProperty("de_syvevex_cassandra_password");
	}

	public static boolean getSyvevexAPMCassandraUseSsl() {
		// true only for the text "true" in any case; an unset property or any other text gives
		// false.
		return Boolean.getBoolean("de_syvevex_cassandra_use_ssl");
	}

	public static String getSyvevexAPMCassandraTruststoreFile() {
		return System.getProperty("de_syvevex_cassandra_truststore_file");
	}

	public static String getSyvevexAPMCassandraTruststorePassword() {
		return System.getProperty("de_syvevex_cassandra_truststore_password");
	}

	public static String getSyvevexAPMCassandraKeystoreFile() {
		return System.getProperty("de_syvevex_cassandra_keystore_file");
	}

	public static String getSyvevexAPMCassandraKeystorePassword() {
		return System.getProperty("de_syvevex_cassandra_keystore_password");
	}
}
