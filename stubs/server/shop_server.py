#!/usr/bin/env python3
"""Stand-in for the shop's backend server (which is not part of this project), for tests and the
start command. Python 3 standard library (routes_fdb.py also uses Debian's python3-qrcode).

    python3 stubs/server/shop_server.py [--port 18080] [--seed stubs/server/seed.json]

Listens on 127.0.0.1 only and prints "listening on 127.0.0.1:PORT" once ready. All state lives in
memory, loaded from the seed file at start (nothing is written back). Every answer is built from
that state and the request's parameters, read from the query string and from a form or multipart
body alike; GET and POST are answered the same way on every path. Paths are case-sensitive.

Session: a successful login sets the cookie FACAI_SESSION=<random token>; Path=/ and the server
maps the token to the user. Requests are identified by that cookie only (the app's
CommonParamsBuilder also sends uid, but says the session travels in the cookie).
Error codes as the app reads them: 0 ok, 100 shows msg, 1403 "login expired" (sends the app to
the login screen), 404 unknown path.

Routes served (path -> response bean of the app):
  api/customer/login                    Account, Password(md5 hex) -> DataResp<UserModel>, sets cookie
  api/customer/loginStatus              -> DataResp<UserModel>; not logged in: error 0, data null
  api/customer/logout                   -> CommonResp, ends the session
  api/customer/getCustomerMsgCnt        -> MsgCountResp {count, sys_msg_count} (unread)
  api/customer/sign_in                  UserClick -> DataResp<SignInfo>; a click signs once a day;
                                        Point: points available, SignTotalPoint: earned by signing
  Api/Customer/isStartgrowth.html       -> {status, url} (MeFragment.GrowthResp)
  api/activity/get_activity_popup_list  -> HomeAdResp
  api/activity/get_activity_tip         -> ActivityTipResp
  api/join/imgbanner2                   level -> HomeData
  api/index/index_package               -> DataResp<ArrayList<HomePack>>
  api/index/index_goods_recommend       -> HomeGoodsResp
  api/index/index_second_kill           -> DataResp<HomeSeckill>
  api/config/share                      -> ShareData
  api/goods/goods_category_list         -> FindGoodResp (category tree)
  api/goods/goods_list                  CategorySysNo, Keyword, ActivityType, couponid, StyleId,
                                        PriceRange, PriceSort, SaleSort, Page, Size -> GoodListResp
  api/goods/goods_details               SysNo, ActivityType -> DetailGoodResp
  api/goods/get_recommend_goods_list    -> RecommendGoodResp
  api/order/get_shopping_cart_count     -> ShopcarNumResp {badge}
  api/order/get_shopping_cart           -> CartResp
  api/order/add_shopping_cart           Cars=[{SpuId,SkuId,Qty,PackageId,B2fNo}] -> CommonResp
  api/order/update_shopping_cart        qty + sysNo (cart line) or packageId -> CommonResp
  api/order/del_shopping_cart           sysNo=[cart line ids] -> CommonResp
  api/order/no_order                    -> NoOrder {number: [user SysNo, ...]}
  api/order/order_list                  SearchType, Page, Size -> OrderListResp
  api/upload/image                      file (multipart) -> CommonResp {name}; kept by its file name
  img/<name>.png                        an uploaded picture's bytes, else a small solid-colour PNG
  http://<IMAGE_HOSTS>/.../<name>       as img/<name>.png: the app's JVM has this server as its
                                        HTTP proxy, so it asks here for the shop's image hosts
  api/bi/report                         buys, views (JSON arrays of BiClient's records) ->
                                        CommonResp; the records are kept
  page/<name>.html                      a web page the app opens: one of the app's own (APP_PAGES) or
                                        one the server has linked (Request.page); others 404. The
                                        message center lists the user's messages.

To add a route: write a function taking a Request and returning a dict (sent as JSON) or a
Response, and decorate it with @route("path", ...). The routes of each area of the shop beyond
these live in routes_<area>.py beside this file (each loaded at start, after the seed; one with a
load(state) function gets it called then, to read its own seed_<area>.json).
"""

import argparse
import copy
import glob
import hashlib
import html
import importlib
import json
import mimetypes
import os
import re
import secrets
import struct
import sys
import threading
import time
import zlib
from email.parser import BytesParser
from email.policy import HTTP
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, quote, unquote, urlsplit

SESSION_COOKIE = "FACAI_SESSION"
DEFAULT_PAGE_SIZE = 20

# ----------------------------------------------------------------------------------------------
# Routing
# ----------------------------------------------------------------------------------------------

ROUTES = {}


def route(*paths):
    def deco(fn):
        for p in paths:
            ROUTES[p] = fn
        return fn
    return deco


class Response:
    def __init__(self, body, content_type="application/json; charset=utf-8", status=200,
                 headers=None):
        self.body = body if isinstance(body, bytes) else body.encode("utf-8")
        self.content_type = content_type
        self.status = status
        self.headers = headers or []


class Request:
    """One request: its path, merged parameters, session token and the user of that session."""

    def __init__(self, handler, path, params, files):
        self.handler = handler
        self.path = path
        self.params = params
        self.files = files
        self.set_cookies = []
        cookies = SimpleCookie()
        try:
            cookies.load(handler.headers.get("Cookie", ""))
        except Exception:
            pass
        self.token = cookies[SESSION_COOKIE].value if SESSION_COOKIE in cookies else None
        self.user = STATE.session_user(self.token)
        host = handler.headers.get("Host") or "127.0.0.1:%d" % handler.server.server_port
        self.base = "http://" + host

    # parameter helpers
    def str(self, name, default=""):
        v = self.params.get(name)
        return default if v is None else v

    def int(self, name, default=0):
        v = self.params.get(name)
        if v is None or v.strip() == "":
            return default
        try:
            return int(float(v))
        except ValueError:
            return default

    def bool(self, name, default=False):
        v = self.params.get(name)
        if v is None:
            return default
        return v.strip().lower() in ("1", "true", "yes", "on")

    # url helpers
    def img(self, name):
        if not name:
            return ""
        if name.startswith("http://") or name.startswith("https://"):
            return name
        return "%s/img/%s.png" % (self.base, quote(name))

    def page(self, name):
        if not name:
            return ""
        STATE.pages.add(name)
        return "%s/page/%s.html" % (self.base, quote(name))


def ok(**fields):
    d = {"error": 0, "msg": ""}
    d.update(fields)
    return d


def fail(msg, code=100, **fields):
    d = {"error": code, "msg": msg}
    d.update(fields)
    return d


