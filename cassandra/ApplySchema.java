// Applies a CQL schema file to the local Cassandra server for the tests and the example (started by run.sh).
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

public class ApplySchema {
    public static void main(String[] args) throws Exception {
        // The driver's debug logging is noise here; keep warnings and errors.
        ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME))
                .setLevel(ch.qos.logback.classic.Level.WARN);
        // Only whole-line "--" comments are dropped; a comment after code on the same line stays
        // in the statement text.
        String cql = Files.readAllLines(Path.of(args[0])).stream()
                .filter(line -> !line.trim().startsWith("--"))
                .collect(Collectors.joining("\n"));
        try (Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").withPort(9042)
                .withoutJMXReporting().build();
             Session session = cluster.connect()) {
            // Every semicolon ends a statement, even one inside a string literal; the blank piece
            // after the final semicolon is skipped.
            for (String statement : cql.split(";")) {
                if (!statement.isBlank()) {
                    session.execute(statement);
                }
            }
        }
    }
}
