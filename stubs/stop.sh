#!/usr/bin/env bash
# stubs/stop.sh: stops the stand-in for the Fentanex backend that stubs/start.sh started (the pid
# in target/stub.pid) and removes the pid file.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/stub.pid ] || { echo "stop.sh: not running (no target/stub.pid)"; exit 0; }
PID=$(cat target/stub.pid)
if kill -0 "$PID" 2>/dev/null; then
	kill "$PID"
	for _ in $(seq 1 40); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
	kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
	echo "stop.sh: stopped pid $PID"
else
	echo "stop.sh: pid $PID was not running"
fi
rm -f target/stub.pid
