#!/usr/bin/env python3
"""Stand-in for the travel guide web service's mobile_service.php (not the real service).

Serves on 127.0.0.1:80, whatever host name the app asks for (stubs/hosts points the app's
service names here). Guides, users and vouchers come from stubs/data/service.json; any other
path is a file under stubs/data/. Answers are ASCII JSON, which the app reads as GB2312.
A sign-in code stays valid until logout.
"""
import json
import os
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
with open(os.path.join(DATA, "service.json"), encoding="utf-8") as f:
    SERVICE = json.load(f)
GUIDES = {g["guide_id"]: g for g in SERVICE["guides"]}
CODES = {}  # sign-in code -> uid


def guide_list():
    keys = ("guide_name", "guide_id", "guide_img", "img_basename")
    return {"list": [{"dest_name": d["dest_name"], "dest_id": d["dest_id"],
                      "guide_list": [{k: GUIDES[i][k] for k in keys} for i in d["guides"]]}
                     for d in SERVICE["destinations"]]}


def guide_detail(args):
    return GUIDES.get(int(args["id"])) if args.get("id", "").isdigit() else None


def signin(args):
    for user in SERVICE["users"]:
        if user["username"] == args.get("username") and user["password"] == args.get("password"):
            code = secrets.token_hex(8)
            CODES[code] = user["uid"]
            return {"error": 0, "uid": user["uid"], "code": code}
    return {"error": 1}


def voucher_list(args):
    uid = args.get("uid")
    if uid is None or CODES.get(args.get("code")) != uid:
        return {"error": 1, "msg": "not signed in"}
    return {"list": [{k: v for k, v in vo.items() if k != "uid"}
                     for vo in SERVICE["vouchers"] if vo["uid"] == uid]}


def logout(args):
    if args.get("uid") is None or CODES.get(args.get("code")) != args.get("uid"):
        return {"error": 1}
    del CODES[args["code"]]
    return {"error": 0}


ACTS = {"get_guide_list": lambda args: guide_list(), "get_guide_detail": guide_detail,
        "signin": signin, "get_voucher_list": voucher_list, "logout": logout}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self, form=""):
        url = urlsplit(self.path)
        args = {k: v[0] for k, v in parse_qs(url.query + "&" + form).items()}
        if url.path.endswith("/mobile_service.php") and args.get("act") in ACTS:
            answer = ACTS[args["act"]](args)
            if answer is None:
                return self.send_error(404)
            return self.reply(json.dumps(answer).encode("ascii"), "text/html; charset=gb2312")
        path = os.path.realpath(os.path.join(DATA, url.path.lstrip("/")))
        if not path.startswith(DATA + os.sep) or not os.path.isfile(path):
            return self.send_error(404)
        with open(path, "rb") as f:
            self.reply(f.read(), "application/octet-stream")

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.do_GET(self.rfile.read(length).decode("utf-8"))

    def reply(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 80), Handler).serve_forever()
