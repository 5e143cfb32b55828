"""Goods area of the stub shop server: hot words, image search, collecting goods, flash sale
(seckill) list and detail, package lists, goods recommended with a good, activity themes and
gathering (B2F) goods. Seed: seed_goods.json beside this file.

  api/search/hot_word_list              -> HotWordResp {items}: seeded words, most searched first
  api/goods/img_search                  image (Base64) -> DataResp<SearchImageData>; see img_search
  api/customer/collect_goods            GoodsId, Type (1 add, 0 remove) -> CommonResp
  api/activity/seconds_kill_list        Page, Size, SkillCate (top category) -> SeckillListResp
  api/activity/seconds_kill_details     GoodsId -> SeckillDetailResp (the good's seckill SKUs)
  api/activity/package_list             Page, Size, goodsId, packageId -> PackListResp
  api/goods/get_recommended_packaging   goods_id -> RecommendPackResp (goods sold in a package with it)
  api/activity/get_activity_theme       ActivityType -> EventResp
  api/b2f/b2f_list                      Page, Size -> B2FGoodListResp
  api/b2f/b2f_details                   B2fNo -> B2FGoodDetailResp (counts a view)
  api/goods/download_count              -> CommonResp; counts a download of a good's pictures
  video/<name>.mp4                      a seckill good's video (a placeholder body; the player
                                        stand-in keeps the source and plays nothing)
Also wraps three routes of shop_server.py: goods_list reads a Keyword "[id,id]" (what SearchActivity
sends after an image search) as those goods and counts keyword searches for the hot words;
add_shopping_cart takes lines with a B2fNo (BuyB2FView) for a running gathering;
get_shopping_cart sends those lines as presale lines (Type 5, gathering price and deposit).
The seed's goods join the shop's goods (more of the weekly-new activity, for a second page).
"""

import base64
import json
import os
import re
import time

from shop_server import (ROUTES, STATE, Response, fail, good_item, need_login, ok, on_sale_goods,
                         route, category_name, package_info, seckill_items, seckill_window)

SECKILL_ENDED, SECKILL_RUNNING, SECKILL_SOLD_OUT, SECKILL_NOT_STARTED = 0, 1, 2, 3


def load(state):
    path = os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed_goods.json")
    with open(path, encoding="utf-8") as f:
        seed = json.load(f)
    now = time.time()
    for u in seed.get("users", []):
        state.users.setdefault(u["SysNo"], dict(u, signs=set()))
    state.goods_hot_words = list(seed.get("hot_words", []))
    state.goods_searches = {}  # keyword -> times searched
    state.goods_themes = seed.get("themes", {})
    state.goods_downloads = 0
    for g in seed.get("goods", []):
        state.goods[g["SysNo"]] = g
        for s in g["skus"]:
            state.skus[s["SkuId"]] = (g, s)
    state.goods_videos = seed.get("videos", {})  # good SysNo -> video name
    for name in state.goods_videos.values():
        ROUTES["video/%s.mp4" % name] = serve_video
    state.goods_b2f = {}
    for b in seed.get("b2f", []):
        b = dict(b)
        b["start"] = int(now + 3600 * b.pop("starts_in_hours"))
        b["end"] = int(now + 3600 * b.pop("ends_in_hours"))
        state.goods_b2f[b["B2fNo"]] = b


def page_of(req, items, size_default=20):
    page = max(1, req.int("Page", 1))
    size = max(1, req.int("Size", size_default))
    return items[(page - 1) * size: page * size]


def top_category(cid):
    c = STATE.categories.get(cid)
    while c and c.get("pid", 0):
        c = STATE.categories.get(c["pid"])
    return c


# ---------------------------------------------------------------------------------------------
# Search
# ---------------------------------------------------------------------------------------------

@route("api/search/hot_word_list")
def hot_words(req):
    with STATE.lock:
        counts = dict(STATE.goods_searches)
    words = sorted(STATE.goods_hot_words, key=lambda w: -counts.get(w, 0))  # stable: seed order
    return ok(items=words)


_goods_list = ROUTES["api/goods/goods_list"]


@route("api/goods/goods_list")
def goods_list(req):
    keyword = req.str("Keyword").strip()
    ids = re.fullmatch(r"\[(\d+(?:,\d+)*)\]", keyword)
    if ids is None:
        if keyword:
            with STATE.lock:
                STATE.goods_searches[keyword] = STATE.goods_searches.get(keyword, 0) + 1
        return _goods_list(req)
    wanted = [int(i) for i in ids.group(1).split(",")]
    goods = [g for g in on_sale_goods() if g["SysNo"] in wanted]
    goods.sort(key=lambda g: wanted.index(g["SysNo"]))
    return ok(items=[good_item(req, g) for g in page_of(req, goods)], sonCate=[],
              totalnum=len(goods), top_img="", down_img="", img=[])


