#!/usr/bin/env bash
# Runs a command while the stub shop server (stubs/server/shop_server.py) listens on 127.0.0.1 at
# the port of the app's setting http_base_url (src/main/res/values/extra_http.xml); stops the
# server afterwards. The port is exported as STUB_SERVER_PORT: the pom gives it to the JVM that runs
# the app as its HTTP proxy, so the stub also answers for the shop's image hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
port=$(sed -n -E 's|.*name="http_base_url"[^>]*>http://127\.0\.0\.1:([0-9]+).*|\1|p' src/main/res/values/extra_http.xml)
export STUB_SERVER_PORT="$port"
mkdir -p target
python3 stubs/server/shop_server.py --port "$port" > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 100); do
  grep -q 'listening' target/stub-server.log 2>/dev/null && break
  kill -0 $server 2>/dev/null || { cat target/stub-server.log; exit 1; }
  sleep 0.1
done
"$@"
