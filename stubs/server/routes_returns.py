"""Returns and complaints of the stub shop server (see shop_server.py).

  api/returngoods/add_return_goods_cart     idOrder, skuId, returnAmount, returnReason, remarks, pic
                                            -> CommonResp; a line of the user's delivered order
  api/returngoods/return_goods_cart_detail  -> DataResp<ArrayList<ReturnEditItem>>
  api/returngoods/delete_return_cart_goods  id -> CommonResp
  api/returngoods/submit_return_order       item (JSON list of ReturnEditItem), rid -> CommonResp;
                                            without rid the cart's lines become a new return, with
                                            the rid of a rejected return that return is resubmitted
  api/returngoods/return_goods_order_list   identifying -> ReturnListResp
  api/returngoods/return_goods_order_detail rid -> ReturnDetailResp
  api/returngoods/cancel_return_goods_order rid -> CommonResp
  api/returngoods/apply_again               rid -> CommonResp (a rejected return is applied again)
  api/returngoods/submit_logistics          rid, express, freightWay, freight, expressOddNumber,
                                            logistics_pic -> CommonResp
  api/returngoods/return_address            -> ReturnResp {"showdata": {addr, receiver, tel}}
  api/customer/customer_complain            Content, ContactWay, Imgs (JSON list) -> CommonResp
  api/customer/complain_list                Page, Size -> DataResp<SuggestionData>

Return states (ReturnListFragment's constants): 14 waiting for audit, 2 waiting for the supplier,
12 agreed (the user enters the carrier), 13 rejected, 0/1 goods on the way / being checked,
10 completed, 11 cancelled. A cancelled return gives its quantities back.
State: STATE.returns = {"carts": {uid: [line]}, "orders": [return], "complaints": [..], ...}; its
"policy" (the return prompt and its day limits) goes out with the order detail (routes_order.py).
"""

import json
import os
import re
import time

from shop_server import route, ok, fail, need_login, STATE

RETURNABLE_ORDER_STATUS = 3  # delivered (CanReturnOrderListFragment.HasDelivery)
REASONS = 7  # entries of R.array.array_return
CANCELLABLE = (14, 2, 12, 13)
# identifying of the list screens -> states shown
GROUPS = {14: (14, 2), 1: (0, 1), 10: (10,), 11: (11,), 12: (12, 13)}


def load(state):
    here = os.path.dirname(os.path.abspath(__file__))
    with open(os.path.join(here, "seed_returns.json"), encoding="utf-8") as f:
        seed = json.load(f)
    now = time.time()
    data = {"address": seed.get("address", {}), "carriers": seed.get("carriers", []),
            "policy": seed.get("policy", {}), "carts": {}, "orders": [], "complaints": [], "next_id": 1, "next_rid": 1}
    state.returns = data
    for r in seed.get("returns", []):
        r = dict(r)
        r["created"] = int(now - 86400 * r.pop("days_ago", 0))
        r["items"] = [new_line(dict(it)) for it in r["items"]]
        r.setdefault("rejected", [])
        data["orders"].append(r)


def new_line(line):
    data = STATE.returns
    line["id"] = data["next_id"]
    data["next_id"] += 1
    return line


def fmt_time(t):
    return time.strftime("%Y-%m-%d %H:%M", time.localtime(t))


def order_line(user, order_no, sku_id):
    """The user's order and its line of this SKU, or an error message."""
    order = next((o for o in STATE.orders if o.get("OrderNo") == order_no
                  and o.get("user") == user["SysNo"]), None)
    if order is None:
        return None, None, "订单不存在"
    if order.get("OrderStatus") != RETURNABLE_ORDER_STATUS:
        return None, None, "该订单当前不能退货"
    line = next((l for l in order.get("lines", []) if str(l["SkuId"]) == str(sku_id)), None)
    if line is None or str(sku_id) not in STATE.skus:
        return None, None, "订单中没有该商品"
    return order, line, None


def returned_qty(uid, order_no, sku_id, skip_rid=None):
    """Pieces of this order line in the user's returns that are not cancelled."""
    n = 0
    for r in STATE.returns["orders"]:
        if r["user"] != uid or r["status"] == 11 or r["rid"] == skip_rid:
            continue
        n += sum(it["returnAmount"] for it in r["items"]
                 if it["idOrder"] == order_no and it["skuId"] == str(sku_id))
    return n


def item_json(req, uid, it, skip_rid=None):
    order, line, _ = order_line(STATE.users[uid], it["idOrder"], it["skuId"])
    g, s = STATE.skus[it["skuId"]]
    bought = line["Qty"] if line else 0
    return {"id": it["id"], "returnGoodsCartSysNo": it["id"], "returnAmount": it["returnAmount"],
            "returnReason": it.get("returnReason", 0), "remarks": it.get("remarks", ""),
            "imgs": [req.img(p) for p in it.get("imgs", [])], "packageId": 0, "packageName": "",
            "unitPrice": float(line.get("Price", s["Price"])) if line else float(s["Price"]),
            "ApportionProAmount": 0.0, "goodsName": g["Name"], "img": req.img(g["images"][0]),
            "size": s.get("SizeName", ""), "idOrder": it["idOrder"], "goodsId": str(g["SysNo"]),
            "skuId": it["skuId"], "deliveryAmount": bought,
            "ReQty": bought - returned_qty(uid, it["idOrder"], it["skuId"], skip_rid)}


