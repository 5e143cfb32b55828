"""Order area of the stub shop: addresses, logistics, promotion info (coupons and points), placing
an order from cart lines, paying it (wallet balance; Alipay/WeChat never pay here), order detail,
tracking and packing lists. Own state lives on STATE as order_* attributes; seed: seed_order.json.

  api/customer/check_address      -> DataResp<ArrayList<AddressItem>>
  api/customer/add_address        SysNo (edit), ReceiverName, ReceiverMobile, ProvinceId.. -> CommonResp
  api/customer/delete_address     SysNo, IsDelete (false: make default) -> CommonResp
  api/customer/get_identifying_code  SendCode 4 (wallet pay); other kinds go to the route before
  api/order/get_tracking_list     id_customer_addr, CarSkus -> TrackResp
  api/order/get_promotion_info    CarSkus, CartIds, PcdCode, TrackingCode -> DataResp<TicketPointResp>
  api/order/order_bill            CartIds, ReceiverId, CouponCode, Point, TrackingCode.. -> SubmitResp
  api/order/pay_config            -> DataResp<PayConfig>
  api/order/balance_payment       orderId -> CommonResp (pays from the wallet balance)
  api/order/yee_pay               orderId.. -> YeepayResp {url}: a page of this server (unpaid)
  api/order/yee_pay_page          orderId -> HTML with the order's payment state (changes nothing)
  api/order/order_detail          orderId -> OrderDetailResp
  api/order/order_track           orderId -> DataResp<TrackData>
  api/order/binning_list          order_id -> DataResp<ArrayList<BinningItem>>
"""

import copy
import json
import os
import random
import re
import time

import routes_account
import routes_returns
import shop_server
from shop_server import ROUTES, route, ok, fail, need_login, STATE, Response, md5_hex

SEED = {}


def load(state):
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed_order.json"),
              encoding="utf-8") as f:
        SEED.update(json.load(f))
    for u in SEED.get("users", []):
        state.users[u["SysNo"]] = dict(copy.deepcopy(u), signs=set())
    state.order_addresses = [copy.deepcopy(a) for a in SEED.get("addresses", [])]
    state.order_next_address = 1 + max([a["SysNo"] for a in state.order_addresses] or [0])
    state.order_seq = 0
    for o in SEED.get("orders", []):
        o = copy.deepcopy(o)
        o["created"] = int(time.time() - 86400 * o.pop("days_ago", 0))
        state.orders.append(o)


def money(x):
    return round(float(x) + 1e-9, 2)


def json_list(req, name):
    try:
        v = json.loads(req.str(name) or "[]")
        return v if isinstance(v, list) else []
    except ValueError:
        return []


# ----------------------------------------------------------------------------------------------
# Addresses
# ----------------------------------------------------------------------------------------------

def addresses_of(uid):
    return [a for a in STATE.order_addresses if a["user"] == uid]


def address_item(a):
    d = {k: v for k, v in a.items() if k != "user"}
    for i, k in enumerate(("Province", "City", "District")):
        d[k + "Id"] = a["PCDCode"].split("-")[i]
        d[k] = a["PCDDescription"].split("-")[i]
    return d


