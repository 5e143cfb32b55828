"""Routes of the reseller store ("weishop", Fdb) for the stub shop server; see shop_server.py.

State: STATE.fdb_shops (user SysNo -> store), STATE.fdb_items (user SysNo -> list of store SKUs,
each a SKU of STATE.skus at the store's price, with its gid), STATE.fdb_group_buys (group-buy
requests), STATE.fdb_share_logs. Seed: seed_fdb.json (store owners and their stores).

  newapi/weishop/getshopinfo    -> WeiShopInfoResp {data, shopconfig, sharedata}
  newapi/weishop/save           id (0 opens a new store), customer_name, ... -> CommonResp
  newapi/goods/allcategory      -> DataResp<[WeishopCateItem]> (categories to add goods from)
  newapi/goods/goods_list       Page, CateId (ids, comma separated) -> DataResp<WeiShopGoodListRespData>
                                (on-sale goods not yet in the store)
  newapi/goods/save             goods_id, stock (1 on sale, 0 not yet), price {SkuId: price}
                                -> DataResp<String>
  newapi/goods/sales_category   -> DataResp<[WeishopSaleCateItem]> ("全部" first)
  newapi/goods/sales_goods      Page, CateId, status, isunder -> DataResp<WeiShopSaleGoodListRespData>
  newapi/goods/editsave         gid [gids], price {gid: price}, stock, isunder, status -> CommonResp
  newapi/goods/shareproduct     gid (a goods id in the store) -> DataResp<FdbGoodShare>
  weishop/getshopinfo           -> FdbResp<FdbGoodShare>;  weishop/getshopurl -> FdbResp<FdbSettingUrl>
  weishop/report/sharelog       type, goods_id -> DataResp (logged)
  api/customer/addfdbgoods      cid, multiple -> CommonResp (every on-sale good at price x multiple)
  api/customer/delfdbgoods      cid -> CommonResp (empties the store)
  api/join/group_buy            full_name, tel, add, msg -> {"title": "succeed"} or the error
  api/goods/goods_details       the core answer, with hasShop 1 when the good is in the user's store
"""

import base64
import io
import json
import os
import re
import sys

try:
    import qrcode
except ImportError:
    # Debian's python3-qrcode (which .ci/run installs) sits in Debian's python3 path, which a
    # python3 of another build does not search.
    sys.path.append("/usr/lib/python3/dist-packages")
    import qrcode
import qrcode.image.pure

from shop_server import ROUTES, route, ok, fail, need_login, STATE, on_sale_goods

PAGE_SIZE = 20


def load(state):
    path = os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed_fdb.json")
    with open(path, encoding="utf-8") as f:
        seed = json.load(f)
    for u in seed.get("users", []):
        u = dict(u)
        u["signs"] = set()
        state.users[u["SysNo"]] = u
    # pages that fdb_shop_url and the users' seeds link as paths, not through Request.page
    state.pages.update("fdb_" + n for n in ("startbargain", "rule", "setting", "order", "goods",
                                            "qrcode", "store"))
    state.fdb_shops = {}
    state.fdb_items = {}
    state.fdb_next_gid = 1
    state.fdb_group_buys = []
    state.fdb_share_logs = []
    for s in seed.get("shops", []):
        s = dict(s)
        items = s.pop("items", [])
        s["open_status"] = 1
        state.fdb_shops[s["uid"]] = s
        for it in items:
            g, sku = state.skus[it["SkuId"]]
            put_item(s["uid"], g, sku, it["price"], 1)


def put_item(uid, g, sku, price, stock):
    items = STATE.fdb_items.setdefault(uid, [])
    for it in items:
        if it["sku_id"] == sku["SkuId"]:
            it["price"] = price
            it["stock"] = stock
            return it
    it = {"gid": STATE.fdb_next_gid, "goods_id": g["SysNo"], "sku_id": sku["SkuId"],
          "price": price, "stock": stock, "isunder": 1, "status": 0, "sale": 0, "visit": 0}
    STATE.fdb_next_gid += 1
    items.append(it)
    return it


def goods_in_store(uid):
    return set(it["goods_id"] for it in STATE.fdb_items.get(uid, []))


def cate_filter(cate_ids):
    """Goods categories matching the CateId parameter (ids with their descendants); None: all."""
    ids = [int(x) for x in re.findall(r"\d+", cate_ids or "") if int(x) != 0]
    if not ids:
        return None
    out = set()
    for cid in ids:
        out |= STATE.descendants(cid)
    return out