@route("api/goods/img_search")
def img_search(req):
    """This stand-in does not recognise pictures. A readable image is answered with the best
    selling good on sale as the match, so the app's image search path can be followed to its
    result list; an empty or undecodable upload is refused."""
    raw = req.str("image")
    try:
        data = base64.b64decode(raw, validate=False) if raw else b""
    except ValueError:
        data = b""
    if not data:
        return fail("请上传图片")
    goods = sorted(on_sale_goods(), key=lambda g: (-g.get("SaleNum", 0), g["SysNo"]))
    if not goods:
        return ok(data={"goods_id": "", "num": 0, "total": 0}, version=0)
    return ok(data={"goods_id": str(goods[0]["SysNo"]), "num": 1, "total": 1}, version=0)


# ---------------------------------------------------------------------------------------------
# Collect
# ---------------------------------------------------------------------------------------------

@route("api/customer/collect_goods")
def collect_goods(req):
    if req.user is None:
        return need_login()
    goods_id = req.int("GoodsId")
    if goods_id not in STATE.goods:
        return fail("商品不存在")
    with STATE.lock:
        mine = STATE.collections.setdefault(req.user["SysNo"], set())
        if req.int("Type") == 1:
            mine.add(goods_id)
        else:
            mine.discard(goods_id)
    return ok()


# ---------------------------------------------------------------------------------------------
# Seckill
# ---------------------------------------------------------------------------------------------

