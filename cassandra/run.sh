#!/usr/bin/env bash
# Runs COMMAND against a fresh local Cassandra server for the tests and the example: cassandra/run.sh COMMAND [ARGS...]
set -euo pipefail
[ $# -gt 0 ] || { echo "usage: $0 COMMAND [ARGS...]" >&2; exit 2; }
CALLER_DIR=$PWD
HERE=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
cd "$HERE"

if (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null; then
  echo "run.sh: something already listens on 127.0.0.1:9042; stop it first" >&2; exit 1
fi

# jars
ls target/lib/cassandra-all-*.jar >/dev/null 2>&1 ||
  mvn -q -B -f pom.xml dependency:copy-dependencies -DoutputDirectory="$HERE/target/lib"

# TLS stores, all passwords "changeit"
kt() { out=$(keytool "$@" -storepass changeit -noprompt 2>&1) || { echo "$out" >&2; return 1; }; }
if [ ! -f target/tls/server-keystore.jks ] || [ ! -f target/tls/client-truststore.jks ] || [ ! -f target/tls/client-keystore.jks ]; then
  rm -rf target/tls && mkdir -p target/tls
  kt -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
     -ext SAN=ip:127.0.0.1,dns:localhost -keystore target/tls/server-keystore.jks -storetype JKS -keypass changeit
  kt -exportcert -rfc -alias server -keystore target/tls/server-keystore.jks -file target/tls/server.crt
  kt -importcert -alias server -file target/tls/server.crt -keystore target/tls/client-truststore.jks -storetype JKS
  kt -genkeypair -alias client -keyalg RSA -keysize 2048 -validity 3650 -dname CN=client \
     -keystore target/tls/client-keystore.jks -storetype JKS -keypass changeit
fi

# start Cassandra with a fresh data directory; stop it on exit
PID=
stop() {
  [ -n "$PID" ] || return 0
  kill "$PID" 2>/dev/null || true
  for _ in $(seq 60); do kill -0 "$PID" 2>/dev/null || break; sleep 1; done
  kill -9 "$PID" 2>/dev/null || true
  wait "$PID" 2>/dev/null || true
}
trap stop EXIT
trap 'exit 130' INT TERM

rm -rf target/data
java -Xms512m -Xmx1g \
  -Djdk.attach.allowAttachSelf=true \
  --add-exports java.base/jdk.internal.misc=ALL-UNNAMED \
  --add-exports java.management.rmi/com.sun.jmx.remote.internal.rmi=ALL-UNNAMED \
  --add-exports java.rmi/sun.rmi.registry=ALL-UNNAMED \
  --add-exports java.rmi/sun.rmi.server=ALL-UNNAMED \
  --add-exports java.sql/java.sql=ALL-UNNAMED \
  --add-exports java.base/java.lang.ref=ALL-UNNAMED \
  --add-exports jdk.unsupported/sun.misc=ALL-UNNAMED \
  --add-exports jdk.compiler/com.sun.tools.javac.file=ALL-UNNAMED \
  --add-exports jdk.attach/sun.tools.attach=ALL-UNNAMED \
  --add-opens java.base/java.lang.module=ALL-UNNAMED \
  --add-opens java.base/jdk.internal.loader=ALL-UNNAMED \
  --add-opens java.base/jdk.internal.ref=ALL-UNNAMED \
  --add-opens java.base/jdk.internal.reflect=ALL-UNNAMED \
  --add-opens java.base/jdk.internal.math=ALL-UNNAMED \
  --add-opens java.base/jdk.internal.module=ALL-UNNAMED \
  --add-opens java.base/jdk.internal.util.jar=ALL-UNNAMED \
  --add-opens jdk.management/com.sun.management.internal=ALL-UNNAMED \
  --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
  --add-opens java.base/java.io=ALL-UNNAMED \
  --add-opens java.base/java.lang.reflect=ALL-UNNAMED \
  --add-opens jdk.compiler/com.sun.tools.javac=ALL-UNNAMED \
  --add-opens java.base/java.lang=ALL-UNNAMED \
  --add-opens java.base/java.util=ALL-UNNAMED \
  --add-opens java.base/java.nio=ALL-UNNAMED \
  -Dio.netty.tryReflectionSetAccessible=true \
  -javaagent:target/lib/jamm-0.4.0.jar \
  -Dcassandra.config="file://$HERE/cassandra.yaml" \
  -Dcassandra-foreground=yes \
  -cp 'target/lib/*' org.apache.cassandra.service.CassandraDaemon >target/cassandra.log 2>&1 &
PID=$!

# wait for the native port
for i in $(seq 180); do
  (exec 3<>/dev/tcp/127.0.0.1/9042) 2>/dev/null && break
  if [ "$i" = 180 ] || ! kill -0 "$PID" 2>/dev/null; then
    echo "run.sh: Cassandra did not start; tail of $HERE/target/cassandra.log:" >&2
    tail -n 30 target/cassandra.log >&2; grep -A2 ' ERROR ' target/cassandra.log >&2 || true; exit 1
  fi
  sleep 1
done
echo "run.sh: Cassandra is up on 127.0.0.1:9042 (pid $PID, log $HERE/target/cassandra.log)"

# schema
java -cp 'target/lib/*' ApplySchema.java ../src/main/resources/schema.cql

# the command, from the caller's directory
rc=0
(cd "$CALLER_DIR" && "$@") || rc=$?
exit "$rc"