def cart(uid):
    return STATE.returns["carts"].setdefault(uid, [])


def user_return(req):
    rid = req.str("rid").strip()
    return next((r for r in STATE.returns["orders"]
                 if r["rid"] == rid and r["user"] == req.user["SysNo"]), None)


def check_amounts(uid, lines, skip_rid=None):
    """lines: (order_no, sku, amount); the amounts of one order line together may not exceed what
    was bought less what is already returned."""
    want = {}
    for order_no, sku, amount in lines:
        order, line, err = order_line(STATE.users[uid], order_no, sku)
        if err:
            return err
        if amount < 1:
            return "请选择退货数量"
        want[(order_no, sku)] = want.get((order_no, sku), 0) + amount
        left = line["Qty"] - returned_qty(uid, order_no, sku, skip_rid)
        if want[(order_no, sku)] > left:
            return "%s最多还可退%d件" % (STATE.skus[sku][0]["Name"], max(left, 0))
    return None


@route("api/returngoods/add_return_goods_cart")
def add_return_cart(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    order_no, sku = req.str("idOrder").strip(), req.str("skuId").strip()
    amount, reason = req.int("returnAmount"), req.int("returnReason")
    if not 1 <= reason <= REASONS:
        return fail("请选择退货原因")
    if not req.str("remarks").strip():
        return fail("请填写退货描述")
    with STATE.lock:
        lines = cart(uid)
        existing = next((l for l in lines if l["idOrder"] == order_no and l["skuId"] == sku), None)
        in_cart = existing["returnAmount"] if existing else 0
        err = check_amounts(uid, [(order_no, sku, amount + in_cart)])
        if err:
            return fail(err)
        pics = [p for p in req.str("pic").split(",") if p.strip()]
        if existing:
            existing["returnAmount"] += amount
            existing.update(returnReason=reason, remarks=req.str("remarks").strip())
            existing["imgs"] += pics
        else:
            lines.append(new_line({"idOrder": order_no, "skuId": sku, "returnAmount": amount,
                                   "returnReason": reason, "remarks": req.str("remarks").strip(),
                                   "imgs": pics}))
    return ok()


@route("api/returngoods/return_goods_cart_detail")
def return_cart(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    with STATE.lock:
        return ok(data=[item_json(req, uid, l) for l in cart(uid)], version=0)


@route("api/returngoods/delete_return_cart_goods")
def delete_return_cart(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        lines = cart(req.user["SysNo"])
        line = next((l for l in lines if l["id"] == req.int("id")), None)
        if line is None:
            return fail("退货车中没有该商品")
        lines.remove(line)
    return ok()


def edited(sent, line):
    """The line as the user edited it on the return form."""
    imgs = [p for p in (sent.get("imgs") or []) if p]
    return dict(line, returnAmount=int(sent.get("returnAmount") or 0),
                returnReason=int(sent.get("returnReason") or 0),
                remarks=(sent.get("remarks") or "").strip(), imgs=imgs)


@route("api/returngoods/submit_return_order")
def submit_return(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    try:
        sent = json.loads(req.str("item") or "[]")
    except ValueError:
        return fail("参数错误")
    if not isinstance(sent, list) or not sent or not all(isinstance(s, dict) for s in sent):
        return fail("无退货商品")
    with STATE.lock:
        rid = req.str("rid").strip()
        ret = user_return(req) if rid else None
        if rid and ret is None:
            return fail("退货单不存在")
        if ret is not None and ret["status"] != 13:
            return fail("该退货单不能修改")
        source = ret["items"] if ret else cart(uid)
        by_id = {l["id"]: l for l in source}
        new = []
        for s in sent:
            line = by_id.get(int(s.get("id") or 0))
            if line is None:
                return fail("退货商品不存在，请刷新后重试")
            new.append(edited(s, line))
        for l in new:
            if not 1 <= l["returnReason"] <= REASONS:
                return fail("请选择退货原因")
            if not l["imgs"]:
                return fail("请上传退货商品图片")
        err = check_amounts(uid, [(l["idOrder"], l["skuId"], l["returnAmount"]) for l in new],
                            ret["rid"] if ret else None)
        if err:
            return fail(err)
        if ret is not None:
            ret["items"] = new
            ret["status"] = 14
            return ok()
        data = STATE.returns
        ret = {"rid": "TH%s%03d" % (time.strftime("%Y%m%d"), data["next_rid"]), "user": uid,
               "status": 14, "created": int(time.time()), "items": new, "rejected": []}
        data["next_rid"] += 1
        data["orders"].append(ret)
        sent_ids = set(l["id"] for l in new)
        source[:] = [l for l in source if l["id"] not in sent_ids]
    return ok()


def total(r):
    amount = 0.0
    for it in r["items"]:
        order, line, _ = order_line(STATE.users[r["user"]], it["idOrder"], it["skuId"])
        price = line.get("Price", STATE.skus[it["skuId"]][1]["Price"]) if line else 0
        amount += float(price) * it["returnAmount"]
    return round(amount, 2)


@route("api/returngoods/return_goods_order_list")
def return_list(req):
    if req.user is None:
        return need_login()
    identifying = req.int("identifying")
    states = GROUPS.get(identifying, (identifying,))
    with STATE.lock:
        rows = [r for r in STATE.returns["orders"]
                if r["user"] == req.user["SysNo"] and r["status"] in states]
        rows.sort(key=lambda r: -r["created"])
        return ok(item=[{"rid": r["rid"], "createTime": fmt_time(r["created"]),
                         "myStatus": r["status"], "totalAmount": total(r)} for r in rows])


@route("api/returngoods/return_goods_order_detail")
def return_detail(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        r = user_return(req)
        if r is None:
            return fail("退货单不存在")
        return ok(status=r["status"], rid=r["rid"], express=r.get("express", ""),
                  expressOddNumber=r.get("expressOddNumber", ""),
                  freightWay=r.get("freightWay", 0), freight=r.get("freight", 0.0),
                  totalAmount=total(r), company=list(STATE.returns["carriers"]),
                  item=[item_json(req, r["user"], it, r["rid"]) for it in r["items"]],
                  logistics_pic=[req.img(p) for p in r.get("logistics_pic", [])],
                  rejected=list(r["rejected"]))


@route("api/returngoods/cancel_return_goods_order")
def cancel_return(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        r = user_return(req)
        if r is None:
            return fail("退货单不存在")
        if r["status"] not in CANCELLABLE:
            return fail("该退货单不能取消")
        r["status"] = 11
    return ok()


@route("api/returngoods/apply_again")
def apply_again(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        r = user_return(req)
        if r is None:
            return fail("退货单不存在")
        if r["status"] != 13:
            return fail("该退货单不能再次申请")
        r["status"] = 14
    return ok()


@route("api/returngoods/submit_logistics")
def submit_logistics(req):
    if req.user is None:
        return need_login()
    express, number = req.str("express").strip(), req.str("expressOddNumber").strip()
    try:
        freight = float(req.str("freight") or 0)
    except ValueError:
        freight = 0.0
    with STATE.lock:
        r = user_return(req)
        if r is None:
            return fail("退货单不存在")
        if r["status"] != 12:
            return fail("该退货单当前不能录入物流")
        if express not in STATE.returns["carriers"]:
            return fail("请选择快递公司")
        if not number:
            return fail("请填写快递单号")
        if freight <= 0:
            return fail("请输入运费")
        r.update(express=express, expressOddNumber=number, freight=round(freight, 2),
                 freightWay=req.int("freightWay"), status=0,
                 logistics_pic=[p for p in req.str("logistics_pic").split(",") if p.strip()])
    return ok()


@route("api/returngoods/return_address")
def return_address(req):
    return {"showdata": dict(STATE.returns["address"])}


@route("api/customer/customer_complain")
def complain(req):
    if req.user is None:
        return need_login()
    content, contact = req.str("Content").strip(), req.str("ContactWay").strip()
    if not content:
        return fail("建议内容不能为空")
    if not re.fullmatch(r"1\d{10}", contact):
        return fail("请输入正确的手机号")
    try:
        imgs = json.loads(req.str("Imgs") or "[]")
    except ValueError:
        return fail("参数错误")
    with STATE.lock:
        items = STATE.returns["complaints"]
        items.append({"SysNo": len(items) + 1, "user": req.user["SysNo"], "Content": content,
                      "ContactWay": contact, "Imgs": [str(i) for i in imgs or [] if i],
                      "SuggestTime": fmt_time(time.time()), "HandleTime": "", "Status": 0,
                      "HandlePerson": ""})
    return ok()


@route("api/customer/complain_list")
def complain_list(req):
    if req.user is None:
        return need_login()
    page, size = max(1, req.int("Page", 1)), max(1, req.int("Size", 10))
    with STATE.lock:
        mine = [c for c in STATE.returns["complaints"] if c["user"] == req.user["SysNo"]]
    mine.sort(key=lambda c: -c["SysNo"])
    items = []
    for c in mine[(page - 1) * size: page * size]:
        c = {k: v for k, v in c.items() if k != "user"}
        c["Imgs"] = [req.img(i) for i in c["Imgs"]]
        items.append(c)
    return ok(data={"totalitems": len(mine), "items": items}, version=0)