def need_login():
    return fail("登录超时，请重新登录", 1403)


# ----------------------------------------------------------------------------------------------
# State
# ----------------------------------------------------------------------------------------------

def md5_hex(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def day_str(t=None):
    return time.strftime("%Y-%m-%d", time.localtime(time.time() if t is None else t))


# The web pages the app links by name (core.ApiUrls.AgreementUrls).
APP_PAGES = ["wallet_help", "wallet_desc", "message_center", "reg_agreement", "privacy",
             "user_agreement", "return_agreement", "return_terms", "open_desc", "service",
             "service_agreement", "p2p_introduce", "auth_agreement", "esign_register",
             "esign_privacy", "remittance", "goods", "headline"]


class State:
    def __init__(self):
        self.lock = threading.RLock()
        self.sessions = {}
        self.pages = set(APP_PAGES)  # and each page the server links (Request.page)

    def load(self, seed):
        now = time.time()
        self.seed = seed
        self.config = seed.get("config", {})
        self.users = {}
        for u in seed.get("users", []):
            u = copy.deepcopy(u)
            u["signs"] = set(day_str(now - 86400 * d) for d in u.pop("signed_days_ago", []))
            self.users[u["SysNo"]] = u
        self.categories = {c["SysNo"]: dict(c) for c in seed.get("categories", [])}
        self.goods = {}
        self.skus = {}  # SkuId -> (good, sku)
        for g in seed.get("goods", []):
            g = copy.deepcopy(g)
            self.goods[g["SysNo"]] = g
            for s in g["skus"]:
                self.skus[s["SkuId"]] = (g, s)
        self.packages = {p["package_id"]: copy.deepcopy(p) for p in seed.get("packages", [])}
        self.popups = copy.deepcopy(seed.get("popups", []))
        self.home = copy.deepcopy(seed.get("home", {}))
        self.messages = copy.deepcopy(seed.get("messages", []))
        self.bi_buys, self.bi_views = [], []  # BiClient's reported records
        self.orders = []
        for o in seed.get("orders", []):
            o = copy.deepcopy(o)
            o["created"] = int(now - 86400 * o.pop("days_ago", 0))
            self.orders.append(o)
        self.next_cart_id = 1
        self.carts = {}  # user SysNo -> list of cart lines
        for c in seed.get("carts", []):
            self.cart_of(c["user"]).append(self.new_line(c["SpuId"], c["SkuId"], c["Qty"],
                                                         c.get("PackageId", 0), c.get("B2fNo", 0)))
        self.collections = {}
        for c in seed.get("collections", []):
            self.collections.setdefault(c["user"], set()).add(c["GoodsId"])

    # sessions
    def session_user(self, token):
        if not token:
            return None
        with self.lock:
            uid = self.sessions.get(token)
            return self.users.get(uid) if uid is not None else None

    def new_session(self, user):
        token = secrets.token_hex(16)
        with self.lock:
            self.sessions[token] = user["SysNo"]
        return token

    def end_session(self, token):
        with self.lock:
            self.sessions.pop(token, None)

    # carts
    def cart_of(self, uid):
        return self.carts.setdefault(uid, [])

    def new_line(self, spu, sku, qty, package_id, b2f):
        line = {"SysId": self.next_cart_id, "SpuId": str(spu), "SkuId": str(sku), "Qty": int(qty),
                "PackageId": int(package_id or 0), "B2fNo": int(b2f or 0)}
        self.next_cart_id += 1
        return line

    def is_collected(self, user, goods_id):
        return bool(user) and goods_id in self.collections.get(user["SysNo"], set())

    # categories
    def children(self, pid):
        return [c for c in self.categories.values() if c.get("pid", 0) == pid]

    def descendants(self, cid):
        out = {cid}
        stack = [cid]
        while stack:
            for c in self.children(stack.pop()):
                if c["SysNo"] not in out:
                    out.add(c["SysNo"])
                    stack.append(c["SysNo"])
        return out


STATE = State()


# ----------------------------------------------------------------------------------------------
# Users
# ----------------------------------------------------------------------------------------------

USER_FIELDS = ["SysNo", "HeadPicture", "UserName", "UserLevel", "Gender", "BirthDay", "mobile",
               "IsAudit", "CusMgPic", "CusMgName", "CusMgPhoneNo", "AfterSale", "ShareCode",
               "IsDiscount", "IsOrder", "svipTime", "isBindingWx", "fan", "kang", "showWallet"]


def user_model(req, u):
    m = {k: u.get(k) for k in USER_FIELDS if k in u}
    if m.get("CusMgPic"):
        m["CusMgPic"] = req.img(m["CusMgPic"])
    return m


@route("api/customer/login")
def login(req):
    account = req.str("Account").strip()
    password = req.str("Password").strip().lower()
    if not account:
        return fail("请输入手机号")
    if not password:
        return fail("请输入密码")
    user = None
    for u in STATE.users.values():
        if account in (u.get("mobile"), u.get("account")):
            user = u
            break
    if user is None or user.get("password_md5", "").lower() != password:
        return fail("账号或密码错误，请重新输入")
    return start_session(req, user)


def start_session(req, user):
    """Logs the user in on a new session (ending the request's own) unless the account is
    disabled; answers the user as login does."""
    if user.get("disabled"):
        return fail("该账号已停用，请联系客服" + (user.get("CusMgPhoneNo") or ""))
    if req.token:
        STATE.end_session(req.token)
    token = STATE.new_session(user)
    req.set_cookies.append("%s=%s; Path=/; HttpOnly" % (SESSION_COOKIE, token))
    req.user = user
    return ok(data=user_model(req, user), version=0)


@route("api/customer/loginStatus")
def login_status(req):
    # MainActivity/MeFragment save data whenever error is 0; a null user is "not logged in".
    if req.user is None:
        return ok(data=None, version=0)
    return ok(data=user_model(req, req.user), version=0)


@route("api/customer/logout")
def logout(req):
    if req.token:
        STATE.end_session(req.token)
    req.set_cookies.append("%s=; Path=/; Max-Age=0" % SESSION_COOKIE)
    return ok()


@route("api/customer/getCustomerMsgCnt")
def msg_count(req):
    if req.user is None:
        return ok(count=0, sys_msg_count=0)
    with STATE.lock:
        unread = [m for m in STATE.messages
                  if m.get("user") == req.user["SysNo"] and not m.get("read")]
    return ok(count=len(unread), sys_msg_count=len([m for m in unread if m.get("type") == "sys"]))


def sign_streak(user):
    """Consecutive signed days ending today (or yesterday when today is not signed yet)."""
    day = time.time()
    if day_str(day) not in user["signs"]:
        day -= 86400
    n = 0
    while day_str(day) in user["signs"]:
        n += 1
        day -= 86400
    return n


@route("api/customer/sign_in")
def sign_in(req):
    user = req.user
    if user is None:
        return need_login()
    cfg = STATE.config.get("sign", {})
    point = int(cfg.get("point", 5))
    today = day_str()
    with STATE.lock:
        if req.bool("UserClick") and today not in user["signs"]:
            user["signs"].add(today)
            user["points"] = user.get("points", 0) + point
        data = {
            "SingDays": sign_streak(user),
            "IsSign": today in user["signs"],
            "CouponNb": int(user.get("coupons", 0)),
            "Point": int(user.get("points", 0)),
            "SignRule": list(cfg.get("rules", [])),
            "PointInfo": "%d均币" % point,
            "SignTotalPoint": point * len(user["signs"]),
        }
    return ok(data=data, version=0)


@route("Api/Customer/isStartgrowth.html")
def growth(req):
    cfg = STATE.config.get("growth", {})
    opened = bool(cfg.get("open")) and req.user is not None
    return ok(status=1 if opened else 0, url=req.page(cfg.get("page", "growth")) if opened else "")


# ----------------------------------------------------------------------------------------------
# Activities / home
# ----------------------------------------------------------------------------------------------

@route("api/activity/get_activity_popup_list")
def popup_list(req):
    items = []
    for p in STATE.popups:
        it = dict(p)
        it["imgUrl"] = req.img(p.get("imgUrl"))
        if it.get("url") and not it["url"].startswith("http"):
            it["url"] = req.page(it["url"])
        items.append(it)
    return ok(items=items)


@route("api/activity/get_activity_tip")
def activity_tip(req):
    tip = dict(STATE.config.get("activity_tip", {}))
    for k in list(tip):
        if k.endswith("_img"):
            tip[k] = req.img(tip[k])
    return ok(item=tip)


def home_pic(req, it):
    pic = {"optiontype": int(it.get("optiontype", 0)), "link_name": it.get("link_name", ""),
           "data": str(it.get("data", "")), "link_image": req.img(it.get("image")),
           "link_url": req.page(it["page"]) if it.get("page") else it.get("link_url", "")}
    if pic["optiontype"] == 1 and pic["data"].isdigit():
        g = STATE.goods.get(int(pic["data"]))
        if g:
            pic["price"] = "%.2f" % min(s["Price"] for s in g["skus"])
            pic["categoryname"] = category_name(g)
    elif pic["optiontype"] == 2 and pic["data"].isdigit():
        c = STATE.categories.get(int(pic["data"]))
        if c:
            pic["categoryname"] = c["Name"]
    return pic


@route("api/join/imgbanner2")
def home_data(req):
    level = req.int("level", 0)
    out = {"error": 0, "msg": "",
           "toutiao": [{"post_title": t["post_title"], "url": req.page(t.get("page", "headline"))}
                       for t in STATE.home.get("toutiao", [])]}
    for key, mod in STATE.home.get("modules", {}).items():
        items = [home_pic(req, it) for it in mod.get("item", [])
                 if level >= int(it.get("min_level", 0))]
        out[key] = {"name": mod.get("name", ""), "ishidden": str(mod.get("ishidden", "1")),
                    "description": mod.get("description", ""), "item": items}
    return out


def package_info(req, p):
    """A package with its SKUs priced from the goods; None when a SKU no longer exists."""
    skus = []
    for ps in p["skus"]:
        gs = STATE.skus.get(ps["SkuId"])
        if not gs:
            return None
        g, s = gs
        skus.append({"packageStock": s["Stock"] // max(1, int(ps["number"])),
                     "goods_name": g["Name"], "sku_id": s["SkuId"], "img": req.img(g["images"][0]),
                     "goods_id": str(g["SysNo"]), "p_price": float(ps["p_price"]),
                     "size": s["SizeName"], "sale_price": float(s["Price"]),
                     "package_number": int(ps["number"])})
    price = round(sum(s["p_price"] * s["package_number"] for s in skus), 2)
    original = round(sum(s["sale_price"] * s["package_number"] for s in skus), 2)
    ok_status = all(STATE.goods[int(s["goods_id"])].get("IsOnSale", 1) == 1 for s in skus)
    return {"package_id": p["package_id"], "package_name": p["package_name"],
            "img": req.img(p.get("img")), "skus": skus, "price": price, "original": original,
            "discount": round(original - price, 2), "ok": ok_status,
            "stock": min([s["packageStock"] for s in skus] or [0])}


@route("api/index/index_package")
def index_package(req):
    data = []
    for p in STATE.packages.values():
        info = package_info(req, p)
        if not info or not info["ok"]:
            continue
        data.append({"package_id": info["package_id"], "package_name": info["package_name"],
                     "goods_id": ",".join(sorted(set(s["goods_id"] for s in info["skus"]))),
                     "package_price": info["price"],
                     "package_discount_amount": info["discount"], "img": info["img"],
                     "package_original_price": "%.2f" % info["original"]})
    return ok(data=data, version=0)


def on_sale_goods():
    return [g for g in STATE.goods.values() if g.get("IsOnSale", 1) == 1]


def min_price(g, key="Price"):
    vals = [s.get(key) for s in g["skus"] if s.get(key)]
    return float(min(vals)) if vals else 0.0


def category_name(g):
    c = STATE.categories.get(g.get("CategorySysNo"))
    return c["Name"] if c else ""


def home_goods_item(req, g):
    return {"CategoryId": str(g.get("CategorySysNo", "")), "CategoryName": category_name(g),
            "GoodsId": str(g["SysNo"]), "ImgUrl": req.img(g["images"][0]),
            "LsPrice": min_price(g, "LsPrice"), "Name": g["Name"], "Price": min_price(g)}


@route("api/index/index_goods_recommend")
def index_goods_recommend(req):
    out = {"error": 0, "msg": ""}
    goods = sorted(on_sale_goods(), key=lambda g: -g.get("SaleNum", 0))
    for key, blk in STATE.config.get("home_blocks", {}).items():
        items = [home_goods_item(req, g) for g in goods if blk.get("tag") in g.get("tags", [])]
        out[key] = {"title": blk.get("title", ""), "desc": blk.get("desc", ""), "items": items}
    return out


def seckill_window(now=None):
    """(running, seconds_left, start_epoch, end_epoch) of today's (or the next) seckill session."""
    cfg = STATE.config.get("seckill", {})
    now = time.time() if now is None else now
    lt = time.localtime(now)
    midnight = time.mktime((lt.tm_year, lt.tm_mon, lt.tm_mday, 0, 0, 0, 0, 0, -1))

    def at(hhmm):
        h, m = hhmm.split(":")
        return midnight + int(h) * 3600 + int(m) * 60

    start, end = at(cfg.get("daily_start", "10:00")), at(cfg.get("daily_end", "22:00"))
    if start <= now < end:
        return True, int(end - now), int(start), int(end)
    if now >= end:
        start += 86400
        end += 86400
    return False, int(start - now), int(start), int(end)


def seckill_items():
    return STATE.config.get("seckill", {}).get("items", [])


def seckill_of_sku(sku_id):
    for it in seckill_items():
        if it["SkuId"] == sku_id:
            return it
    return None


def running_seckill(sku_id):
    """The seckill item of a SKU while its session runs: the cart then sells the SKU at the
    seckill price, counts it as sold and keeps the per-person limit."""
    return seckill_of_sku(sku_id) if seckill_window()[0] else None


@route("api/index/index_second_kill")
def index_second_kill(req):
    running, left, _, _ = seckill_window()
    items = []
    for it in seckill_items():
        gs = STATE.skus.get(it["SkuId"])
        if not gs or gs[0].get("IsOnSale", 1) != 1:
            continue
        g, s = gs
        items.append({"SkuSysNo": int(s["SkuId"]), "SecKillPrice": float(it["price"]),
                      "ImgUrl": req.img(g["images"][0]), "ProductSysNo": g["SysNo"],
                      "SeckillSysNo": it["SeckillSysNo"]})
    data = {"second_kill_type": 1 if running else 0,
            "index_second_kill_word": STATE.config.get("seckill", {}).get("word", ""),
            "items": items, "second_kill_time_left": left}
    return ok(data=data, version=0)


@route("api/config/share")
def share_config(req):
    cfg = STATE.config.get("share", {})
    code = req.user.get("ShareCode", "") if req.user else ""
    link = req.page(cfg.get("link", "share"))
    if code:
        link += "?code=" + quote(code)
    return {"link": link, "img": req.img(cfg.get("img")), "title": cfg.get("title", ""),
            "des": cfg.get("des", ""), "url": cfg.get("url", "")}


# ----------------------------------------------------------------------------------------------
# Goods
# ----------------------------------------------------------------------------------------------

def category_node(req, c):
    kids = sorted(STATE.children(c["SysNo"]), key=lambda x: x["SysNo"])
    return {"SysNo": c["SysNo"], "Name": c["Name"], "ImagUrl": req.img(c.get("ImagUrl")),
            "icon": req.img(c.get("icon")), "active_icon": req.img(c.get("active_icon")),
            "pid": c.get("pid", 0), "ItemsNode": [category_node(req, k) for k in kids]}


@route("api/goods/goods_category_list")
def goods_category_list(req):
    tops = [c for c in STATE.categories.values() if c.get("pid", 0) == 0]
    return ok(items=[category_node(req, c) for c in tops])


def good_item(req, g, activity_type=0):
    running, _, start, end = seckill_window()
    sk = None
    for s in g["skus"]:
        sk = sk or seckill_of_sku(s["SkuId"])
    svip = min_price(g, "svip_price")
    item = {
        "SysNo": g["SysNo"], "Name": g["Name"], "ImgUrl": req.img(g["images"][0]),
        "Inventory": sum(s["Stock"] for s in g["skus"]), "SaleNum": g.get("SaleNum", 0),
        "Price": min_price(g), "LsPrice": min_price(g, "LsPrice"),
        "IsCollection": 1 if STATE.is_collected(req.user, g["SysNo"]) else 0,
        "IsCoupon": int(g.get("IsCoupon", 0)), "IsOnSale": int(g.get("IsOnSale", 1)),
        "ProductCode": g.get("ProductCode", ""), "IsAtc": 0, "TagImg": req.img(g.get("TagImg")),
        "UnitName": g.get("UnitName", "件"), "OrgPrice": "%.2f" % min_price(g, "LsPrice"),
        "isSeckill": False, "ShowSaleNum": bool(g.get("ShowSaleNum")),
        "CategoryName": category_name(g), "old_price": 0.0, "hd_price": 0.0,
        "svip_price": svip, "is_hd": 0, "secKillStatus": 0, "secKillPrice": "", "secKillSysNo": 0,
        "ActivityType": activity_type or (g.get("activities") or [0])[0],
    }
    if g.get("hd_price"):
        item.update(is_hd=1, hd_price=float(g["hd_price"]), old_price=min_price(g))
    if sk:
        item.update(isSeckill=True, secKillStatus=1 if running else 0,
                    secKillPrice="%.2f" % sk["price"], secKillSysNo=sk["SeckillSysNo"],
                    StartTime=str(start), EndTime=str(end))
    return item


def parse_range(text):
    try:
        lo, hi = text.split(",", 1)
        return float(lo), float(hi)
    except ValueError:
        return None


@route("api/goods/goods_list")
def goods_list(req):
    goods = on_sale_goods()
    cate = req.int("CategorySysNo")
    keyword = req.str("Keyword").strip()
    activity = req.int("ActivityType")
    coupon = req.int("couponid")
    styles = [int(x) for x in re.findall(r"\d+", req.str("StyleId"))]
    prange = parse_range(req.str("PriceRange"))
    if cate > 0:
        cats = STATE.descendants(cate)
        goods = [g for g in goods if g.get("CategorySysNo") in cats]
    if keyword:
        words = keyword.lower().split()
        goods = [g for g in goods
                 if all(w in (g["Name"] + category_name(g) + g.get("ProductCode", "")).lower()
                        for w in words)]
    if activity > 0:
        goods = [g for g in goods if activity in g.get("activities", [])]
    if coupon > 0:
        goods = [g for g in goods if g.get("IsCoupon") == 1]
    if styles:
        goods = [g for g in goods if set(styles) & set(g.get("styles", []))]
    if prange:
        goods = [g for g in goods if prange[0] <= min_price(g) <= prange[1]]
    price_sort = req.int("PriceSort", -1) if "PriceSort" in req.params else -1
    sale_sort = req.int("SaleSort", -1) if "SaleSort" in req.params else -1
    if price_sort in (0, 1):
        goods.sort(key=lambda g: (min_price(g), g["SysNo"]), reverse=price_sort == 1)
    elif sale_sort in (0, 1):
        goods.sort(key=lambda g: (g.get("SaleNum", 0), g["SysNo"]), reverse=sale_sort == 1)
    else:
        goods.sort(key=lambda g: -g["SysNo"])  # newest first
    page = max(1, req.int("Page", 1))
    size = max(1, req.int("Size", DEFAULT_PAGE_SIZE))
    items = [good_item(req, g, activity) for g in goods[(page - 1) * size: page * size]]
    son = []
    if cate > 0:
        son = [{"cate_name": c["Name"], "cate_id": c["SysNo"]}
               for c in sorted(STATE.children(cate), key=lambda c: c["SysNo"])]
    act = STATE.config.get("activities", {}).get(str(activity), {}) if activity > 0 else {}
    return ok(items=items, sonCate=son, totalnum=len(goods), top_img=req.img(act.get("top_img")),
              down_img=req.img(act.get("down_img")), img=[req.img(i) for i in act.get("img", [])])


@route("api/goods/goods_details")
def goods_details(req):
    g = STATE.goods.get(req.int("SysNo"))
    if g is None or g.get("IsOnSale", 1) != 1:
        return fail("商品不存在或已下架")
    activity = req.int("ActivityType")
    running, left, _, _ = seckill_window()
    collected = 1 if STATE.is_collected(req.user, g["SysNo"]) else 0
    skus = []
    seckill_any = False
    for s in g["skus"]:
        sk = seckill_of_sku(s["SkuId"]) if activity == 1 else None
        d = {"SkuId": s["SkuId"], "Price": float(s["Price"]), "SizeName": s["SizeName"],
             "SecKillPrice": 0.0, "Stock": s["Stock"], "ReplenishmentQuantity": 0,
             "SeckillLimitBuyCount": 0, "Name": g["Name"], "LsPrice": float(s["LsPrice"]),
             "CategoryName": category_name(g), "SeckillNum": 0, "IsCollection": collected,
             "SpuId": str(g["SysNo"]), "IsHd": 1 if g.get("hd_price") else 0, "IsSecKill": 0,
             "ExpectedArrivalTime": s.get("ExpectedArrivalTime", "0") if s["Stock"] == 0 else "0",
             "BeiShu": int(s.get("BeiShu", 1)), "BeiShuInfo": s.get("BeiShuInfo", ""),
             "BigBoxSpec": 0, "SmallBoxSpec": 0, "PackageSpec": 0, "SaleNum": g.get("SaleNum", 0),
             "ResidualNum": s["Stock"], "PriceStep": s.get("PriceStep", []), "storePrice": 0.0,
             "buy_min": int(s.get("buy_min", 1)), "svip_price": float(s.get("svip_price", 0)),
             "shopPrice": float(s["Price"])}
        if sk:
            seckill_any = True
            residual = max(0, sk["num"] - sk["sold"])
            d.update(SecKillPrice=float(sk["price"]), SeckillNum=sk["num"],
                     SeckillLimitBuyCount=sk["limit"], ResidualNum=residual,
                     IsSecKill=1 if running else 0,
                     SeckillState={"State": 1 if running else 0, "Date": left,
                                   "StateMsg": ("距结束%d分钟" if running else "%d分钟后开始")
                                   % (left // 60)})
        skus.append(d)
    prices = [s["Price"] for s in g["skus"]]
    ls = [s["LsPrice"] for s in g["skus"]]
    svips = [s["svip_price"] for s in g["skus"] if s.get("svip_price")]
    hd = float(g.get("hd_price", 0))
    detail_imgs = "".join('<img src="%s" style="width:100%%"/>' % req.img(i) for i in g["images"])
    return ok(
        Name=g["Name"], TagImg=req.img(g.get("TagImg")), CategoryName=category_name(g),
        IsCollection=collected, CategoryId=g.get("CategorySysNo", 0), SaleNum=g.get("SaleNum", 0),
        UnitName=g.get("UnitName", "件"), SpuId=g["SysNo"], is_hd=1 if hd else 0,
        hd_price_name="活动价" if hd else "", old_price_name="原价" if hd else "",
        min_hd_price=hd, max_hd_price=hd,
        min_svip_price=float(min(svips)) if svips else 0.0,
        max_svip_price=float(max(svips)) if svips else 0.0,
        video="", min_ls_price=float(min(ls)), max_ls_price=float(max(ls)),
        ImageDetails="<html><body style='margin:0'>%s</body></html>" % detail_imgs,
        ImgUrl=[req.img(i) for i in g["images"]], SkuList=skus,
        Price=float(min(prices)), MaxPrice=float(max(prices)),
        PropertieList=[{"Key": k, "Value": v} for k, v in g.get("props", [])],
        down_level=0, return_rate="", count_down=left if seckill_any and running else 0,
        count_down_name="距结束" if seckill_any and running else "", hasShop=0,
        ShowSaleNum=bool(g.get("ShowSaleNum")),
        min_old_price=float(min(prices)) if hd else 0.0,
        max_old_price=float(max(prices)) if hd else 0.0)


@route("api/goods/get_recommend_goods_list")
def recommend_goods(req):
    goods = [g for g in on_sale_goods() if "recommend" in g.get("tags", [])]
    goods.sort(key=lambda g: -g.get("SaleNum", 0))
    items = [{"SysNo": g["SysNo"], "Name": g["Name"], "Price": min_price(g),
              "LsPrice": min_price(g, "LsPrice"), "ImgUrl": req.img(g["images"][0]),
              "IsCollection": 1 if STATE.is_collected(req.user, g["SysNo"]) else 0,
              "Inventory": sum(s["Stock"] for s in g["skus"]), "IsCoupon": int(g.get("IsCoupon", 0))}
             for g in goods]
    return ok(Items=items)


# ----------------------------------------------------------------------------------------------
# Cart
# ----------------------------------------------------------------------------------------------

def cart_badge(uid):
    lines = STATE.cart_of(uid)
    plain = [l for l in lines if not l["PackageId"]]
    packs = set(l["PackageId"] for l in lines if l["PackageId"])
    return len(plain) + len(packs)


@route("api/order/get_shopping_cart_count")
def cart_count(req):
    if req.user is None:
        return ok(badge=0)
    with STATE.lock:
        return ok(badge=cart_badge(req.user["SysNo"]))


def cart_item(req, line):
    g, s = STATE.skus[line["SkuId"]]
    on_sale = g.get("IsOnSale", 1) == 1
    item = {
        "CateId": g.get("CategorySysNo", 0), "SpuId": str(g["SysNo"]), "SkuId": s["SkuId"],
        "SkuSysNo": int(s["SkuId"]) if s["SkuId"].isdigit() else 0, "Name": g["Name"],
        "SizeName": s["SizeName"], "ImgUrl": req.img(g["images"][0]), "Qty": line["Qty"],
        "Status": 2 if on_sale else 3, "SkuStatus": 1 if on_sale else 0, "isChecked": True,
        "Price": float(s["Price"]), "Stock": s["Stock"], "LsPrice": float(s["LsPrice"]),
        "BeiShuInfo": s.get("BeiShuInfo", ""), "CutPrice": 0.0,
        "Tishi": "" if s["Stock"] >= line["Qty"] else "库存不足", "Type": 1,
        "PackageId": 0, "PackageName": "", "UnitName": g.get("UnitName", "件"),
        "PackageStatus": 0, "PackagePrice": 0.0, "PackageSkuOriginalPrice": 0.0,
        "PackageQuantity": 0, "PackageDiscount": 0.0, "PackageSkuQuantity": 0,
        "SysId": line["SysId"], "B2fNo": line["B2fNo"], "BeiShu": int(s.get("BeiShu", 1)),
        "DepositAmount": 0.0, "MinOrderQty": int(s.get("buy_min", 1)),
        "buy_min": int(s.get("buy_min", 1)), "PriceStep": s.get("PriceStep", []),
    }
    if line["PackageId"]:
        p = STATE.packages.get(line["PackageId"])
        info = package_info(req, p) if p else None
        ps = next((x for x in (info or {}).get("skus", []) if x["sku_id"] == s["SkuId"]), None)
        per = ps["package_number"] if ps else 1
        item.update(Type=3, PackageId=line["PackageId"],
                    PackageName=info["package_name"] if info else "",
                    PackageStatus=1 if info and info["ok"] else 0,
                    PackagePrice=info["price"] if info else 0.0,
                    PackageSkuOriginalPrice=float(s["Price"]),
                    PackageQuantity=line["Qty"], PackageSkuQuantity=per,
                    PackageDiscount=info["discount"] if info else 0.0,
                    Qty=line["Qty"] * per, Price=ps["p_price"] if ps else float(s["Price"]),
                    BeiShu=1, buy_min=1, MinOrderQty=1, PriceStep=[],
                    Tishi="" if s["Stock"] >= line["Qty"] * per else "库存不足")
    sk = running_seckill(s["SkuId"]) if not line["PackageId"] and not line["B2fNo"] else None
    if sk:
        item.update(Price=float(sk["price"]), PriceStep=[],
                    Stock=min(s["Stock"], int(sk["limit"]), line["Qty"] + sk["num"] - sk["sold"]))
    return item


@route("api/order/get_shopping_cart")
def get_cart(req):
    if req.user is None:
        return need_login()
    cfg = STATE.config.get("cart", {})
    with STATE.lock:
        lines = [l for l in STATE.cart_of(req.user["SysNo"]) if l["SkuId"] in STATE.skus]
        datas = [cart_item(req, l) for l in lines]
    steps = cfg.get("step_coupons", [])
    return ok(Datas=datas, hasCoupons=int(req.user.get("coupons", 0)) > 0,
              B2fNum=int(cfg.get("b2f_num", 1)), ConTips=cfg.get("con_tips", ""),
              stepCoupons=sorted(steps, key=lambda c: c["if_amount"]),
              IsStopOrder=bool(cfg.get("stop_order")), IsStopOrderMsg=cfg.get("stop_order_msg", ""),
              FreeConQty=int(cfg.get("free_con_qty", 0)),
              FreeConMoney=float(cfg.get("free_con_money", 0)))


def stock_msg(g, s):
    if s["Stock"] <= 0:
        return "%s（%s）已售罄" % (g["Name"], s["SizeName"])
    return "%s（%s）库存不足，仅剩%d%s" % (g["Name"], s["SizeName"], s["Stock"], g.get("UnitName", "件"))


def seckill_take(sk, total, qty, g, dry=False):
    """Counts qty more of a seckill item as sold (less when negative), a line's total kept within
    the per-person limit and the items left; the refusal, or None."""
    if sk is None:
        return None
    if total > int(sk["limit"]):
        return fail("秒杀商品每人限购%d%s" % (int(sk["limit"]), g.get("UnitName", "件")))
    if qty > sk["num"] - sk["sold"]:
        return fail("秒杀商品已抢光" if sk["sold"] >= sk["num"] else
                    "秒杀商品仅剩%d%s" % (sk["num"] - sk["sold"], g.get("UnitName", "件")))
    if not dry:
        sk["sold"] = max(0, sk["sold"] + qty)
    return None


@route("api/order/add_shopping_cart")
def add_cart(req):
    if req.user is None:
        return need_login()
    try:
        cars = json.loads(req.str("Cars") or "[]")
    except ValueError:
        return fail("参数错误")
    if not isinstance(cars, list) or not cars:
        return fail("请选择商品")
    merged = {}  # the same line twice in one request counts once, quantities added
    for c in cars:
        if not isinstance(c, dict):
            return fail("参数错误")
        key = (int(c.get("PackageId") or 0), str(c.get("SkuId") or ""), int(c.get("B2fNo") or 0))
        if key in merged:
            merged[key]["Qty"] = int(merged[key].get("Qty") or 0) + int(c.get("Qty") or 0)
        else:
            merged[key] = dict(c)
    cars = list(merged.values())
    with STATE.lock:
        cart = STATE.cart_of(req.user["SysNo"])
        planned = []  # validate everything first, then apply
        for c in cars:
            sku_id = str(c.get("SkuId") or "")
            qty = int(c.get("Qty") or 0)
            package_id = int(c.get("PackageId") or 0)
            b2f = int(c.get("B2fNo") or 0)
            gs = STATE.skus.get(sku_id)
            if gs is None or (c.get("SpuId") and str(c.get("SpuId")) != str(gs[0]["SysNo"])):
                return fail("商品不存在")
            g, s = gs
            if g.get("IsOnSale", 1) != 1:
                return fail("%s已下架" % g["Name"])
            if qty <= 0:
                return fail("请选择购买数量")
            if b2f:
                return fail("聚单活动不存在或已结束")
            if package_id:
                p = STATE.packages.get(package_id)
                ps = next((x for x in (p or {}).get("skus", []) if x["SkuId"] == sku_id), None)
                if ps is None:
                    return fail("套餐不存在")
                existing = next((l for l in cart if l["PackageId"] == package_id
                                 and l["SkuId"] == sku_id), None)
                total = qty + (existing["Qty"] if existing else 0)
                if total * int(ps["number"]) > s["Stock"]:
                    return fail("%s库存不足" % g["Name"])
            else:
                beishu = int(s.get("BeiShu", 1))
                existing = next((l for l in cart if not l["PackageId"] and l["SkuId"] == sku_id),
                                None)
                total = qty + (existing["Qty"] if existing else 0)
                if beishu > 1 and total % beishu:
                    return fail(s.get("BeiShuInfo") or "该商品需按%d的倍数购买" % beishu)
                if total < int(s.get("buy_min", 1)):
                    return fail("该商品%d件起订" % int(s.get("buy_min", 1)))
                if total > s["Stock"]:
                    return fail(stock_msg(g, s))
                err = seckill_take(running_seckill(sku_id), total, qty, g, dry=True)
                if err:
                    return err
            planned.append((existing, g, sku_id, qty, package_id))
        for existing, g, sku_id, qty, package_id in planned:
            if not package_id:
                seckill_take(running_seckill(sku_id), 0, qty, g)
            if existing:
                existing["Qty"] += qty
            else:
                cart.append(STATE.new_line(g["SysNo"], sku_id, qty, package_id, 0))
        return ok(badge=cart_badge(req.user["SysNo"]))


@route("api/order/update_shopping_cart")
def update_cart(req):
    if req.user is None:
        return need_login()
    qty = req.int("qty")
    sys_no = req.int("sysNo")
    package_id = req.int("packageId")
    if qty <= 0:
        return fail("数量必须大于0")
    with STATE.lock:
        cart = STATE.cart_of(req.user["SysNo"])
        if sys_no > 0:
            line = next((l for l in cart if l["SysId"] == sys_no), None)
            if line is None:
                return fail("购物车中没有该商品")
            if line["PackageId"]:
                return update_package(cart, line["PackageId"], qty)
            g, s = STATE.skus[line["SkuId"]]
            beishu = int(s.get("BeiShu", 1))
            if beishu > 1 and qty % beishu:
                return fail(s.get("BeiShuInfo") or "该商品需按%d的倍数购买" % beishu)
            if qty > s["Stock"]:
                return fail(stock_msg(g, s))
            sk = running_seckill(line["SkuId"]) if not line["B2fNo"] else None
            err = seckill_take(sk, qty, qty - line["Qty"], g)
            if err:
                return err
            line["Qty"] = qty
            return ok()
        if package_id > 0:
            return update_package(cart, package_id, qty)
        return fail("参数错误")


def update_package(cart, package_id, qty):
    lines = [l for l in cart if l["PackageId"] == package_id]
    if not lines:
        return fail("购物车中没有该套餐")
    p = STATE.packages.get(package_id)
    for l in lines:
        g, s = STATE.skus[l["SkuId"]]
        ps = next((x for x in (p or {}).get("skus", []) if x["SkuId"] == l["SkuId"]), None)
        per = int(ps["number"]) if ps else 1
        if qty * per > s["Stock"]:
            return fail("%s库存不足" % g["Name"])
    for l in lines:
        l["Qty"] = qty
    return ok()


@route("api/order/del_shopping_cart")
def del_cart(req):
    if req.user is None:
        return need_login()
    raw = req.str("sysNo")
    try:
        ids = json.loads(raw) if raw.strip().startswith("[") else re.findall(r"\d+", raw)
        ids = set(int(i) for i in ids)
    except (ValueError, TypeError):
        return fail("参数错误")
    if not ids:
        return fail("请选择要删除的商品")
    with STATE.lock:
        cart = STATE.cart_of(req.user["SysNo"])
        before = len(cart)
        # a package is kept or removed as a whole
        packs = set(l["PackageId"] for l in cart if l["SysId"] in ids and l["PackageId"])
        for l in cart:
            if l["SysId"] in ids and not l["PackageId"] and not l["B2fNo"]:
                seckill_take(running_seckill(l["SkuId"]), 0, -l["Qty"], None)
        cart[:] = [l for l in cart if l["SysId"] not in ids and l["PackageId"] not in packs]
        if len(cart) == before:
            return fail("购物车中没有该商品")
        return ok(badge=cart_badge(req.user["SysNo"]))


@route("api/order/no_order")
def no_order(req):
    return {"number": sorted(u["SysNo"] for u in STATE.users.values()
                             if not u.get("can_order", True))}


# ----------------------------------------------------------------------------------------------
# Orders
# ----------------------------------------------------------------------------------------------

def order_item(req, o):
    imgs, qty, amount = [], 0, 0.0
    for ln in o.get("lines", []):
        gs = STATE.skus.get(ln["SkuId"])
        if not gs:
            continue
        g, s = gs
        img = req.img(g["images"][0])
        if img not in imgs:
            imgs.append(img)
        qty += ln["Qty"]
        amount += float(ln.get("Price", s["Price"])) * ln["Qty"]
    return {"OrderNo": o["OrderNo"], "Items": imgs, "CreateTime": str(o["created"]),
            "ExpireTime": time.strftime("%Y-%m-%d %H:%M", time.localtime(o["created"] + 86400)),
            "OrderType": int(o.get("OrderType", 0)), "PayStatus": int(o.get("PayStatus", 1)),
            "OrderStatus": int(o.get("OrderStatus", 1)), "IsPaidDepositAmount": 0,
            "IsAblePayBalance": 1 if o.get("OrderStatus") == 1 else 0,
            "PayAmount": round(amount, 2), "Quantity": qty, "Channel": o.get("Channel", ""),
            "SubOrderList": []}


@route("api/order/order_list")
def order_list(req):
    if req.user is None:
        return need_login()
    search = req.int("SearchType")
    page = max(1, req.int("Page", 1))
    size = max(1, req.int("Size", 10))
    with STATE.lock:
        orders = [o for o in STATE.orders if o.get("user") == req.user["SysNo"]
                  and (search <= 0 or o.get("OrderStatus") == search)]
    orders.sort(key=lambda o: -o["created"])
    total = len(orders)
    return ok(Page=page, TotalCount=total, TotalPage=(total + size - 1) // size,
              Items=[order_item(req, o) for o in orders[(page - 1) * size: page * size]])


# ----------------------------------------------------------------------------------------------
# Images and pages
# ----------------------------------------------------------------------------------------------

def solid_png(rgb, w=32, h=32):
    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))
    row = b"\x00" + bytes(rgb) * w
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * h))
            + chunk(b"IEND", b""))


