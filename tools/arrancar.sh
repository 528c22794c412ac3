#!/usr/bin/env bash
# Runs the app from Splash under Robolectric through to MainActivity with Inicio, with the backend
# replacement, and writes what it shows to target/pantalla-inicio.png and target/pantalla-menu.png
# (drawer open).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test -Dtest=ArrancaApp -Dsurefire.failIfNoSpecifiedTests=false | grep -E "Pantalla:|Tests run:|ERROR" || true
ls -l target/pantalla-inicio.png target/pantalla-menu.png
