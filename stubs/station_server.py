# Stand-in for the thermostat station server (the service that commands the thermostats), for local
# runs and tests of the app. All answers are built from the in-memory state below.
# Usage: python3 station_server.py [port]   (listens on 127.0.0.1, default port 9000)
import copy
import datetime
import json
import math
import random
import secrets
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

STATION_ID = "HT500015735295"
ACCOUNT = {"email": "user@example.com", "password": "secret123", "name": "Demo User",
           "role": "admin", "userID": "7"}
MODES = ("manual", "home", "outside", "night", "calendar", "location")
ICONS = ("clear-day", "partly-cloudy-day", "cloudy", "rain", "snow")
PHOTO_COLOURS = {"profile": (52, 120, 200), "station": (230, 90, 40)}

LOCK = threading.Lock()
TOKENS = {}  # token -> email; survives /api/reset


def make_forecast(today):
    """Seven days of hourly values from midnight today, varying with the date."""
    rnd = random.Random(today.toordinal())
    days, hours = [], []
    for d in range(7):
        date = today + datetime.timedelta(days=d)
        base = 8 + rnd.uniform(-4, 6)
        swing = rnd.uniform(3, 7)
        icon = rnd.choice(ICONS if base < 6 else ICONS[:4])
        temps = []
        for h in range(24):
            t = round(base + swing * math.cos((h - 14) * math.pi / 12), 1)  # warmest at 14:00
            temps.append(t)
            hours.append({"time": "%s %02d" % (date.isoformat(), h), "temperature": t, "icon": icon})
        days.append({"date": date.isoformat(), "icon": icon,
                     "temperatureMax": max(temps), "temperatureMin": min(temps)})
    return {"start": today.isoformat(), "days": days, "hours": hours}


def initial_state():
    return {
        "station": {"stationID": STATION_ID, "stationRFID": "RF0015735295", "status": True,
                    "temperature": 21.4, "initialized": True, "locationTitle": "Home",
                    "locationName": "Istanbul", "timezone": "Europe/Istanbul",
                    "connectionProblem": False,
                    "coordinates": {"latitude": 41.0, "longitude": 29.0}},
        "settings": {"sensitivity": 0.5},
        "intervalDuration": 8,
        "mode": "home",
        "setPoint": 21.0,
        "presets": {"manual": 22.0, "home": 21.0, "outside": 16.0, "night": 18.0,
                    "calendar": 20.0, "location": 21.0},
        "controller": {"email": ACCOUNT["email"], "name": ACCOUNT["name"]},
        "users": [{"Name": ACCOUNT["name"], "RoleName": ACCOUNT["role"], "email": ACCOUNT["email"]},
                  {"Name": "Ayse Yilmaz", "RoleName": "user", "email": "ayse@example.com"},
                  {"Name": "Mehmet Demir", "RoleName": "guest", "email": "mehmet@example.com"}],
        "invitedUsers": [],
        "lastLocation": None,
        "forecast": make_forecast(datetime.date.today()),
    }


STATE = initial_state()


