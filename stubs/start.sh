#!/usr/bin/env bash
# Starts the stand-ins the app talks to, on this machine, in the background: an MQTT broker
# (mosquitto) on 127.0.0.1:1883, the station server stand-in on 9000 and the thermostat device
# stand-in on 8080. Skips whatever already listens; waits (max ~20 s) until each port answers.
# Logs and pid files: /tmp/elrinex-stubs/. Stop with stubs/stop.sh.
set -u
DIR=$(cd "$(dirname "$0")" && pwd)
RUN=/tmp/elrinex-stubs
MQTT_PORT=${MQTT_PORT:-1883} STATION_PORT=${STATION_PORT:-9000} DEVICE_PORT=${DEVICE_PORT:-8080}
mkdir -p "$RUN"

listening() {  # port
  if command -v ss >/dev/null; then ss -Hltn "sport = :$1" | grep -q .
  else (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; fi
}

start() {  # name port command...
  local name=$1 port=$2; shift 2
  if listening "$port"; then echo "$name: port $port already listening, skipped"; return 0; fi
  setsid "$@" >>"$RUN/$name.log" 2>&1 < /dev/null &
  echo $! > "$RUN/$name.pid"
  for _ in $(seq 1 100); do
    if listening "$port"; then echo "$name: listening on $port (pid $(cat "$RUN/$name.pid"))"; return 0; fi
    sleep 0.2
  done
  echo "$name: port $port did not open, see $RUN/$name.log" >&2
  return 1
}

if ! command -v mosquitto >/dev/null || ! command -v mosquitto_sub >/dev/null; then
  apt-get install -y mosquitto mosquitto-clients >/dev/null 2>&1 ||
    { apt-get update >/dev/null 2>&1 && apt-get install -y mosquitto mosquitto-clients >/dev/null 2>&1; } ||
    { echo "cannot install mosquitto and mosquitto-clients" >&2; exit 1; }
fi
MOSQUITTO=$(command -v mosquitto)
printf 'listener %s 127.0.0.1\nallow_anonymous true\nlog_dest stderr\n' "$MQTT_PORT" > "$RUN/mosquitto.conf"

ok=0
start mosquitto "$MQTT_PORT" "$MOSQUITTO" -c "$RUN/mosquitto.conf" || ok=1
start station_server "$STATION_PORT" python3 -u "$DIR/station_server.py" "$STATION_PORT" || ok=1
start device "$DEVICE_PORT" python3 -u "$DIR/device.py" "$DEVICE_PORT" 127.0.0.1 "$MQTT_PORT" || ok=1
exit $ok
