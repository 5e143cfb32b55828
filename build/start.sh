#!/usr/bin/env bash
# The start command: builds the app, starts the stub shop server and launches the app in
# Robolectric from its manifest (App, then the LAUNCHER's intent). Saves target/screen.png and
# prints the texts the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/with-stub-server.sh mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