def serve_image(req, name):
    if name in UPLOADS:
        return Response(UPLOADS[name], mimetypes.guess_type(name)[0] or "application/octet-stream")
    # The colour is derived from the name, so each picture keeps its own colour.
    digest = hashlib.md5(name.encode("utf-8")).digest()
    rgb = tuple(80 + b % 160 for b in digest[:3])
    return Response(solid_png(rgb), "image/png", headers=[("Cache-Control", "max-age=86400")])


def message_list(req):
    if req.user is None:
        return "<p>登录后查看消息</p>"
    with STATE.lock:
        mine = [m for m in STATE.messages if m.get("user") == req.user["SysNo"]]
    if not mine:
        return "<p>暂无消息</p>"
    return "<ul>%s</ul>" % "".join(
        "<li>%s【%s】%s</li>" % ("" if m.get("read") else "<b>未读</b> ",
                               "系统消息" if m.get("type") == "sys" else "订单消息",
                               html.escape(m.get("title", "")))
        for m in sorted(mine, key=lambda m: -m["id"]))


def serve_page(req, name):
    if name not in STATE.pages:
        return Response("<!DOCTYPE html><html><body><h3>404</h3><p>页面不存在</p></body></html>",
                        "text/html; charset=utf-8", status=404)
    body = message_list(req) if name == "message_center" else "<p>示例商城页面（测试服务器）。</p>"
    page = ("<!DOCTYPE html><html><head><meta charset='utf-8'>"
            "<meta name='viewport' content='width=device-width,initial-scale=1'>"
            "<title>%s</title></head><body><h3>%s</h3>%s</body></html>") % (name, name, body)
    return Response(page, "text/html; charset=utf-8")


