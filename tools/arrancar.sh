#!/usr/bin/env bash
# Starts the backend replacement, runs the app from Splash under Robolectric through to
# MainActivity with Inicio, and writes what it shows to target/pantalla-inicio.png and
# target/pantalla-menu.png (drawer open).
set -euo pipefail
cd "$(dirname "$0")/.."
java stubs/backend/movilizat/backend/BackendServer.java &
backend=$!
trap 'kill $backend' EXIT
for _ in $(seq 100); do
  (echo > /dev/tcp/127.0.0.1/8765) 2>/dev/null && break
  sleep 0.2
done
mvn -B test -Dtest=ArrancaApp -Dsurefire.failIfNoSpecifiedTests=false | grep -E "Pantalla:|Tests run:|ERROR" || true
ls -l target/pantalla-inicio.png target/pantalla-menu.png
