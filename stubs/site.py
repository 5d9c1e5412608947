#!/usr/bin/env python3
"""Stand-in for the Dorteno site, for running the app on this machine (the real site can't be had here).

Serves only what the app calls: POST /login_check, GET /app-api/user/info, /app-api/notifications,
/app-api/fanfics/random, /soclogin/vk and /soclogin/fb, /fanfic_download/[format/]ID. Users, their
notifications and the works come from site_data.json beside this file; sessions live in memory and
are told by the PHPSESSID and remme2 cookies. Listens on 127.0.0.1 only.

    python3 stubs/site.py PORT
"""
import json
import os
import random
import secrets
import sys
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "site_data.json"), encoding="utf-8"))
USERS = {u["login"]: u for u in DATA["users"]}
WORKS = {w["id"]: w for w in DATA["works"]}
SESSIONS = {}   # PHPSESSID -> (remme2, login)
FAILED = {}     # login -> failed attempts in a row


class Site(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, body, ctype="application/json; charset=utf-8", headers=()):
        data = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, obj, code=200, headers=()):
        self.send(code, json.dumps(obj, ensure_ascii=False), headers=headers)

    def new_session(self, login):
        sid, remme = secrets.token_hex(16), secrets.token_hex(24)
        SESSIONS[sid] = (remme, login)
        return [("Set-Cookie", f"PHPSESSID={sid}; path=/; HttpOnly"),
                ("Set-Cookie", f"remme2={remme}; path=/; HttpOnly")]

    def user(self):
        cookie = SimpleCookie()
        for header in self.headers.get_all("Cookie") or []:
            cookie.load(header)
        sid, remme = cookie.get("PHPSESSID"), cookie.get("remme2")
        session = SESSIONS.get(sid.value) if sid else None
        if session and remme and session[0] == remme.value:
            return USERS[session[1]]
        return None

    def do_POST(self):
        if self.path.split("?")[0] != "/login_check":
            return self.send(404, "not found", "text/plain")
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        login, password = form.get("login", [""])[0], form.get("password", [""])[0]
        answer = {"result": False, "reason": "invalid_credentials", "delete_reason": "", "can_be_restored": False}
        user = USERS.get(login)
        if FAILED.get(login, 0) >= DATA["max_failed_logins"]:
            answer["reason"] = "too_many_attempts"
        elif user is None or user["password"] != password:
            FAILED[login] = FAILED.get(login, 0) + 1
        elif user.get("deleted"):
            answer.update(reason="deleted", delete_reason=user["deleted"]["reason"],
                          can_be_restored=user["deleted"]["can_be_restored"])
        else:
            FAILED.pop(login, None)
            answer.update(result=True, reason="")
            return self.send_json(answer, headers=self.new_session(login))
        self.send_json(answer)

    def do_GET(self):
        path = self.path.split("?")[0]
        if path.startswith("/soclogin/"):
            provider = path[len("/soclogin/"):].strip("/")
            linked = [u for u in DATA["users"] if provider in u.get("social", [])]
            if provider not in ("vk", "fb") or not linked:
                return self.send(404, "<html><body>Unknown provider</body></html>", "text/html; charset=utf-8")
            return self.send(200, "<html><body>Signed in</body></html>", "text/html; charset=utf-8",
                             self.new_session(linked[0]["login"]))
        if path.startswith("/fanfic_download/"):
            return self.download(path[len("/fanfic_download/"):].strip("/").split("/"))
        if path == "/app-api/fanfics/random":
            return self.send_json({"result": True, "data": {"id": random.choice(list(WORKS))}, "error": None})
        if path in ("/app-api/user/info", "/app-api/notifications"):
            user = self.user()
            if user is None:
                return self.send_json({"result": False, "data": None, "error": "not_authorized"}, 401)
            if path == "/app-api/notifications":
                data = user["notifications"]
            else:
                data = {k: user[k] for k in ("id", "nickname", "avatar_path", "background_path", "premium")}
            return self.send_json({"result": True, "data": data, "error": None})
        self.send(404, "not found", "text/plain")

    def download(self, parts):
        fmt = parts[0] if len(parts) > 1 else "txt"
        work = WORKS.get(int(parts[-1])) if parts[-1].isdigit() else None
        if work is None or fmt not in ("txt", "fb2"):
            return self.send(404, "not found", "text/plain")
        if fmt == "txt":
            body = f"{work['title']}\n{work['author']}\n\n{work['text']}\n"
        else:
            body = ('<?xml version="1.0" encoding="utf-8"?>\n<FictionBook><description><title-info>'
                    f"<book-title>{work['title']}</book-title><author><nickname>{work['author']}</nickname></author>"
                    f"</title-info></description><body><section><p>{work['text']}</p></section></body></FictionBook>\n")
        self.send(200, body, "application/octet-stream",
                  [("Content-Disposition", f"attachment; filename=\"work_{work['id']}.{fmt}\"")])

    def log_message(self, fmt, *args):
        sys.stderr.write("site: " + fmt % args + "\n")


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Site).serve_forever()
