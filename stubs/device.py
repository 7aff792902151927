# Stand-in for the HT500 thermostat device (hardware): its Wi-Fi setup socket and its MQTT command
# topic, sharing one in-memory state.
# Usage: python3 device.py [setup_port] [broker_host] [broker_port]
#   defaults: 8080, then $MQTT_HOST or 127.0.0.1, $MQTT_PORT or 1883; device id from $DEVICE_ID.
# Needs mosquitto_sub and mosquitto_pub (Debian package mosquitto-clients).
import os
import re
import signal
import socket
import socketserver
import subprocess
import sys
import threading
import time

SETUP_PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
BROKER_HOST = sys.argv[2] if len(sys.argv) > 2 else os.environ.get("MQTT_HOST", "127.0.0.1")
BROKER_PORT = sys.argv[3] if len(sys.argv) > 3 else os.environ.get("MQTT_PORT", "1883")

LOCK = threading.Lock()
STATE = {"deviceID": os.environ.get("DEVICE_ID", "HT500015735295"),
         "model": "HT500",
         "wifi": None,  # {"ssid", "password"} once the app has set it up
         "rssi": -67}   # dBm, used when the machine has no wireless interface


def log(msg):
    sys.stderr.write(time.strftime("%H:%M:%S ") + msg + "\n")
    sys.stderr.flush()


# ---- setup socket: "Q=S&C=<ssid>&D=<password>" -> "HT500#<device id>" ----

def parse_setup(text):
    m = re.fullmatch(r"Q=S&C=(.*?)&D=(.*)", text.rstrip("\r\n"), re.S)
    if not m:
        return None
    ssid, password = m.groups()
    if not 1 <= len(ssid.encode()) <= 32 or not (password == "" or 8 <= len(password) <= 63):
        return None
    return {"ssid": ssid, "password": password}


class SetupHandler(socketserver.BaseRequestHandler):
    def handle(self):
        sock, data = self.request, b""
        sock.settimeout(5)  # wait this long for the first bytes
        while len(data) < 4096:
            try:
                chunk = sock.recv(1024)
            except socket.timeout:
                break
            if not chunk:  # the client half-closed
                break
            data += chunk
            sock.settimeout(0.5)  # then stop once the data pauses
        network = parse_setup(data.decode("utf-8", "replace"))
        with LOCK:
            if network:
                STATE["wifi"] = network
            reply = "%s#%s" % (STATE["model"], STATE["deviceID"]) if network else "ERR"
        log("setup from %s: %r -> %s" % (self.client_address[0], data, reply))
        try:
            sock.sendall(reply.encode())
            sock.shutdown(socket.SHUT_WR)
        except OSError as e:
            log("setup reply failed: %s" % e)


class SetupServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


# ---- MQTT: commands on the topic named after the device id ----

def ip_address():
    try:
        out = subprocess.run(["hostname", "-I"], capture_output=True, text=True, timeout=5).stdout
    except (OSError, subprocess.TimeoutExpired):
        out = ""
    return next((a for a in out.split() if "." in a and not a.startswith("127.")), "127.0.0.1")


def mac_address():
    for name in sorted(os.listdir("/sys/class/net")):
        if name != "lo":
            try:
                with open("/sys/class/net/%s/address" % name) as f:
                    return f.read().strip()
            except OSError:
                pass
    return "00:00:00:00:00:00"


def rssi():
    try:
        with open("/proc/net/wireless") as f:
            lines = f.read().splitlines()[2:]  # two header lines, then one line per interface
        if lines:
            STATE["rssi"] = int(float(lines[0].split()[3]))  # iface: status link level noise ...
    except (OSError, IndexError, ValueError):
        pass
    return str(STATE["rssi"])


def reset():
    log("reset: forgetting network %r" % (STATE["wifi"] or {}).get("ssid"))
    STATE["wifi"] = None
    return "RESET"


COMMANDS = {"C$0$0$ipadress": ip_address, "C$0$0$macadress": mac_address,
            "C$0$0$rssiask": rssi, "C$0$0$REseT": reset}


def publish(message):
    cmd = ["mosquitto_pub", "-h", BROKER_HOST, "-p", str(BROKER_PORT), "-t", STATE["deviceID"], "-m", message]
    try:
        subprocess.run(cmd, timeout=10, check=True)
        log("published %r" % message)
    except (OSError, subprocess.SubprocessError) as e:
        log("publish %r failed: %s" % (message, e))


SUB = {"proc": None}  # the running mosquitto_sub


def stop(*_):
    if SUB["proc"]:
        SUB["proc"].terminate()
    sys.exit(0)


def mqtt_loop():
    topic = STATE["deviceID"]
    while True:
        cmd = ["mosquitto_sub", "-h", BROKER_HOST, "-p", str(BROKER_PORT), "-t", topic, "-v"]
        log("subscribing to %s on %s:%s" % (topic, BROKER_HOST, BROKER_PORT))
        try:
            proc = SUB["proc"] = subprocess.Popen(cmd, stdout=subprocess.PIPE, text=True)
        except OSError as e:
            log("cannot run mosquitto_sub: %s" % e)
            time.sleep(5)
            continue
        for line in proc.stdout:
            got_topic, _, payload = line.rstrip("\n").partition(" ")
            action = COMMANDS.get(payload.strip())
            if got_topic != topic or action is None:
                continue  # our own replies and anything else that is not a command
            log("command %r" % payload)
            with LOCK:
                answer = action()
            publish(answer)
        log("mosquitto_sub ended (code %s), retrying in 2 s" % proc.wait())
        time.sleep(2)


if __name__ == "__main__":
    signal.signal(signal.SIGTERM, stop)
    threading.Thread(target=mqtt_loop, daemon=True).start()
    server = SetupServer(("127.0.0.1", SETUP_PORT), SetupHandler)
    log("device %s: setup socket on 127.0.0.1:%d" % (STATE["deviceID"], SETUP_PORT))
    server.serve_forever()