def png(rgb, size=32):
    """A solid-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\x00" + bytes(rgb) * size
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * size)) + chunk(b"IEND", b""))


def forecast():
    if STATE["forecast"]["start"] != datetime.date.today().isoformat():  # a new day began
        STATE["forecast"] = make_forecast(datetime.date.today())
    return STATE["forecast"]


def current_hour_index():
    now = datetime.datetime.now()
    key = "%s %02d" % (now.date().isoformat(), now.hour)
    hours = forecast()["hours"]
    return next(i for i, h in enumerate(hours) if h["time"] == key)


def flame():
    return STATE["station"]["status"] and STATE["setPoint"] > STATE["station"]["temperature"]


def controller():
    return dict(STATE["controller"], mode=STATE["mode"], temperature=STATE["setPoint"])


def dmy(iso_date):
    return datetime.date.fromisoformat(iso_date).strftime("%d-%m-%Y")


def bundle(email, base_url):
    user = next(u for u in STATE["users"] if u["email"] == email)
    now_hour = forecast()["hours"][current_hour_index()]
    station = dict(copy.deepcopy(STATE["station"]),
                   imageURL=base_url + "/api/photo/station.png",
                   lastNTSTime=datetime.datetime.now().astimezone().isoformat(timespec="seconds"),
                   users=[u["Name"] for u in STATE["users"]],
                   invitedUsers=list(STATE["invitedUsers"]),
                   controller=controller(),
                   outsideTemperature={"date": dmy(now_hour["time"][:10]),
                                       "temperature": now_hour["temperature"],
                                       "icon": now_hour["icon"]})
    return {"code": 200, "name": user["Name"],
            "profilePhotoURL": base_url + "/api/photo/profile.png",
            "isUserControlling": STATE["controller"]["email"] == email,
            "intervalDuration": STATE["intervalDuration"], "status": flame(),
            "settings": dict(STATE["settings"]), "station": station}


def weather():
    fc = forecast()
    i = current_hour_index()
    return {"dailyTemperatures": [dict(d, date=dmy(d["date"])) for d in fc["days"]],
            "hourlyTemperatures": [{"date": h["time"][11:] + ":00", "icon": h["icon"],
                                    "temperature": h["temperature"]} for h in fc["hours"][i:i + 12]]}


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def need_station(body):
    if body.get("stationID") != STATION_ID:
        raise ApiError(404, "unknown station")


def update_controller(body, email):
    need_station(body)
    mode = body.get("mode")
    if mode not in MODES:
        raise ApiError(400, "unknown mode")
    try:
        temp = float(body.get("temperature", -1))
    except (TypeError, ValueError):
        raise ApiError(400, "bad temperature")
    if temp == -1:
        temp = STATE["presets"][mode]
    elif not 5 <= temp <= 35:
        raise ApiError(400, "temperature out of range")
    else:
        STATE["presets"]["manual"] = temp
    user = next(u for u in STATE["users"] if u["email"] == email)
    STATE["mode"], STATE["setPoint"] = mode, round(temp, 1)
    STATE["controller"] = {"email": email, "name": user["Name"]}
    return {"code": 200, "controller": controller(), "status": flame()}


def power(body, on):
    need_station(body)
    STATE["station"]["status"] = on
    return {"code": 200, "status": on}


def new_location(body, token, email):
    coords = body.get("coordinates")
    try:
        if isinstance(coords, str):
            coords = json.loads(coords)
        lat, lon = float(coords["latitude"]), float(coords["longitude"])
    except (TypeError, KeyError, ValueError):  # also a malformed coordinates text
        raise ApiError(400, "bad coordinates")
    STATE["lastLocation"] = {"latitude": lat, "longitude": lon, "token": token, "email": email,
                             "time": datetime.datetime.now().isoformat(timespec="seconds")}
    return {"code": 200}


def login(body):
    if body.get("email") != ACCOUNT["email"] or body.get("password") != ACCOUNT["password"]:
        raise ApiError(401, "wrong email or password")
    token = secrets.token_hex(16)
    TOKENS[token] = ACCOUNT["email"]
    s = STATE["station"]
    return {"token": token, "stationID": s["stationID"], "stationRFID": s["stationRFID"],
            "verified": True, "initialized": s["initialized"], "userID": ACCOUNT["userID"],
            "name": ACCOUNT["name"], "role": ACCOUNT["role"]}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, obj, ctype="application/json"):
        data = obj if isinstance(obj, bytes) else json.dumps(obj).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def base_url(self):
        return "http://" + self.headers.get("Host", "%s:%d" % self.server.server_address[:2])

    def email_for(self, token):
        if token not in TOKENS:
            raise ApiError(401, "invalid token")
        return TOKENS[token]

    def do_GET(self):
        url = urlsplit(self.path)
        with LOCK:
            if url.path == "/api/state":
                return self.reply(200, dict(STATE, tokens=len(TOKENS)))
            if url.path.startswith("/api/photo/") and url.path.endswith(".png"):
                colour = PHOTO_COLOURS.get(url.path[len("/api/photo/"):-4])
                if colour:
                    return self.reply(200, png(colour), "image/png")
            if url.path == "/api/userList":
                auth = self.headers.get("Authorization", "")
                token = auth[7:].strip() if auth.startswith("Bearer ") else None
                if token not in TOKENS:
                    return self.reply(401, {"result": "error", "response": "invalid token"})
                if parse_qs(url.query).get("ClientName", [""])[0] != STATION_ID:
                    return self.reply(404, {"result": "error", "response": "unknown station"})
                return self.reply(200, [{"Name": u["Name"], "RoleName": u["RoleName"]}
                                        for u in STATE["users"]])
        self.reply(404, {"result": "error", "response": "not found"})

    def do_POST(self):
        global STATE
        path = urlsplit(self.path).path
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            raw = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                raw += self.rfile.read(size + 2)[:size]
                if size == 0:
                    break
        else:
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            body = json.loads(raw or b"{}")
            if not isinstance(body, dict):
                raise ValueError
        except ValueError:
            return self.reply(400, {"result": "error", "response": "invalid json"})
        try:
            with LOCK:
                if path == "/api/reset":
                    STATE = initial_state()
                    return self.reply(200, {"result": "success", "response": {"code": 200}})
                if path == "/api/login":
                    result = login(body)
                elif path in ("/api/getInitialBundle", "/api/getStationBundle", "/api/updateController",
                              "/api/powerOn", "/api/powerOff", "/api/weather", "/api/newLocation"):
                    token = body.get("token")
                    email = self.email_for(token)
                    if path == "/api/getInitialBundle":
                        result = bundle(email, self.base_url())
                    elif path == "/api/getStationBundle":
                        need_station(body)
                        result = bundle(email, self.base_url())
                    elif path == "/api/updateController":
                        result = update_controller(body, email)
                    elif path in ("/api/powerOn", "/api/powerOff"):
                        result = power(body, path == "/api/powerOn")
                    elif path == "/api/weather":
                        need_station(body)
                        result = weather()
                    else:
                        result = new_location(body, token, email)
                else:
                    raise ApiError(404, "not found")
        except ApiError as e:
            return self.reply(e.status, {"result": "error", "response": e.message})
        self.reply(200, {"result": "success", "response": result})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 9000
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    sys.stderr.write("station server on 127.0.0.1:%d\n" % port)
    server.serve_forever()