def seckill_state(it):
    """(State, seconds, message) of a seckill item in the app's list scheme: 3 not started,
    1 running, 2 sold out, 0 ended (a session ends daily; the next one then counts down)."""
    running, left, _, _ = seckill_window()
    if not running:
        return SECKILL_NOT_STARTED, left, "%d分钟后开始" % (left // 60)
    if it["sold"] >= it["num"]:
        return SECKILL_SOLD_OUT, left, "已售罄"
    return SECKILL_RUNNING, left, "距结束%d分钟" % (left // 60)


@route("api/activity/seconds_kill_list")
def seckill_list(req):
    cate = req.int("SkillCate")
    rows, tops = [], []
    for it in seckill_items():
        gs = STATE.skus.get(it["SkuId"])
        if not gs or gs[0].get("IsOnSale", 1) != 1:
            continue
        g, s = gs
        top = top_category(g.get("CategorySysNo"))
        if top and top not in tops:
            tops.append(top)
        if cate > 0 and (not top or top["SysNo"] != cate):
            continue
        state, left, msg = seckill_state(it)
        rows.append({"SkuSysno": int(s["SkuId"]), "ProductSysyNo": g["SysNo"], "SysNo": g["SysNo"],
                     "Name": g["Name"], "CategoryName": category_name(g),
                     "Price": "%.2f" % s["Price"], "SecKillPrice": "%.2f" % it["price"],
                     "ImgUrl": req.img(g["images"][0]), "UnitName": g.get("UnitName", "件"),
                     "SeckillSysNo": it["SeckillSysNo"], "SeckillNum": it["num"],
                     "SaleNum": it["sold"], "IsCoupon": int(g.get("IsCoupon", 0)),
                     "IsCollection": 1 if STATE.is_collected(req.user, g["SysNo"]) else 0,
                     "SeckillState": {"State": state, "Date": left, "StateMsg": msg}})
    types = [{"id": 0, "name": "全部"}] + [{"id": t["SysNo"], "name": t["Name"]} for t in tops]
    return ok(data={"items": page_of(req, rows, 10)}, totalitems=len(rows), skill_type=types)


@route("api/activity/seconds_kill_details")
def seckill_details(req):
    g = STATE.goods.get(req.int("GoodsId"))
    items = {it["SkuId"]: it for it in seckill_items()}
    if g is None or not any(s["SkuId"] in items for s in g["skus"]):
        return fail("秒杀商品不存在")
    req.params["SysNo"], req.params["ActivityType"] = str(g["SysNo"]), "1"
    detail = ROUTES["api/goods/goods_details"](req)
    if detail.get("error"):
        return detail
    skus = []
    for d in detail["SkuList"]:
        it = items.get(d["SkuId"])
        if it is None:
            continue  # only the SKUs on sale in the seckill
        state, left, msg = seckill_state(it)
        d.update(SaleNum=it["sold"], IsSecKill=1 if state == SECKILL_RUNNING else 0,
                 SeckillState={"State": state, "Date": left, "StateMsg": msg})
        skus.append(d)
    video = STATE.goods_videos.get(str(g["SysNo"]))
    detail.update(SkuList=skus, down_level=0, video="%s/video/%s.mp4" % (req.base, video) if video else "")
    return detail


def serve_video(req):
    return Response(b"\x00\x00\x00\x18ftypmp42", "video/mp4")


@route("api/goods/download_count")
def download_count(req):
    with STATE.lock:
        STATE.goods_downloads += 1
    return ok()


# ---------------------------------------------------------------------------------------------
# Packages and goods recommended with a good
# ---------------------------------------------------------------------------------------------

def package_item(info):
    return {"package_id": info["package_id"], "package_name": info["package_name"],
            "package_price": info["price"], "package_original_price": info["original"],
            "package_discount_amount": info["discount"], "inventory": info["stock"], "qty": 0,
            "sku_list": info["skus"]}


@route("api/activity/package_list")
def package_list(req):
    package_id = req.int("packageId")
    goods_id = req.str("goodsId").strip()
    out = []
    for p in sorted(STATE.packages.values(), key=lambda p: p["package_id"]):
        if package_id > 0 and p["package_id"] != package_id:
            continue
        info = package_info(req, p)
        if not info or not info["ok"]:
            continue
        if goods_id and goods_id not in [s["goods_id"] for s in info["skus"]]:
            continue
        out.append(package_item(info))
    return ok(datas=page_of(req, out, 10))


@route("api/goods/get_recommended_packaging")
def recommended_packaging(req):
    gid = req.int("goods_id")
    mates = []
    for p in sorted(STATE.packages.values(), key=lambda p: p["package_id"]):
        ids = [STATE.skus[s["SkuId"]][0]["SysNo"] for s in p["skus"] if s["SkuId"] in STATE.skus]
        if gid in ids:
            mates += [i for i in ids if i != gid and i not in mates]
    items = []
    for i in mates:
        g = STATE.goods[i]
        if g.get("IsOnSale", 1) != 1:
            continue
        items.append({"cate_id": str(g.get("CategorySysNo", "")), "img": req.img(g["images"][0]),
                      "goods_name": g["Name"], "goods_id": g["SysNo"], "tags": ",".join(g.get("tags", [])),
                      "is_collection": 1 if STATE.is_collected(req.user, g["SysNo"]) else 0,
                      "sku_item": [{"buy_bs": int(s.get("BeiShu", 1)), "buy_bs_info": s.get("BeiShuInfo", ""),
                                    "size": s["SizeName"], "goods_id": str(g["SysNo"]),
                                    "sale_price": float(s["Price"]), "sku_id": s["SkuId"],
                                    "stock": s["Stock"]} for s in g["skus"]]})
    return ok(Items=items)


# ---------------------------------------------------------------------------------------------
# Activity themes
# ---------------------------------------------------------------------------------------------

@route("api/activity/get_activity_theme")
def activity_theme(req):
    t = STATE.goods_themes.get(str(req.int("ActivityType")))
    if not t:
        return fail("活动不存在或已结束")
    items = {k: t.get(k, 0) for k in ("theme", "pageSize", "showQty", "showOriginalPrice", "showTime")}
    items.update(bgHex=t.get("bgHex", ""), bgImg=req.img(t.get("bgImg")),
                 mainImg=req.img(t.get("mainImg")), titleImg=req.img(t.get("titleImg")),
                 bindingCoupon=[],
                 bindingActivity=[dict(a, visitImg=req.img(a.get("visitImg")))
                                  for a in t.get("bindingActivity", [])])
    return ok(items=items)


# ---------------------------------------------------------------------------------------------
# Gathering (B2F) goods
# ---------------------------------------------------------------------------------------------

B2F_STATUS = {0: "未开始", 1: "聚单中", 2: "聚单成功", 3: "聚单失败"}


def b2f_status(b, now=None):
    now = time.time() if now is None else now
    if now < b["start"]:
        return 0
    if now < b["end"]:
        return 1
    return 2 if b["gathered"] >= b["target"] else 3


def b2f_common(req, b, g):
    code = b2f_status(b)
    skus = [STATE.skus[s["SkuId"]][1] for s in b["skus"]]
    price = min(s["Price"] for s in b["skus"])
    return {"GatherStatusCode": code, "GatherStatus": B2F_STATUS[code], "Name": g["Name"],
            "Price": float(price), "LsPrice": float(min(s["LsPrice"] for s in skus)),
            "SalePrice": float(min(s["Price"] for s in skus)),
            "DepositAmount": float(min(s["Deposit"] for s in b["skus"])),
            "StartTime": b["start"], "EndTime": b["end"], "GatheredQty": b["gathered"],
            "Percent": round(100.0 * b["gathered"] / max(1, b["target"]), 1),
            "ViewNum": b["views"]}


@route("api/b2f/b2f_list")
def b2f_list(req):
    rows = []
    for b in sorted(STATE.goods_b2f.values(), key=lambda b: b["start"]):
        g = STATE.goods.get(b["GoodsId"])
        if not g or g.get("IsOnSale", 1) != 1:
            continue
        it = b2f_common(req, b, g)
        it.update(B2fNo=b["B2fNo"], GoodsId=g["SysNo"], ImgUrl=req.img(g["images"][0]))
        rows.append(it)
    size = max(1, req.int("Size", 20))
    return ok(TotalNum=len(rows), TotalPage=(len(rows) + size - 1) // size, Items=page_of(req, rows))


@route("api/b2f/b2f_details")
def b2f_details(req):
    b = STATE.goods_b2f.get(req.int("B2fNo"))
    g = STATE.goods.get(b["GoodsId"]) if b else None
    if not g or g.get("IsOnSale", 1) != 1:
        return fail("聚单活动不存在或已结束")
    with STATE.lock:
        b["views"] += 1
    item = b2f_common(req, b, g)
    item.update(IsCollection=1 if STATE.is_collected(req.user, g["SysNo"]) else 0,
                BuyerQty=b["gathered"], UnitName=g.get("UnitName", "件"),
                ImgUrl=[req.img(i) for i in g["images"]],
                ImageDetail="".join('<img src="%s" style="width:100%%"/>' % req.img(i)
                                    for i in g["images"]))
    skus = []
    for bs in b["skus"]:
        s = STATE.skus[bs["SkuId"]][1]
        skus.append({"GoodsId": str(g["SysNo"]), "SysNo": b["B2fNo"], "SkuId": s["SkuId"],
                     "Price": float(bs["Price"]), "LsPrice": float(s["LsPrice"]),
                     "DepositAmount": float(bs["Deposit"]), "SizeName": s["SizeName"],
                     "MinOrderQty": int(bs["MinOrderQty"]), "Stock": s["Stock"],
                     "BigBoxSpec": 0, "SmallBoxSpec": 0, "PackageSpec": 0})
    return ok(Item=item, SkuList=skus,
              PropertieList=[{"Key": k, "Value": v} for k, v in g.get("props", [])])


_add_cart = ROUTES["api/order/add_shopping_cart"]


@route("api/order/add_shopping_cart")
def add_cart(req):
    try:
        cars = json.loads(req.str("Cars") or "[]")
    except ValueError:
        return _add_cart(req)
    if not (isinstance(cars, list) and cars and all(isinstance(c, dict) and int(c.get("B2fNo") or 0)
                                                   for c in cars)):
        return _add_cart(req)
    if req.user is None:
        return need_login()
    with STATE.lock:
        cart = STATE.cart_of(req.user["SysNo"])
        planned = []
        for c in cars:
            b = STATE.goods_b2f.get(int(c["B2fNo"]))
            if b is None or b2f_status(b) != 1:
                return fail("聚单活动不存在或已结束")
            bs = next((s for s in b["skus"] if s["SkuId"] == str(c.get("SkuId") or "")), None)
            if bs is None:
                return fail("商品不存在")
            g, s = STATE.skus[bs["SkuId"]]
            existing = next((l for l in cart if l["B2fNo"] == b["B2fNo"] and l["SkuId"] == s["SkuId"]), None)
            total = int(c.get("Qty") or 0) + (existing["Qty"] if existing else 0)
            if total < int(bs["MinOrderQty"]):
                return fail("该商品%d%s起订" % (int(bs["MinOrderQty"]), g.get("UnitName", "件")))
            if total > s["Stock"]:
                return fail("%s库存不足" % g["Name"])
            planned.append((existing, g, s, int(c.get("Qty") or 0), b["B2fNo"]))
        for existing, g, s, qty, b2f in planned:
            if existing:
                existing["Qty"] += qty
            else:
                cart.append(STATE.new_line(g["SysNo"], s["SkuId"], qty, 0, b2f))
    return ok()


_get_cart = ROUTES["api/order/get_shopping_cart"]


@route("api/order/get_shopping_cart")
def get_cart(req):
    resp = _get_cart(req)
    for it in resp.get("Datas", []):
        b = STATE.goods_b2f.get(it["B2fNo"])
        bs = next((s for s in b["skus"] if s["SkuId"] == it["SkuId"]), None) if b else None
        if bs:
            it.update(Type=5, Price=float(bs["Price"]), DepositAmount=float(bs["Deposit"]),
                      MinOrderQty=int(bs["MinOrderQty"]), buy_min=int(bs["MinOrderQty"]),
                      PriceStep=[], BeiShu=1)
    return resp
