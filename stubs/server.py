"""Stand-in for the app's server, which can't be had here: a small working HTTP server for the four
calls of ApiService, with the same paths and JSON as the app. The regions, ads and the latest version
come from data.json beside this file; registered users and their selected regions are kept in memory.
Run: python3 stubs/server.py [port]   (127.0.0.1, port 8080 by default)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")
users = {}  # mobile number -> user id
selected_regions = {}  # user id -> region ids


def load_data():
    with open(DATA_FILE, encoding="utf-8") as f:
        return json.load(f)


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, code=200):
        raw = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def error(self, message, code=200):
        # The app reads the message of a "status": "error" body only when the HTTP code is 2xx.
        self.answer({"status": "error", "message": message}, code)

    def do_GET(self):
        data = load_data()
        if self.path == "/regions_status":
            self.answer({"status": "success", "message": "ok", "data": data["regions"], "ads": data["ads"]})
        elif self.path == "/check_update":
            self.answer({"status": "success", "message": "ok", "data": data["latest_version"]})
        else:
            self.error("مسیر یافت نشد.", 404)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        if self.path == "/register_user":
            phone = parse_qs(body).get("phone_number", [""])[0]
            if len(phone) != 11 or not phone.startswith("09") or not phone.isdigit():
                return self.error("شماره موبایل نامعتبر است.")
            is_new_user = phone not in users
            if is_new_user:
                users[phone] = str(len(users) + 1)
            self.answer({"status": "success", "message": "ok",
                         "data": {"user_id": users[phone], "is_new_user": is_new_user}})
        elif self.path == "/set_selected_regions":
            try:
                request = json.loads(body)
                user_id, region_ids = request["user_id"], request["region_ids"]
            except (ValueError, KeyError, TypeError):
                return self.error("درخواست نامعتبر است.")
            if user_id not in users.values():
                return self.error("کاربر یافت نشد.")
            known_ids = {region["region_id"] for region in load_data()["regions"]}
            if not isinstance(region_ids, list) or not set(region_ids) <= known_ids:
                return self.error("شناسه محله نامعتبر است.")
            selected_regions[user_id] = region_ids
            self.answer({"status": "success", "message": "ok"})
        else:
            self.error("مسیر یافت نشد.", 404)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"stand-in server on http://127.0.0.1:{port}/")
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
