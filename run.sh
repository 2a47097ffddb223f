#!/usr/bin/env bash
# Starts the app in its host (Robolectric) with prosody and the licence stand-in running, and
# prints what the launcher screen shows.
set -euo pipefail
cd "$(dirname "$0")"
bash prosody/start.sh >/dev/null
mvn -q -B compile
if ! (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null; then
  java -cp target/classes obvovan.licence.LicenceServerStandIn 8765 &
  standin=$!
  trap 'kill $standin' EXIT
fi
mvn -q -B test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false
