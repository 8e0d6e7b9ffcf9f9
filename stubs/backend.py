"""Local stand-in for the outside services the app calls, which cannot be had here: the housing
API (/api/v2/...), its OAuth sign-in (the token endpoint AppAuth posts to, password and
refresh-token grants) and the Google Places nearby search. It answers from the files in
stubs/data/, keeps tokens and cases in memory, and serves the offers' photos.

Usage: python3 stubs/backend.py [port]   (default 8765, the port the app's settings name)
"""
import itertools
import json
import math
import re
import secrets
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, unquote, urlsplit

DATA = Path(__file__).resolve().parent / "data"


def load(name):
    return json.loads((DATA / name).read_text(encoding="utf-8"))


ACCOUNTS = load("accounts.json")
OFFERS = load("offers.json")
CONTACT_POINTS = load("contact_points.json")
STATIC_LISTS = load("static_lists.json")
PLACES = load("places.json")
DAYS = ("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
HOURS = ("StartHoursAm", "EndHoursAm", "StartHoursPm", "EndHoursPm")
TOKEN_LIFETIME = 3600
PAGE_SIZE = 50
PLACES_PAGE_SIZE = 20

access_tokens = {}  # access token -> expiry time
refresh_tokens = set()
place_pages = {}  # Places next_page_token -> the results still to give
contacts = {}  # e-mail -> contactId
cases = []
case_numbers = itertools.count(1)


class BadRequest(Exception):
    pass


def token(form):
    grant = form.get("grant_type")
    if grant == "password":
        user = form.get("username")
        if user not in ACCOUNTS or ACCOUNTS[user] != form.get("password"):
            return 400, {"error": "invalid_grant", "error_description": "Invalid user credentials"}
        refresh = secrets.token_urlsafe(24)
        refresh_tokens.add(refresh)
    elif grant == "refresh_token":
        refresh = form.get("refresh_token")
        if refresh not in refresh_tokens:
            return 400, {"error": "invalid_grant", "error_description": "Refresh token expired"}
    else:
        return 400, {"error": "unsupported_grant_type"}
    access = secrets.token_urlsafe(24)
    access_tokens[access] = time.time() + TOKEN_LIFETIME
    return 200, {"access_token": access, "token_type": "Bearer", "expires_in": TOKEN_LIFETIME,
                 "refresh_token": refresh}


def split_list(value):
    return [item for item in str(value).split(",") if item]


# OfferParams field -> test of an offer against the value sent
FILTERS = {
    "inseeCodes": lambda o, v: o["inseeCode"] in v,
    "irisCodes": lambda o, v: o["irisCode"] in v,
    "floor": lambda o, v: o["floor"] == str(int(v)),
    "minLivingSpace": lambda o, v: float(o["livingSpace"]) >= v,
    "maxLivingSpace": lambda o, v: float(o["livingSpace"]) <= v,
    # equal, but the rooms spinner's top bucket (9) means "9 rooms or more"
    "roomCount": lambda o, v: o["roomCount"] == v or v >= 9 and o["roomCount"] >= v,
    "availabilityDate": lambda o, v: o["availabilityDate"] <= v,
    "options": lambda o, v: set(split_list(v)) <= set(o["options"]),
    "maxRentAmount": lambda o, v: o["rent"] <= v,
    "maxChargesAmount": lambda o, v: o["charges"] <= v,
    "erpContactPointRef": lambda o, v: o["contactPointId"] == v,
    "erpCategories": lambda o, v: o["erpCategory"] in split_list(v),
    "erpTypes": lambda o, v: o["erpType"] in split_list(v),
}
for field in ("isNew", "heatingNature", "heatingMode", "elevator", "accessibility", "flatSharing"):
    FILTERS[field] = lambda o, v, field=field: o[field] == v


def offer_json(offer, base):
    # offers.json names each offer's list ("type": rent or sale) and keeps photo file names only
    out = {key: value for key, value in offer.items() if key != "type"}
    out["pictureLinks"] = [base + "/photos/" + name for name in offer["pictureLinks"]]
    out["picturesCount"] = len(offer["pictureLinks"])
    return out


def search(kind, params, base):
    if not isinstance(params, dict):
        raise BadRequest("The body must be a JSON object")
    try:
        found = [offer for offer in OFFERS if offer["type"] == kind and all(
            test(offer, params[name]) for name, test in FILTERS.items() if params.get(name) is not None)]
        offset = int(params.get("offset") or 0)
        count = int(params.get("recordCount") or PAGE_SIZE)
    except (TypeError, ValueError) as error:
        raise BadRequest("Invalid search parameter: %s" % error)
    records = found[offset:offset + count]
    end = offset + len(records)
    return 200, {"nextOffset": end if end < len(found) else -1,
                 "records": [offer_json(offer, base) for offer in records]}


def contact_point_json(point):
    # contact_points.json keeps seven [startAm, endAm, startPm, endPm] lists per availability,
    # Monday first, in the app's "8_30" form; [] is a closed day, sent as four empty strings
    out = dict(point, availabilities=[])
    for availability in point["availabilities"]:
        entry = {key: value for key, value in availability.items() if key != "hours"}
        for day, hours in zip(DAYS, availability["hours"]):
            entry.update(zip((day + part for part in HOURS), hours or [""] * 4))
        out["availabilities"].append(entry)
    return out


def create_case(kind, params):
    if not isinstance(params, dict):
        raise BadRequest("The body must be a JSON object")
    missing = [name for name in ("firstName", "lastName", "email", "description")
               if not isinstance(params.get(name), str) or not params[name].strip()]
    if missing:
        raise BadRequest("Missing field(s): " + ", ".join(missing))
    number = next(case_numbers)
    contact_id = contacts.setdefault(params["email"].strip().lower(), "CT%06d" % (len(contacts) + 1))
    case = {"contactId": contact_id, "caseId": secrets.token_hex(8),
            "caseNumber": "%s-%06d" % (time.strftime("%Y"), number)}
    cases.append(dict(params, kind=kind, **case))
    return 200, case


def distance_metres(lat1, lng1, lat2, lng2):
    phi1, phi2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((phi2 - phi1) / 2) ** 2
         + math.cos(phi1) * math.cos(phi2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2)
    return 2 * 6371000 * math.asin(math.sqrt(a))


def place_json(place):
    lat, lng = place["lat"], place["lng"]
    corner = lambda sign: {"lat": round(lat + sign * 0.0013, 6), "lng": round(lng + sign * 0.0013, 6)}
    return {"geometry": {"location": {"lat": lat, "lng": lng},
                         "viewport": {"northeast": corner(1), "southwest": corner(-1)}},
            "name": place["name"], "place_id": place["place_id"], "reference": place["place_id"],
            "scope": "GOOGLE", "types": place["types"], "vicinity": place["vicinity"]}


def nearby(query):
    if not query.get("key", [""])[0]:
        return {"html_attributions": [], "results": [], "status": "REQUEST_DENIED",
                "error_message": "You must use an API key to authenticate each request."}
    if "pagetoken" in query:
        results = place_pages.pop(query["pagetoken"][0], None)
        if results is None:
            return {"html_attributions": [], "results": [], "status": "INVALID_REQUEST"}
    else:
        try:
            lat, lng = (float(part) for part in query["location"][0].split(","))
            radius = float(query["radius"][0])
        except (KeyError, ValueError):
            return {"html_attributions": [], "results": [], "status": "INVALID_REQUEST"}
        types = set(query.get("type", []))
        near = sorted((distance_metres(lat, lng, p["lat"], p["lng"]), i) for i, p in enumerate(PLACES))
        results = [place_json(PLACES[i]) for metres, i in near
                   if metres <= radius and (not types or types & set(PLACES[i]["types"]))]
    answer = {"html_attributions": [], "results": results[:PLACES_PAGE_SIZE],
              "status": "OK" if results else "ZERO_RESULTS"}
    if len(results) > PLACES_PAGE_SIZE:
        answer["next_page_token"] = secrets.token_urlsafe(16)
        place_pages[answer["next_page_token"]] = results[PLACES_PAGE_SIZE:]
    return answer


class Handler(BaseHTTPRequestHandler):

    def send(self, status, payload, content_type="application/json; charset=utf-8", headers=()):
        body = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def json_body(self):
        try:
            return json.loads(self.body() or b"{}")
        except ValueError:
            raise BadRequest("The body is not valid JSON")

    def authorized(self):
        header = self.headers.get("Authorization", "")
        expiry = access_tokens.get(header[len("Bearer "):]) if header.startswith("Bearer ") else None
        return expiry is not None and expiry > time.time()

    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def handle_request(self, method):
        url = urlsplit(self.path)
        path, query = unquote(url.path), parse_qs(url.query, keep_blank_values=True)
        base = "http://127.0.0.1:%d" % self.server.server_address[1]
        try:
            if method == "POST" and path == "/oauth/token":
                form = {key: values[0] for key, values in parse_qs(self.body().decode()).items()}
                return self.send(*token(form), headers=[("Cache-Control", "no-store")])
            if method == "GET" and path == "/maps/api/place/nearbysearch/json":
                return self.send(200, nearby(query))
            match = re.fullmatch(r"/photos/([\w-]+\.png)", path)
            if method == "GET" and match and (DATA / "photos" / match[1]).is_file():
                return self.send(200, (DATA / "photos" / match[1]).read_bytes(), "image/png")
            if path.startswith("/api/v2/") and not self.authorized():
                return self.send(401, {"error": "invalid_token",
                                       "error_description": "Missing or expired access token"},
                                 headers=[("WWW-Authenticate", 'Bearer error="invalid_token"')])
            answer = self.api(method, path, query, base)
            if answer:
                return self.send(*answer)
            self.send(404, {"error": "not_found", "error_description": "No such resource: " + path})
        except BadRequest as error:
            self.send(400, {"error": "invalid_request", "error_description": str(error)})

    def api(self, method, path, query, base):
        match = re.fullmatch(r"/api/v2/dictionary/static-list/([^/]+)", path)
        if method == "GET" and match and match[1] in STATIC_LISTS:
            return 200, [{"key": key, "value": value} for key, value in STATIC_LISTS[match[1]]]
        match = re.fullmatch(r"/api/v2/housing-offers/(rent|sale)/search", path)
        if method == "POST" and match:
            return search(match[1], self.json_body(), base)
        match = re.fullmatch(r"/api/v2/housing-offers/(rent|sale)/([^/]+)", path)
        if method == "GET" and match:
            offer = next((o for o in OFFERS if o["type"] == match[1] and o["id"] == match[2]), None)
            return offer and (200, offer_json(offer, base))
        if method == "GET" and path == "/api/v2/members/contact-points":
            wanted = query.get("NETWORKMEMBERERPID")
            return 200, [contact_point_json(point) for point in CONTACT_POINTS
                         if not wanted or point["id"] in wanted]
        match = re.fullmatch(r"/api/v2/cases(?:/([\w-]+))?", path)
        if method == "POST" and match:
            return create_case(match[1], self.json_body())
        return None


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("Serving on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
