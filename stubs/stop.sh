#!/usr/bin/env bash
# Stops the stand-ins that stubs/start.sh started (by the pids it recorded in /tmp/elrinex-stubs/).
RUN=/tmp/elrinex-stubs
for name in device station_server mosquitto; do
  f="$RUN/$name.pid"
  [ -f "$f" ] || continue
  pid=$(cat "$f")
  if kill -0 "$pid" 2>/dev/null && grep -q "${name%_server}" "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid" && echo "$name: stopped (pid $pid)"
  fi
  rm -f "$f"
done