# ----------------------------------------------------------------------------------------------
# Uploaded pictures
# ----------------------------------------------------------------------------------------------

UPLOADS = {}  # file name -> bytes; the app refers to a picture by the name of the file it sent
# The shop's image hosts that the app's code names in picture addresses.
IMAGE_HOSTS = {"images.shop.example", "appimages.example", "pics.example", "appimages.shop.example",
               "appimages.textile-shop.example", "img.example"}


@route("api/bi/report")
def bi_report(req):
    try:
        buys, views = json.loads(req.str("buys") or "[]"), json.loads(req.str("views") or "[]")
    except ValueError:
        return fail("上报数据格式错误")
    with STATE.lock:
        STATE.bi_buys.extend(buys)
        STATE.bi_views.extend(views)
    return ok()


@route("api/upload/image")
def upload_image(req):
    if "file" not in req.files:
        return fail("请选择图片")
    name, data = req.files["file"]
    name = os.path.basename(name)
    with STATE.lock:
        UPLOADS[name] = data
    return ok(name=name)


# ----------------------------------------------------------------------------------------------
# HTTP plumbing
# ----------------------------------------------------------------------------------------------

def parse_body(handler):
    params, files = {}, {}
    if "chunked" in handler.headers.get("Transfer-Encoding", "").lower():
        body = b""
        while True:
            size = int(handler.rfile.readline().split(b";")[0].strip() or b"0", 16)
            if size == 0:
                while handler.rfile.readline() not in (b"\r\n", b"\n", b""):
                    pass  # trailers
                break
            body += handler.rfile.read(size)
            handler.rfile.readline()
    else:
        length = int(handler.headers.get("Content-Length") or 0)
        body = handler.rfile.read(length) if length > 0 else b""
    if not body:
        return params, files
    ctype = handler.headers.get("Content-Type", "")
    if ctype.startswith("multipart/form-data"):
        msg = BytesParser(policy=HTTP).parsebytes(
            b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if not name:
                continue
            filename = part.get_filename()
            payload = part.get_payload(decode=True) or b""
            if filename:
                files[name] = (filename, payload)
                params.setdefault(name, filename)
            else:
                charset = part.get_content_charset() or "utf-8"
                params[name] = payload.decode(charset, "replace")
    elif "json" in ctype:
        try:
            data = json.loads(body.decode("utf-8"))
            if isinstance(data, dict):
                params.update({k: v if isinstance(v, str) else json.dumps(v)
                               for k, v in data.items()})
        except ValueError:
            pass
    else:
        params.update(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
    return params, files


class Handler(BaseHTTPRequestHandler):
    server_version = "FacaiShopStub/1.0"
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        self.handle_any()

    def handle_any(self):
        url = urlsplit(self.path)
        path = url.path.lstrip("/")
        params = dict(parse_qsl(url.query, keep_blank_values=True))
        body_params, files = parse_body(self)
        params.update(body_params)
        req = Request(self, path, params, files)
        try:
            if url.hostname in IMAGE_HOSTS:  # asked as the app's HTTP proxy
                resp = serve_image(req, unquote(os.path.basename(url.path)))
            elif path.startswith("img/") and path.endswith(".png"):
                resp = serve_image(req, path[4:-4])
            elif path.startswith("page/") and path.endswith(".html"):
                resp = serve_page(req, path[5:-5])
            elif path in ROUTES:
                resp = ROUTES[path](req)
            else:
                resp = Response(json.dumps(fail("未知接口：" + path, 404), ensure_ascii=False),
                                status=404)
        except Exception as e:  # report as "server busy" the way the app expects
            import traceback
            traceback.print_exc()
            resp = Response(json.dumps(fail("服务器错误：%s" % e, -1), ensure_ascii=False),
                            status=500)
        if not isinstance(resp, Response):
            resp = Response(json.dumps(resp, ensure_ascii=False))
        self.send_response(resp.status)
        self.send_header("Content-Type", resp.content_type)
        self.send_header("Content-Length", str(len(resp.body)))
        for k, v in resp.headers:
            self.send_header(k, v)
        for c in req.set_cookies:
            self.send_header("Set-Cookie", c)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(resp.body)

    def log_message(self, fmt, *args):
        if not self.server.quiet:
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def load_areas(here):
    # The area modules import this one as shop_server: let them share this run's routes and state.
    sys.modules.setdefault("shop_server", sys.modules[__name__])
    for path in sorted(glob.glob(os.path.join(here, "routes_*.py"))):
        module = importlib.import_module(os.path.basename(path)[:-3])
        if hasattr(module, "load"):
            module.load(STATE)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in for the shop backend (tests / start).")
    ap.add_argument("--port", type=int, default=18080)
    ap.add_argument("--seed", default=os.path.join(here, "seed.json"))
    ap.add_argument("--quiet", action="store_true", help="do not log each request")
    args = ap.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        STATE.load(json.load(f))
    load_areas(here)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.quiet = args.quiet
    print("listening on 127.0.0.1:%d" % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