@route("api/customer/check_address")
def check_address(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        return ok(data=[address_item(a) for a in addresses_of(req.user["SysNo"])], version=0)


@route("api/customer/add_address")
def add_address(req):
    if req.user is None:
        return need_login()
    name, mobile = req.str("ReceiverName").strip(), req.str("ReceiverMobile").strip()
    ids = [req.str(k).strip() for k in ("ProvinceId", "CityId", "DistrictId")]
    names = [req.str(k).strip() for k in ("Province", "City", "District")]
    detail = req.str("Address").strip()
    if not name:
        return fail("请填写收货人")
    if not re.fullmatch(r"1\d{10}|0\d{2,3}-?\d{7,8}", mobile):
        return fail("请填写正确的手机号")
    if not all(ids) or not all(names):
        return fail("请选择地区")
    if not detail:
        return fail("请填写地址")
    uid = req.user["SysNo"]
    with STATE.lock:
        mine = addresses_of(uid)
        sys_no = req.int("SysNo")
        if sys_no > 0:
            a = next((x for x in mine if x["SysNo"] == sys_no), None)
            if a is None:
                return fail("地址不存在")
        else:
            a = {"SysNo": STATE.order_next_address, "user": uid}
            STATE.order_next_address += 1
            STATE.order_addresses.append(a)
        # the shop's back office reviews a new or changed address when it is saved, so it may
        # take the default (as on delete_address, only a reviewed address does)
        a.update(ReceiverName=name, ReceiverMobile=mobile, PCDCode="-".join(ids),
                 PCDDescription="-".join(names), Address=detail, Auditor=1,
                 IsDefault=req.bool("IsDefault") or not mine)
        if a["IsDefault"]:
            for x in addresses_of(uid):
                x["IsDefault"] = x is a
    return ok()


@route("api/customer/delete_address")
def delete_address(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        mine = addresses_of(req.user["SysNo"])
        a = next((x for x in mine if x["SysNo"] == req.int("SysNo")), None)
        if a is None:
            return fail("地址不存在")
        if req.bool("IsDelete"):
            STATE.order_addresses.remove(a)
        else:
            if a["Auditor"] != 1:
                return fail("地址审核中，不能设为默认")
            for x in mine:
                x["IsDefault"] = x is a
    return ok()


# ----------------------------------------------------------------------------------------------
# SMS code for paying from the wallet (SendCode 4): a new code each time, "sent" to the phone by
# writing it to the server's log ("SMS to <mobile>: ..."), as the account area sends its codes.
# ----------------------------------------------------------------------------------------------

_before_code = ROUTES.get("api/customer/get_identifying_code")


@route("api/customer/get_identifying_code")
def identifying_code(req):
    if req.int("SendCode") != 4:
        return _before_code(req) if _before_code else fail("不支持的验证码类型")
    if req.user is None:
        return need_login()
    if req.str("toMobile").strip() not in (req.user.get("mobile"), req.user.get("UserName")):
        return fail("手机号与账号不符")
    code = "%04d" % random.randint(0, 9999)
    print("SMS to %s: 【星河商城】您的钱包支付验证码是%s" % (req.str("toMobile").strip(), code), flush=True)
    hashed = md5_hex(md5_hex(md5_hex(code) + SEED.get("sms_salt", "")))
    return ok(data={"retransmissionTime": 60, "identifyingCode": hashed}, version=0)


# ----------------------------------------------------------------------------------------------
# Logistics and promotion info
# ----------------------------------------------------------------------------------------------

def track_options(province_id):
    def item(t):
        d = {k: v for k, v in t.items() if k != "not_to"}
        if province_id in t.get("not_to", []):
            d["is_valid"] = 0
        return d
    return ([item(t) for t in SEED.get("tracks", [])], [item(t) for t in SEED.get("express", [])],
            [item(t) for t in SEED.get("logistics", [])])


def find_track(code):
    for t in SEED.get("tracks", []) + SEED.get("express", []) + SEED.get("logistics", []):
        if t["code"] == code:
            return t
    return None


@route("api/order/get_tracking_list")
def tracking_list(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        a = next((x for x in addresses_of(req.user["SysNo"])
                  if x["SysNo"] == req.int("id_customer_addr")), None)
        if a is None:
            return fail("请选择收货地址")
        mine = [o for o in STATE.orders if o.get("user") == req.user["SysNo"] and o.get("track")]
    datas, kd, hy = track_options(a["PCDCode"].split("-")[0])
    last = max(mine, key=lambda o: o["created"])["track"]["company"] if mine else ""
    return ok(datas=datas, ExressCompanyList=kd, LogisticsCompanyList=hy, LastTrackingCompany=last)


def line_amount(line):
    """(unit price, quantity in pieces) of a cart line, as the cart shows it."""
    g, s = STATE.skus[line["SkuId"]]
    if line["PackageId"]:
        p = STATE.packages.get(line["PackageId"]) or {}
        ps = next((x for x in p.get("skus", []) if x["SkuId"] == line["SkuId"]), None)
        per = int(ps["number"]) if ps else 1
        return float(ps["p_price"] if ps else s["Price"]), line["Qty"] * per
    sk = shop_server.running_seckill(line["SkuId"]) if not line["B2fNo"] else None
    if sk:
        return float(sk["price"]), line["Qty"]
    price = float(s["Price"])
    steps = s.get("PriceStep") or []
    if len(steps) > 1:
        for st in sorted(steps, key=lambda x: x["quantity"]):
            if line["Qty"] >= st["quantity"]:
                price = float(st["amount"])
    return price, line["Qty"]


def chosen_lines(req):
    """The user's cart lines named by CartIds, or None when one is not in the cart."""
    ids = [int(i) for i in json_list(req, "CartIds") if str(i).lstrip("-").isdigit()]
    cart = STATE.cart_of(req.user["SysNo"])
    lines = [next((l for l in cart if l["SysId"] == i), None) for i in ids]
    if not lines or None in lines or any(l["SkuId"] not in STATE.skus for l in lines):
        return None
    return lines


def goods_total(lines):
    qty, amount = 0, 0.0
    for l in lines:
        price, n = line_amount(l)
        qty += n
        amount += price * n
    return qty, money(amount)


def freight_for(lines, code):
    cfg = STATE.config.get("cart", {})
    qty, amount = goods_total(lines)
    if qty >= int(cfg.get("free_con_qty", 0)) and amount >= float(cfg.get("free_con_money", 0)):
        return 0.0
    t = find_track(code) if code else None
    return float(t["exp_fee"]) if t else float((SEED.get("tracks") or [{}])[0].get("exp_fee", 0))


def coupons_of(uid):
    """The user's unused coupons, from the account area's store of them (claimed ones too)."""
    return [dict(routes_account.coupon_item(STATE.account.coupons[uc["coupon"]], 1, True), held=uc)
            for uc in STATE.account.user_coupons.get(uid, []) if routes_account.coupon_status(uc) == 0]


def coupon_item(c):
    return {k: v for k, v in c.items() if k != "held"}


@route("api/order/get_promotion_info")
def promotion_info(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        lines = chosen_lines(req)
        if lines is None:
            return fail("购物车商品已变化，请返回购物车重新选择")
        freight = freight_for(lines, req.str("TrackingCode"))
        coupons = [coupon_item(c) for c in coupons_of(req.user["SysNo"])]
        cfg = STATE.config.get("cart", {})
        data = {"PointNum": int(req.user.get("points", 0)), "LogisticPrice": freight,
                "CouponData": {"totalitems": len(coupons), "items": coupons},
                "NoyokeLogisticPrice": 0.0, "NoyokeDiscount": 0.0, "DepositAmount": 0.0,
                "ConsumableAmount": 0.0, "PackageMsg": "", "DebtOrderInfo": None,
                "ConTips": cfg.get("con_tips", "") if freight > 0 else ""}
    return ok(data=data, version=0)


# ----------------------------------------------------------------------------------------------
# Placing an order
# ----------------------------------------------------------------------------------------------

@route("api/order/order_bill")
def order_bill(req):
    user = req.user
    if user is None:
        return need_login()
    if not user.get("can_order", True):
        return fail("当前用户为观光用户不能下单")
    if STATE.config.get("cart", {}).get("stop_order"):
        return fail(STATE.config["cart"].get("stop_order_msg") or "暂停下单")
    uid = user["SysNo"]
    with STATE.lock:
        lines = chosen_lines(req)
        if lines is None:
            return fail("购物车商品已变化，请返回购物车重新选择")
        address = next((a for a in addresses_of(uid) if a["SysNo"] == req.int("ReceiverId")), None)
        if address is None or address["Auditor"] != 1:
            return fail("请选择审核通过的收货地址")
        for l in lines:
            g, s = STATE.skus[l["SkuId"]]
            if g.get("IsOnSale", 1) != 1:
                return fail("%s已下架" % g["Name"])
            if line_amount(l)[1] > s["Stock"]:
                return fail(shop_server.stock_msg(g, s))
        code = req.str("TrackingCode")
        track = find_track(code) if code else None
        if code and track is None:
            return fail("物流方式不存在")
        receiver_pay = req.int("TrackingPayWay") == 1
        _, goods = goods_total(lines)
        freight = 0.0 if receiver_pay else freight_for(lines, code)
        # coupons: each the user's own and unused, thresholds met, a non-overlay one alone
        wanted = [str(c) for c in json_list(req, "CouponCode")]
        mine = coupons_of(uid)
        coupons = [next((c for c in mine if wanted_code in (c["CouponCode"], str(c["SysNo"]))), None)
                   for wanted_code in wanted]
        if None in coupons or len(set(id(c) for c in coupons)) != len(coupons):
            return fail("纺券不可用")
        if len(coupons) > 1 and not all(c["IsOverlay"] for c in coupons):
            return fail("该纺券不能与其它纺券同时使用")
        if any(goods < float(c.get("MeetAmount", 0)) for c in coupons):
            return fail("未达到纺券使用条件")
        coupon_amount = min(goods + freight, sum(float(c["Price"]) for c in coupons))
        point = req.int("Point")
        if point < 0 or point % 100 or point > int(user.get("points", 0)):
            return fail("纺币数量不正确")
        point_amount = point / 100.0
        if point_amount > goods + freight - coupon_amount + 1e-9:
            return fail("纺币抵扣超过应付金额")
        STATE.order_seq += 1
        order_no = "SO%s%03d" % (time.strftime("%Y%m%d%H%M%S"), STATE.order_seq % 1000)
        order = {"OrderNo": order_no, "user": uid, "OrderStatus": 1, "PayStatus": 1,
                 "OrderType": 0, "created": int(time.time()),
                 "lines": [{"SkuId": l["SkuId"], "Qty": line_amount(l)[1],
                            "Price": line_amount(l)[0], "PackageId": l["PackageId"]}
                           for l in lines],
                 "address": dict(address), "track": track, "receiver_pay": receiver_pay,
                 "message": req.str("BuyerMessage"), "goods_amount": goods, "freight": freight,
                 "coupon_amount": money(coupon_amount), "point_amount": point_amount,
                 "pay_amount": money(goods + freight - coupon_amount - point_amount),
                 "paid_amount": 0.0}
        STATE.orders.append(order)
        for c in coupons:
            c["held"]["status"] = 1
        user["coupons"] = len(coupons_of(uid))
        if point:
            STATE.account.points.setdefault(uid, []).insert(0, routes_account.point_record(
                STATE.account, int(user.get("points", 0)), -point, 2, "订单抵扣", time.time()))
        user["points"] = int(user.get("points", 0)) - point
        cart = STATE.cart_of(uid)
        cart[:] = [l for l in cart if l not in lines]
    return ok(order_no=order_no, order_id=order_no)


# The order list (shop_server) sums the lines; an order placed here shows what is to be paid.
_list_item = shop_server.order_item


def order_item(req, o):
    item = _list_item(req, o)
    if "pay_amount" in o:
        item["PayAmount"] = o["pay_amount"]
    return item


shop_server.order_item = order_item


# ----------------------------------------------------------------------------------------------
# Paying
# ----------------------------------------------------------------------------------------------

def order_of(req, order_no):
    return next((o for o in STATE.orders
                 if o["OrderNo"] == order_no and o.get("user") == req.user["SysNo"]), None)


def pay_amount(o):
    if "pay_amount" in o:
        return o["pay_amount"]
    return money(sum(float(l.get("Price", STATE.skus[l["SkuId"]][1]["Price"])) * l["Qty"]
                     for l in o.get("lines", []) if l["SkuId"] in STATE.skus))


@route("api/order/pay_config")
def pay_config(req):
    data = dict(SEED.get("pay_config", {}))
    for kind in ("alipay", "wxpay"):
        for what in ("order", "wallet"):
            data["%s_%s_notify_url" % (kind, what)] = "%s/api/order/notify/%s_%s" % (
                req.base, kind, what)
    return ok(data=data, version=0)


def wallet_balance(uid):
    return routes_account.wallet_of(STATE.account, uid)["balance"]


@route("api/order/balance_payment")
def balance_payment(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    with STATE.lock:
        o = order_of(req, req.str("orderId"))
        if o is None:
            return fail("订单不存在")
        if o.get("OrderStatus") != 1:
            return fail("订单已付款或已作废")
        due = money(pay_amount(o) - o.get("paid_amount", 0.0))
        # The wallet is the one the wallet screen shows (the account area's), and so is its log.
        w = routes_account.wallet_of(STATE.account, uid)
        if w["balance"] + 1e-9 < due:
            return fail("钱包余额不足")
        w["balance"] = money(w["balance"] - due)
        STATE.account.wallet_log.setdefault(uid, []).insert(0, {
            "id": routes_account.new_id(STATE.account), "time": time.time(), "source": 7,
            "amount": due, "active_type": 0, "balance": w["balance"], "outTradeNo": o["OrderNo"],
            "orderAmount": due})
        o.update(paid_amount=money(o.get("paid_amount", 0.0) + due), OrderStatus=2, PayStatus=3,
                 paid_at=int(time.time()), pay_way="wallet")
    return ok()


@route("api/order/yee_pay")
def yee_pay(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        o = order_of(req, req.str("orderId"))
        if o is None:
            return fail("订单不存在")
        if o.get("OrderStatus") != 1:
            return fail("订单已付款或已作废")
    return {"error": 0, "msg": "", "url": "%s/api/order/yee_pay_page?orderId=%s" % (
        req.base, o["OrderNo"])}


@route("api/order/yee_pay_page")
def yee_pay_page(req):
    # The outside payment page: no payment service is reachable here, so it only tells the state.
    o = next((x for x in STATE.orders if x["OrderNo"] == req.str("orderId")), None)
    state = "未找到订单" if o is None else ("未支付" if o.get("OrderStatus") == 1 else "已处理")
    html = ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>易宝支付</title></head>"
            "<body><h3>订单 %s</h3><p>%s</p><p>支付服务不可用，订单未支付。</p></body></html>"
            % (req.str("orderId"), state))
    return Response(html, "text/html; charset=utf-8")


# ----------------------------------------------------------------------------------------------
# Detail, tracking, packing list
# ----------------------------------------------------------------------------------------------

def detail_pay_status(o):
    # OrderDetailResp: 0 unpaid, 1 cancelled, 2 paid, 3 signed
    return {1: 0, 2: 2, 3: 3, 4: 1}.get(o.get("OrderStatus"), 0)


@route("api/order/order_detail")
def order_detail(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        o = order_of(req, req.str("orderId"))
        if o is None:
            return fail("订单不存在")
        skus = []
        # Shipped as order_track tells it; the days since then decide Add2ReturnActivity's prompt.
        shipped = o.get("paid_at", o["created"]) + 3600 * 5 if o.get("OrderStatus") == 3 else 0
        for l in o.get("lines", []):
            if l["SkuId"] not in STATE.skus:
                continue
            g, s = STATE.skus[l["SkuId"]]
            price = float(l.get("Price", s["Price"]))
            # pieces in the user's returns (not cancelled), and of those in completed returns
            returned = routes_returns.returned_qty(req.user["SysNo"], o["OrderNo"], l["SkuId"])
            done = sum(it["returnAmount"] for r in STATE.returns["orders"]
                       if r["user"] == req.user["SysNo"] and r["status"] == 10
                       for it in r["items"]
                       if it["idOrder"] == o["OrderNo"] and it["skuId"] == str(l["SkuId"]))
            skus.append({"Name": g["Name"], "ImgUrl": req.img(g["images"][0]), "Qty": l["Qty"],
                         "Price": price, "LsPrice": float(s["LsPrice"]),
                         "SizeName": s["SizeName"], "SkuSysno": s["SkuId"],
                         "SpuId": str(g["SysNo"]), "ApportionProAmount": money(price * l["Qty"]),
                         "Stock": s["Stock"], "ReQty": max(l["Qty"] - returned, 0), "B2fNo": 0,
                         "Type": 0, "PackageId": 0, "PackageName": "",
                         "tuihuo": 1 if returned >= l["Qty"] else 0, "tuihuoQuantity": done,
                         "delivery_time": int(shipped), "PackageStatus": 1, "OrderItemSysNo": 0})
        total = pay_amount(o)
        goods = o.get("goods_amount", total)
        a = o.get("address") or next((x for x in addresses_of(req.user["SysNo"])
                                      if x["IsDefault"]), {})
        expire = o["created"] + 86400
        policy = STATE.returns["policy"]
        d = ok(OrderId=o["OrderNo"], PayStatus=detail_pay_status(o), Type=0,
               is_cancel=1 if o.get("OrderStatus") == 4 else 0,
               TimeOut=1 if o.get("OrderStatus") == 1 and time.time() > expire else 0,
               ExpireTime=time.strftime("%Y-%m-%d %H:%M", time.localtime(expire)),
               isDone=1 if o.get("OrderStatus") == 3 else 0, ConTips="",
               returnPrompt=list(policy.get("prompt", [])),
               returnPromptStrat=int(policy.get("start", 0)),
               returnPromptEnd=int(policy.get("end", 0)),
               Sku=skus, isAblePayBalance=1 if o.get("OrderStatus") == 1 else 0,
               isPaidDepositAmount=0, CreateTime=str(o["created"]), OrderAmount=goods,
               PaidAmount=o.get("paid_amount", total if o.get("OrderStatus") in (2, 3) else 0.0),
               PayAmount=total, ChargeRate=0.0, CouponProAmount=o.get("coupon_amount", 0.0),
               DepositAmount=0.0, HAmount=0.0, IntegralProAmount=o.get("point_amount", 0.0),
               OtherProAmount=0.0, AvailableBal=wallet_balance(req.user["SysNo"]),
               WalletBalance=wallet_balance(req.user["SysNo"]),
               bl_status=STATE.p2p.bl_status(req.user["SysNo"]) if hasattr(STATE, "p2p")
               else dict(SEED.get("bailing", {})), LoanStatus=bool(o.get("LoanStatus")),
               proAmount=money(o.get("coupon_amount", 0.0) + o.get("point_amount", 0.0)),
               Freight=o.get("freight", 0.0), Address=a.get("Address", ""),
               PCD=a.get("PCDDescription", ""), ReceiverName=a.get("ReceiverName", ""),
               ReceiverMobile=a.get("ReceiverMobile", ""), DebtOrderInfo=None)
    return d


def stamp(t):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(t))


@route("api/order/order_track")
def order_track(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        o = order_of(req, req.str("orderId"))
        if o is None:
            return fail("订单不存在")
        status = o.get("OrderStatus")
        if status not in (2, 3):
            return ok(data={"Items": []}, version=0)
        paid = o.get("paid_at", o["created"])
        company = (o.get("track") or {}).get("company", "默认物流")
        events = [{"Time": stamp(paid), "Info": "订单已付款，等待仓库打包"}]
        if status == 3:
            events.insert(0, {"Time": stamp(paid + 3600 * 5), "Info": "仓库已发货，承运：" + company})
            events.insert(0, {"Time": stamp(paid + 86400 * 2), "Info": "快件已签收"})
        title = "已签收" if status == 3 else "待发货"
    return ok(data={"Items": [{"Status": 1 if status == 3 else 0, "TitleInfo": title,
                               "Items": events}]}, version=0)


@route("api/order/binning_list")
def binning_list(req):
    if req.user is None:
        return need_login()
    size = max(1, int(SEED.get("box_size", 10)))
    with STATE.lock:
        o = order_of(req, req.str("order_id"))
        if o is None:
            return fail("订单不存在")
        if o.get("OrderStatus") not in (2, 3):
            return ok(data=[], version=0)
        boxes, box = [], []
        for l in o.get("lines", []):
            if l["SkuId"] not in STATE.skus:
                continue
            g, s = STATE.skus[l["SkuId"]]
            left = l["Qty"]
            while left > 0:
                room = size - sum(x["quantity"] for x in box)
                n = min(room, left)
                box.append({"cateName": shop_server.category_name(g), "goodsName": g["Name"],
                            "sku": s["SkuId"], "size": s["SizeName"], "quantity": n,
                            "ImgUrl": req.img(g["images"][0])})
                left -= n
                if n == room:
                    boxes.append(box)
                    box = []
        if box:
            boxes.append(box)
    items = [{"boxId": "%s-%d" % (o["OrderNo"][-4:], i + 1),
              "totalCount": sum(x["quantity"] for x in b), "detail": b}
             for i, b in enumerate(boxes)]
    return ok(data=[{"invoiceId": "FH" + o["OrderNo"][2:], "items": items}], version=0)