def page_of(items, page):
    total_page = max(1, (len(items) + PAGE_SIZE - 1) // PAGE_SIZE)
    page = max(1, page)
    return items[(page - 1) * PAGE_SIZE:page * PAGE_SIZE], total_page


def qrcode_base64(text):
    """A PNG of the QR code of text, in base64."""
    out = io.BytesIO()
    qrcode.make(text, image_factory=qrcode.image.pure.PyPNGImage).save(out)
    return base64.b64encode(out.getvalue()).decode("ascii")


def shop_page(req, name, uid):
    return "%s?uid=%d" % (req.page(name), uid)


# ----------------------------------------------------------------------------------------------
# Store info and settings
# ----------------------------------------------------------------------------------------------

SHOP_FIELDS = ["customer_name", "customer_tel", "customer_addr", "shopbanner", "freight",
               "order_freight", "share_title", "share_content", "share_pic"]


@route("newapi/weishop/getshopinfo")
def weishop_info(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    shop = STATE.fdb_shops.get(uid)
    data = {k: "" for k in SHOP_FIELDS}
    data.update(open_status=0, status=0, shopid=0, passwd="", order_pay=0, order_charge=0)
    if shop:
        for k in SHOP_FIELDS + ["open_status", "status", "shopid", "passwd", "order_pay",
                                "order_charge"]:
            data[k] = shop.get(k, data[k])
        for k in ("shopbanner", "share_pic"):
            data[k] = req.img(data[k])
    data["goods_count"] = len(goods_in_store(uid))
    data["url"] = req.page("open_desc")
    data["openfdb_img"] = req.img("fdb_open")
    data["indexicon"] = [req.img("fdb_icon_%d" % i) for i in range(8)]
    shopconfig = {"shopurl": shop_page(req, "fdb_store", uid),
                  "qrcode": qrcode_base64(shop_page(req, "fdb_store", uid)),
                  "bargainurl": shop_page(req, "fdb_bargain", uid),
                  "order": shop_page(req, "fdb_order", uid),
                  "startbargain": shop_page(req, "fdb_startbargain", uid)}
    sharedata = {"title": data["share_title"] or data["customer_name"],
                 "url": shop_page(req, "fdb_store", uid), "pic": data["share_pic"],
                 "describe": data["share_content"], "userName": "", "path": ""}
    if shop and shop["status"] == 0 and data["goods_count"] > 0:
        # The back office reviews a new store once it has goods: the owner is told once that it
        # is under review, and the next ask finds it approved.
        shop["status"] = 1
    return ok(data=data, shopconfig=shopconfig, sharedata=sharedata)


@route("newapi/weishop/save")
def weishop_save(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    name = req.str("customer_name").strip()
    if not name:
        return fail("请填写店铺名称")
    if len(name) > 20:
        return fail("店铺名称限定20字以内")
    shop = STATE.fdb_shops.get(uid)
    with STATE.lock:
        if shop is None:
            # Opening: a new store waits for review (status 0).
            shop = {"uid": uid, "shopid": 9000 + uid, "open_status": 1, "status": 0,
                    "passwd": "%06d" % (uid * 7919 % 1000000), "order_pay": 0, "order_charge": 0}
            STATE.fdb_shops[uid] = shop
        elif req.int("id") != shop["shopid"]:
            return fail("店铺不存在")
        for k in SHOP_FIELDS:
            if k in req.params:
                shop[k] = req.str(k).strip()
        shop["customer_name"] = name
        shop["order_pay"] = req.int("order_pay")
        shop["order_charge"] = req.int("order_charge")
    return ok()


@route("weishop/getshopinfo")
def fdb_shop_info(req):
    if req.user is None:
        return {"statusCode": 300, "message": "请先登录", "data": None}
    uid = req.user["SysNo"]
    shop = STATE.fdb_shops.get(uid)
    if shop is None:
        return {"statusCode": 300, "message": "店铺未开通", "data": None}
    return {"statusCode": 200, "message": "", "data": {
        "title": shop.get("share_title") or shop.get("customer_name", ""),
        "describe": shop.get("share_content", ""), "url": shop_page(req, "fdb_store", uid),
        "pic": req.img(shop.get("share_pic", "")), "passwd": shop.get("passwd", ""),
        "isshare": any(l["uid"] == uid for l in STATE.fdb_share_logs)}}


@route("weishop/getshopurl")
def fdb_shop_url(req):
    if req.user is None:
        return {"statusCode": 300, "message": "请先登录", "data": None}
    return {"statusCode": 200, "message": "", "data": {
        "domain": req.base, "startbargain": "/page/fdb_startbargain.html?uid=",
        "rule": "/page/fdb_rule.html?uid=", "shop": "/page/fdb_setting.html?uid=",
        "order": "/page/fdb_order.html?uid=", "goods": "/page/fdb_goods.html?uid=",
        "qrcode": "/page/fdb_qrcode.html?uid="}}


# ----------------------------------------------------------------------------------------------
# Goods to add
# ----------------------------------------------------------------------------------------------

def cate_node(req, c, depth):
    node = {"cate_id": c["SysNo"], "cate_name": c["Name"],
            "img": req.img(c.get("ImagUrl") or c.get("icon", "")), "cate": []}
    if depth > 0:
        node["cate"] = [cate_node(req, k, depth - 1) for k in STATE.children(c["SysNo"])]
    return node


@route("newapi/goods/allcategory")
def all_category(req):
    out = []
    for c in STATE.children(0):
        node = cate_node(req, c, 2)
        node["recommend_list"] = [dict(k, cate=[]) for k in node["cate"][:3]]
        out.append(node)
    return ok(data=out, version=0)


@route("newapi/goods/goods_list")
def goods_for_store(req):
    if req.user is None:
        return need_login()
    cats = cate_filter(req.str("CateId"))
    have = goods_in_store(req.user["SysNo"])
    goods = [g for g in sorted(on_sale_goods(), key=lambda g: g["SysNo"])
             if g["SysNo"] not in have and (cats is None or g.get("CategorySysNo") in cats)]
    page, total_page = page_of(goods, req.int("Page", 1))
    items = [{"Price": min(s["Price"] for s in g["skus"]),
              "Inventory": sum(s.get("Stock", 0) for s in g["skus"]),
              "ImgUrl": req.img(g["images"][0]), "Name": g["Name"], "SysNo": g["SysNo"],
              "sku": [{"goods_id": str(g["SysNo"]), "is_on_sale": 1, "size": s["SizeName"],
                       "sku_id": s["SkuId"], "is_sync_inventory": 1, "sale_price": s["Price"],
                       "storePrice": 0} for s in g["skus"]]} for g in page]
    return ok(data={"TotalPage": total_page, "Totalnum": len(goods), "Item": items}, version=0)


def parse_json(text, default):
    try:
        return json.loads(text) if text else default
    except ValueError:
        return None


@route("newapi/goods/save")
def store_add_good(req):
    if req.user is None:
        return need_login()
    g = STATE.goods.get(req.int("goods_id"))
    prices = parse_json(req.str("price"), {})
    if g is None or g.get("IsOnSale", 1) != 1:
        return fail("商品不存在或已下架")
    if not isinstance(prices, dict) or not prices:
        return fail("请设置价格")
    skus = {s["SkuId"]: s for s in g["skus"]}
    for sku_id, price in prices.items():
        try:
            price = float(price)
        except (TypeError, ValueError):
            price = 0
        if sku_id not in skus:
            return fail("规格不存在")
        if price < 0.01:
            return fail("请设置价格")
    with STATE.lock:
        for s in g["skus"]:
            if s["SkuId"] in prices:
                it = put_item(req.user["SysNo"], g, s, round(float(prices[s["SkuId"]]), 2),
                              req.int("stock"))
                it["isunder"] = 1 if req.int("stock") else 0  # 上架 (1) or 暂不上架 (0)
    return ok(data="", version=0)


# ----------------------------------------------------------------------------------------------
# Goods in the store
# ----------------------------------------------------------------------------------------------

@route("newapi/goods/sales_category")
def sales_category(req):
    def node(c, depth):
        return {"cate_id": c["SysNo"], "cate_name": c["Name"],
                "cate_item": [node(k, depth - 1) for k in STATE.children(c["SysNo"])]
                if depth > 0 else []}
    out = [{"cate_id": 0, "cate_name": "全部", "cate_item": []}]
    out += [node(c, 2) for c in STATE.children(0)]
    return ok(data=out, version=0)


def sale_sku(req, it):
    g, sku = STATE.skus[it["sku_id"]]
    return {"storePrice": it["price"], "goods_id": it["goods_id"],
            "goods_pic": req.img(g["images"][0]), "gid": it["gid"], "goods_name": g["Name"],
            "sku_id": it["sku_id"], "size": sku["SizeName"], "status": it["status"],
            "isunder": it["isunder"], "stock": it["stock"], "Inventory": sku.get("Stock", 0),
            "sale": it["sale"], "visit": it["visit"], "former_price": sku["Price"],
            "price": it["price"]}


@route("newapi/goods/sales_goods")
def sales_goods(req):
    if req.user is None:
        return need_login()
    cats = cate_filter(req.str("CateId"))
    items = []
    for it in STATE.fdb_items.get(req.user["SysNo"], []):
        g = STATE.goods[it["goods_id"]]
        if cats is not None and g.get("CategorySysNo") not in cats:
            continue
        if "status" in req.params and it["status"] != req.int("status"):
            continue
        if "isunder" in req.params and it["isunder"] != req.int("isunder"):
            continue
        items.append(it)
    items.sort(key=lambda it: (it["goods_id"], it["gid"]))
    page, total_page = page_of(items, req.int("Page", 1))
    return ok(data={"GoodsNum": len(set(it["goods_id"] for it in items)),
                    "TotalPage": total_page, "Totalnum": len(items),
                    "Item": [sale_sku(req, it) for it in page]}, version=0)


@route("newapi/goods/editsave")
def store_edit_goods(req):
    if req.user is None:
        return need_login()
    gids = parse_json(req.str("gid"), [])
    prices = parse_json(req.str("price"), {})
    if not isinstance(gids, list) or not gids or not isinstance(prices, dict):
        return fail("请选择商品")
    mine = {it["gid"]: it for it in STATE.fdb_items.get(req.user["SysNo"], [])}
    if any(not isinstance(gid, int) or gid not in mine for gid in gids):
        return fail("商品不在店铺中")
    for gid, price in prices.items():
        try:
            ok_price = int(gid) in gids and float(price) >= 0.01
        except (TypeError, ValueError):
            ok_price = False
        if not ok_price:
            return fail("请设置价格")
    with STATE.lock:
        for gid in gids:
            it = mine[gid]
            if str(gid) in prices:
                it["price"] = round(float(prices[str(gid)]), 2)
            if "stock" in req.params:
                it["stock"] = req.int("stock")
            if "isunder" in req.params:
                # Putting on or taking off the shelf also ends a stop-sale.
                it["isunder"] = req.int("isunder")
                it["status"] = 0
            if "status" in req.params:
                it["status"] = req.int("status")
    return ok()


@route("api/customer/addfdbgoods")
def add_all_goods(req):
    if req.user is None:
        return need_login()
    try:
        multiple = float(req.str("multiple"))
    except ValueError:
        multiple = 0
    if req.int("cid") != req.user["SysNo"]:
        return fail("店铺不存在")
    if multiple <= 0:
        return fail("请填写自定义倍数")
    with STATE.lock:
        for g in on_sale_goods():
            for s in g["skus"]:
                put_item(req.user["SysNo"], g, s, round(s["Price"] * multiple, 2), 1)
    return ok()


@route("api/customer/delfdbgoods")
def del_all_goods(req):
    if req.user is None:
        return need_login()
    if req.int("cid") != req.user["SysNo"]:
        return fail("店铺不存在")
    STATE.fdb_items[req.user["SysNo"]] = []
    return ok()


# ----------------------------------------------------------------------------------------------
# Sharing
# ----------------------------------------------------------------------------------------------

@route("newapi/goods/shareproduct")
def share_product(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    goods_id = req.int("gid")
    if goods_id not in goods_in_store(uid):
        return fail("商品不在店铺中")
    g = STATE.goods[goods_id]
    shop = STATE.fdb_shops.get(uid, {})
    return ok(data={"title": g["Name"], "describe": shop.get("customer_name", ""),
                    "url": "%s&goods_id=%d" % (shop_page(req, "fdb_store", uid), goods_id),
                    "pic": req.img(g["images"][0]), "passwd": shop.get("passwd", ""),
                    "isshare": False}, version=0)


@route("weishop/report/sharelog")
def share_log(req):
    if req.user is None:
        return need_login()
    STATE.fdb_share_logs.append({"uid": req.user["SysNo"], "type": req.int("type"),
                                 "goods_id": req.int("goods_id")})
    return ok(data=None, version=0)


# ----------------------------------------------------------------------------------------------
# Group buy
# ----------------------------------------------------------------------------------------------

@route("api/join/group_buy")
def group_buy(req):
    name, tel = req.str("full_name").strip(), req.str("tel").strip()
    add, msg = req.str("add").strip(), req.str("msg").strip()
    if not name:
        return {"title": "请输入姓名"}
    if not re.fullmatch(r"1[0-9]{10}", tel):
        return {"title": "请输入正确的手机号"}
    if not add:
        return {"title": "请选择地区"}
    if not msg:
        return {"title": "请输入您的需求"}
    STATE.fdb_group_buys.append({"full_name": name, "tel": tel, "add": add, "msg": msg,
                                 "uid": req.user["SysNo"] if req.user else 0})
    return {"title": "succeed"}


# ----------------------------------------------------------------------------------------------
# The good's detail tells a store owner whether the good is in the store
# ----------------------------------------------------------------------------------------------

_goods_details = ROUTES["api/goods/goods_details"]


@route("api/goods/goods_details")
def goods_details_in_store(req):
    resp = _goods_details(req)
    if isinstance(resp, dict) and resp.get("error") == 0 and req.user is not None:
        resp["hasShop"] = 1 if req.int("SysNo") in goods_in_store(req.user["SysNo"]) else 0
    return resp
