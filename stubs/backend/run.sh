#!/usr/bin/env bash
# Starts the backend stand-in (server.js) on 127.0.0.1:443, runs the given command with
# BACKEND_JVM_FLAGS set (a hosts file that points the backend's names at this machine and a trust
# store that trusts the stand-in's certificate; the pom hands them to the tests), then stops it.
# It also writes its output to target/backend/server.log. Needs root (port 443), node, openssl, keytool.
# Example: bash stubs/backend/run.sh mvn -B test
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$here/../../target/backend"
export BACKEND_DIR=$(cd "$here/../../target/backend" && pwd)

if [ ! -f "$BACKEND_DIR/truststore.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=backend.example \
    -addext "subjectAltName=DNS:api.backend.example,DNS:backend.example,DNS:chat-backend.example" \
    -keyout "$BACKEND_DIR/key.pem" -out "$BACKEND_DIR/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias backend -file "$BACKEND_DIR/cert.pem" -storetype PKCS12 \
    -keystore "$BACKEND_DIR/truststore.p12" -storepass changeit >/dev/null
fi
echo "127.0.0.1 api.backend.example backend.example chat-backend.example" > "$BACKEND_DIR/hosts"
[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund --silent)

rm -f "$BACKEND_DIR/server.log"
node "$here/server.js" &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do
  grep -q listening "$BACKEND_DIR/server.log" 2>/dev/null && break
  kill -0 $server 2>/dev/null || { echo "backend stand-in did not start"; exit 1; }
  sleep 0.2
done

export BACKEND_JVM_FLAGS="-Djdk.net.hosts.file=$BACKEND_DIR/hosts -Djavax.net.ssl.trustStore=$BACKEND_DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Dbackend.log=$BACKEND_DIR/server.log"
"$@"
