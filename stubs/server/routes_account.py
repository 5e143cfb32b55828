"""Account area of the stub shop server: registration and passwords with SMS codes, the user's
profile, points, coupons, collections, the wallet (recharge, log, withdrawals and their accounts).

State: STATE.users (shared) and STATE.account (this area), seeded from seed_account.json.
SMS codes are "sent" by writing the message to the server's log ("SMS to <mobile>: ...").

  api/customer/get_identifying_code        toMobile, SendCode -> DataResp<SendCodeRespData>
  api/customer/register                    Account, Passwd, DxCode, Province, City, District,
                                           code (referrer's share code) -> CommonResp
  api/customer/modify_pwd                  Account, Passwd, DxCode -> CommonResp
  api/customer/modify_customer_information Name, Gender, BirthDay, HeadPicture -> CommonResp
  api/customer/sign_in                     the core route, plus a points record per sign-in
  api/customer/points_detail               page, size, ChangeType -> DataResp<QueryPointData>
  api/customer/get_unreceive_coupon_list   Page, Size -> DataResp<TicketAllData>
  api/customer/receive_coupon              CouponsysNo -> CommonResp
  api/customer/receive_coupon_onekey       -> CommonResp
  api/customer/get_coupon_list             CouponStatus (0 unused, 1 used, 2 expired), Page, Size
                                           -> TicketUserData
  api/activity/coupon_info                 cid -> DataResp<TicketUseItem>
  api/customer/my_collection               Page, Size -> MyCollectionResp
  api/customer/customer_wallet             -> WalletResp
  api/customer/transaction_list            identifying (1 all, 2 in, 3 out), source, page, size
                                           -> WalletLogListResp
  api/customer/transaction_detail          id, identifying -> WalletLogDetailResp
  api/customer/wallet_recharge             amount, payment_type -> DataResp<RechargeRespData>;
                                           the recharge stays unpaid until a payment is confirmed
  api/customer/cash_account_list           -> DataResp<ArrayList<AccountItem>>
  api/customer/add_cash_account            account_type, account, account_name -> CommonResp
  api/customer/cash_rate                   -> CashActivity.CateResp {poundage, min_balance}
  api/customer/cash_apply                  account_id, amount -> CommonResp; lowers the balance
  api/customer/cash_log                    page, size -> DataResp<ArrayList<CashLogRespData>>
  api/customer/thirdparty_login            type (1 WeChat), code -> DataResp<UserModel>, sets the
                                           cookie; a WeChat account bound to no user is refused
                                           with the hint to log in and bind it
  api/customer/thirdparty_binding          type, code -> CommonResp; binds the WeChat account to
                                           the logged-in user

WeChat itself is not here: a WeChat sign-in code is "<openid>.<anything>" (the account WeChat's
code exchange would name), and each code is taken once. A new account gets the shop's service
manager (seed "manager").
"""

import copy
import json
import os
import random
import time

from shop_server import (ROUTES, route, ok, fail, need_login, STATE, md5_hex, good_item,
                         start_session)

# InsertCodeView checks a typed code against identifyingCode: md5(code) for a registration
# code, md5(md5(md5(code) + SALT)) for the others (the app's own salt).
SALT = "YOUR_SALT_HERE"
CODE_TTL = 600
RETRANSMISSION = 60
SOURCES = {0: "退款转入", 1: "订单返利", 3: "活动转入", 5: "退货结算", 6: "提现", 7: "订单支付",
           8: "充值"}


class Account:
    pass


def load(state):
    here = os.path.dirname(os.path.abspath(__file__))
    with open(os.path.join(here, "seed_account.json"), encoding="utf-8") as f:
        seed = json.load(f)
    now = time.time()
    a = Account()
    a.codes = {}  # (mobile, type) -> (code, sent at)
    a.rate = dict(seed.get("cash_rate", {}))
    a.manager = dict(seed.get("manager", {}))
    for u in seed.get("users", []):
        state.users[u["SysNo"]] = dict(u, signs=set())
    a.wechat = {w["openid"]: w["user"] for w in seed.get("wechat", [])}  # openid -> user
    for uid in a.wechat.values():
        state.users[uid]["isBindingWx"] = True
    a.wx_codes = set()  # WeChat codes already taken
    a.next_id = 1000
    a.points = {}
    for p in sorted(seed.get("points_log", []), key=lambda p: -p["days_ago"]):
        u = state.users[p["user"]]
        log = a.points.setdefault(u["SysNo"], [])
        old = log[0]["NewValue"] if log else 0
        log.insert(0, point_record(a, old, p["ChangeValue"], p["SourceType"], p["SourceDetail"],
                                   now - 86400 * p["days_ago"]))
    a.coupons = {}
    for c in seed.get("coupons", []):
        c = copy.deepcopy(c)
        c["start"] = now - 86400 * c.pop("starts_days_ago")
        c["end"] = now + 86400 * c.pop("ends_in_days")
        a.coupons[c["SysNo"]] = c
    a.user_coupons = {}
    for uc in seed.get("user_coupons", []):
        a.user_coupons.setdefault(uc["user"], []).append(
            {"coupon": uc["coupon"], "status": uc["status"], "got": now - 86400})
    a.wallets = {w["user"]: dict(w) for w in seed.get("wallets", [])}
    a.wallet_log = {}
    for e in sorted(seed.get("wallet_log", []), key=lambda e: -e["days_ago"]):
        prev = a.wallet_log.get(e["user"], [])
        bal = prev[0]["balance"] if prev else 0.0
        rec = {"id": new_id(a), "time": now - 86400 * e["days_ago"], "source": e["source"],
               "amount": e["amount"], "active_type": e["active_type"],
               "balance": round(bal + {1: 1, 0: -1}.get(e["active_type"], 0) * e["amount"], 2)}
        rec.update({k: e[k] for k in ("outTradeNo", "transactionId", "orderAmount", "freight",
                                      "remark", "status", "account") if k in e})
        if "paid_days_ago" in e:  # a withdrawal the shop has paid out (settled)
            rec["audit"] = now - 86400 * e["paid_days_ago"]
        a.wallet_log.setdefault(e["user"], []).insert(0, rec)
    a.cash_accounts = {}
    for c in seed.get("cash_accounts", []):
        add_account(a, c["user"], c["account_type"], c["account"], c["account_name"])
    a.cash_log = {u: [e for e in log if e["source"] == 6]  # user -> [withdrawals], newest first
                  for u, log in a.wallet_log.items()}
    a.recharges = {}  # out_trade_no -> recharge
    state.account = a


def new_id(a):
    a.next_id += 1
    return a.next_id


def wallet_of(a, uid):
    return a.wallets.setdefault(uid, {"user": uid, "balance": 0.0, "lock": 0.0, "unpaid": 0.0,
                                      "non_present": 0.0})


def add_account(a, uid, account_type, account, name):
    item = {"account_id": new_id(a), "account_type": int(account_type), "account": account,
            "account_name": name}
    a.cash_accounts.setdefault(uid, []).append(item)
    return item


def time_str(t):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(t))


def page_of(items, page, size):
    page, size = max(1, page), max(1, size)
    return items[(page - 1) * size: page * size]


def find_user(mobile):
    for u in STATE.users.values():
        if mobile and mobile in (u.get("mobile"), u.get("account")):
            return u
    return None


# ----------------------------------------------------------------------------------------------
# SMS codes, registration, passwords, profile
# ----------------------------------------------------------------------------------------------

def code_hash(code, kind):
    if kind == 1:
        return md5_hex(code)
    return md5_hex(md5_hex(md5_hex(code) + SALT))


@route("api/customer/get_identifying_code")
def send_code(req):
    mobile = req.str("toMobile").strip()
    kind = req.int("SendCode")
    if not (len(mobile) == 11 and mobile.isdigit() and mobile.startswith("1")):
        return fail("请输入正确的手机号")
    user = find_user(mobile)
    if kind == 1 and user is not None:
        return fail("该手机号已注册，请直接登录")
    if kind in (2, 3) and user is None:
        return fail("该手机号尚未注册")
    if kind not in (1, 2, 3) and (req.user is None or req.user.get("mobile") != mobile):
        return need_login() if req.user is None else fail("请使用本人手机号")
    a = STATE.account
    with STATE.lock:
        # A new code replaces the one sent before (the app waits retransmissionTime to resend).
        code = "%04d" % random.randint(0, 9999)
        a.codes[(mobile, kind)] = (code, time.time())
    print("SMS to %s: 【星河商城】您的验证码是%s，%d分钟内有效" % (mobile, code, CODE_TTL // 60), flush=True)
    return ok(data={"retransmissionTime": RETRANSMISSION, "identifyingCode": code_hash(code, kind)},
              version=0)


def take_code(mobile, kinds, code):
    """True when code is the one last sent to mobile for one of kinds; a right code is used up."""
    a = STATE.account
    with STATE.lock:
        for kind in kinds:
            sent = a.codes.get((mobile, kind))
            if sent and sent[0] == code and time.time() - sent[1] < CODE_TTL:
                del a.codes[(mobile, kind)]
                return True
    return False


@route("api/customer/register")
def register(req):
    mobile = req.str("Account").strip()
    password = req.str("Passwd")
    if not (len(mobile) == 11 and mobile.isdigit()):
        return fail("请输入正确的手机号")
    if len(password) < 6:
        return fail("密码不能少于6位")
    with STATE.lock:
        if find_user(mobile) is not None:
            return fail("该手机号已注册，请直接登录")
        if not take_code(mobile, (1,), req.str("DxCode").strip()):
            return fail("验证码错误")
        ref = req.str("code").strip()
        referrer = next((u for u in STATE.users.values() if ref and u.get("ShareCode") == ref),
                        None)
        uid = max(STATE.users) + 1
        STATE.users[uid] = {
            "SysNo": uid, "mobile": mobile, "password_md5": md5_hex(password),
            "UserName": mobile[:3] + "****" + mobile[-4:], "HeadPicture": "", "UserLevel": 1,
            "Gender": 0, "BirthDay": "", "IsAudit": False, "CusMgPic": "", "CusMgName": "",
            "CusMgPhoneNo": "", "AfterSale": "", "ShareCode": "FA%d" % (1000 + uid),
            "IsDiscount": False, "IsOrder": False, "svipTime": "0", "isBindingWx": False,
            "showWallet": False, "fan": {"s": 0, "u": ""}, "kang": {"s": 0, "u": ""},
            "can_order": True, "points": 0, "coupons": 0, "signs": set(),
            "Province": req.str("Province"), "City": req.str("City"),
            "District": req.str("District"),
            "referrer": referrer["SysNo"] if referrer else 0,
        }
        STATE.users[uid].update(STATE.account.manager)
    return ok()


@route("api/customer/modify_pwd")
def modify_pwd(req):
    mobile = req.str("Account").strip()
    password = req.str("Passwd")
    user = find_user(mobile)
    if user is None:
        return fail("该手机号尚未注册")
    if len(password) < 6:
        return fail("密码不能少于6位")
    if not take_code(mobile, (2, 3), req.str("DxCode").strip()):
        return fail("验证码错误")
    with STATE.lock:
        user["password_md5"] = md5_hex(password)
    return ok()


@route("api/customer/modify_customer_information")
def modify_info(req):
    user = req.user
    if user is None:
        return need_login()
    name = req.str("Name").strip()
    if not name:
        return fail("昵称不能为空")
    with STATE.lock:
        user["UserName"] = name
        user["Gender"] = req.int("Gender", user.get("Gender", 0))
        user["BirthDay"] = req.str("BirthDay")
        user["HeadPicture"] = req.str("HeadPicture")
    return ok()


# ----------------------------------------------------------------------------------------------
# Points
# ----------------------------------------------------------------------------------------------

def point_record(a, old, change, source_type, detail, t):
    return {"SysNo": new_id(a), "SourceDetail": detail, "ChangeType": 0 if change >= 0 else 1,
            "OldValue": old, "NewValue": old + change, "ChangeValue": abs(change),
            "OpDateTime": str(int(t)), "PointsSysNo": 0, "Memo": "", "SouceVoucherNo": "",
            "Remark": "", "SourceType": source_type}


_core_sign_in = ROUTES["api/customer/sign_in"]


@route("api/customer/sign_in")
def sign_in(req):
    # The core route adds the points of a day's first sign-in; each such gain is recorded here.
    with STATE.lock:
        before = int(req.user.get("points", 0)) if req.user else 0
        resp = _core_sign_in(req)
        after = int(req.user.get("points", 0)) if req.user else 0
        if after != before:
            STATE.account.points.setdefault(req.user["SysNo"], []).insert(
                0, point_record(STATE.account, before, after - before, 1, "每日签到", time.time()))
    return resp


@route("api/customer/points_detail")
def points_detail(req):
    if req.user is None:
        return need_login()
    # Both callers send ChangeType 1 and show gains and spends alike: every record is listed.
    log = STATE.account.points.get(req.user["SysNo"], [])
    return ok(data={"PointNub": int(req.user.get("points", 0)),
                    "PageData": {"items": page_of(log, req.int("page", 1), req.int("size", 20)),
                                 "totalitems": len(log)}}, version=0)


# ----------------------------------------------------------------------------------------------
# Coupons
# ----------------------------------------------------------------------------------------------

def coupon_item(c, held=0, picked=False):
    return {"SysNo": c["SysNo"], "Price": c["Price"], "CouponInfo": c["CouponInfo"],
            "TimeFrame": "%s-%s" % (time.strftime("%Y.%m.%d", time.localtime(c["start"])),
                                    time.strftime("%Y.%m.%d", time.localtime(c["end"]))),
            "SurplusNb": c["SurplusNb"], "TotalNb": c["TotalNb"], "RangeOfUse": c["RangeOfUse"],
            "RangeOfUse2": c["RangeOfUse"], "CouponType": c["CouponType"], "CouponCss": None,
            "IsPickUp": picked, "HaveCount": held, "CouponCode": str(c["SysNo"]),
            "MeetAmount": c["MeetAmount"], "IsOverlay": c["IsOverlay"], "CdType": c["CdType"]}


def coupon_status(uc):
    if uc["status"] == 0 and STATE.account.coupons[uc["coupon"]]["end"] < time.time():
        return 2
    return uc["status"]


def held_count(uid, cid):
    return len([uc for uc in STATE.account.user_coupons.get(uid, []) if uc["coupon"] == cid])


def open_coupons():
    now = time.time()
    return [c for c in sorted(STATE.account.coupons.values(), key=lambda c: c["SysNo"])
            if c["start"] <= now < c["end"] and not c.get("given")]


@route("api/customer/get_unreceive_coupon_list")
def unreceived_coupons(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    with STATE.lock:
        items = [coupon_item(c, held_count(uid, c["SysNo"]), held_count(uid, c["SysNo"]) > 0)
                 for c in open_coupons()]
    return ok(data={"totalitems": len(items),
                    "items": page_of(items, req.int("Page", 1), req.int("Size", 20))}, version=0)


def receive(uid, c):
    """Gives coupon c to the user; returns an error message or None."""
    if held_count(uid, c["SysNo"]):
        return "您已领取过该纺券"
    if c["SurplusNb"] <= 0:
        return "纺券已领完，下次再来"
    c["SurplusNb"] -= 1
    STATE.account.user_coupons.setdefault(uid, []).append(
        {"coupon": c["SysNo"], "status": 0, "got": time.time()})
    user = STATE.users[uid]
    user["coupons"] = len([uc for uc in STATE.account.user_coupons[uid] if coupon_status(uc) == 0])
    return None


@route("api/customer/receive_coupon")
def receive_coupon(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        c = STATE.account.coupons.get(req.int("CouponsysNo"))
        if c is None or c not in open_coupons():
            return fail("该纺券不存在或已过期")
        err = receive(req.user["SysNo"], c)
    return fail(err) if err else ok()


@route("api/customer/receive_coupon_onekey")
def receive_coupon_onekey(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        got = [c for c in open_coupons() if receive(req.user["SysNo"], c) is None]
    return ok() if got else fail("暂无可领取的纺券")


@route("api/customer/get_coupon_list")
def my_coupons(req):
    if req.user is None:
        return need_login()
    status = req.int("CouponStatus")
    with STATE.lock:
        mine = STATE.account.user_coupons.get(req.user["SysNo"], [])
        counts = [len([uc for uc in mine if coupon_status(uc) == s]) for s in (0, 1, 2)]
        items = [coupon_item(STATE.account.coupons[uc["coupon"]], 1, True)
                 for uc in sorted(mine, key=lambda uc: -uc["got"]) if coupon_status(uc) == status]
    return ok(items=page_of(items, req.int("Page", 1), req.int("Size", 10)),
              totalitems=len(items),
              Dics={"NotUseNb": counts[0], "IsUseNb": counts[1], "HasPastNb": counts[2]})


@route("api/activity/coupon_info")
def coupon_info(req):
    uid = req.user["SysNo"] if req.user else 0
    with STATE.lock:
        c = STATE.account.coupons.get(req.int("cid"))
        if c is None:
            return fail("该纺券不存在")
        held = held_count(uid, c["SysNo"])
        return ok(data=coupon_item(c, held, held > 0), version=0)


# ----------------------------------------------------------------------------------------------
# Collections
# ----------------------------------------------------------------------------------------------

@route("api/customer/my_collection")
def my_collection(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        ids = sorted(STATE.collections.get(req.user["SysNo"], set()), reverse=True)
        goods = [STATE.goods[i] for i in ids if i in STATE.goods]
    return ok(items=[good_item(req, g) for g in page_of(goods, req.int("Page", 1),
                                                           req.int("Size", 20))],
              totalitems=len(goods))


# ----------------------------------------------------------------------------------------------
# Wallet
# ----------------------------------------------------------------------------------------------

@route("api/customer/customer_wallet")
def customer_wallet(req):
    if req.user is None:
        return need_login()
    w = wallet_of(STATE.account, req.user["SysNo"])
    return ok(walletBalance=round(w["balance"] + w["lock"], 2), availableBalance=w["balance"],
              unpaidAmount=w["unpaid"], lockInAmount=w["lock"],
              non_present_amount=w["non_present"])


def log_item(e):
    return {"id": e["id"], "createTime": time_str(e["time"]), "source": SOURCES.get(e["source"], ""),
            "amount": e["amount"], "balance": e["balance"], "active_type": e["active_type"]}


@route("api/customer/transaction_list")
def transaction_list(req):
    if req.user is None:
        return need_login()
    kind = req.int("identifying", 1)
    source = req.int("source", -1)
    log = STATE.account.wallet_log.get(req.user["SysNo"], [])
    items = [e for e in log if (kind == 1 or (kind == 2 and e["active_type"] == 1)
                                or (kind == 3 and e["active_type"] == 0))
             and (source < 0 or e["source"] == source)]
    return ok(items=[log_item(e) for e in page_of(items, req.int("page", 1), req.int("size", 10))],
              sourceMap=[{"key": k, "value": v} for k, v in sorted(SOURCES.items())])


@route("api/customer/transaction_detail")
def transaction_detail(req):
    if req.user is None:
        return need_login()
    wanted = req.int("id")
    e = next((e for e in STATE.account.wallet_log.get(req.user["SysNo"], [])
              if e["id"] == wanted), None)
    if e is None:
        return fail("该交易记录不存在")
    d = log_item(e)
    d.update(outTradeNo=e.get("outTradeNo", str(e["id"])), transactionId=e.get("transactionId", ""),
             freight=e.get("freight", 0.0), orderAmount=e.get("orderAmount", 0.0),
             remark=e.get("remark", ""), status=e.get("status", 0),
             auditTime=time_str(e["audit"]) if "audit" in e else "",
             account=e.get("account", ""))
    return ok(**d)


@route("api/customer/wallet_recharge")
def wallet_recharge(req):
    if req.user is None:
        return need_login()
    try:
        amount = round(float(req.str("amount")), 2)
    except ValueError:
        amount = 0
    if amount < 0.01:
        return fail("金额不正确")
    if req.str("payment_type") not in ("alipay", "wxpay"):
        return fail("不支持的支付方式")
    no = time.strftime("R%Y%m%d%H%M%S") + "%04d" % new_id(STATE.account)
    with STATE.lock:
        # Only the payment provider's confirmation would credit the wallet; none comes here.
        STATE.account.recharges[no] = {"user": req.user["SysNo"], "amount": amount,
                                       "payment_type": req.str("payment_type"), "paid": False}
    return ok(data={"out_trade_no": no}, version=0)


# ----------------------------------------------------------------------------------------------
# Withdrawals
# ----------------------------------------------------------------------------------------------

@route("api/customer/cash_account_list")
def cash_account_list(req):
    if req.user is None:
        return need_login()
    return ok(data=list(STATE.account.cash_accounts.get(req.user["SysNo"], [])), version=0)


@route("api/customer/add_cash_account")
def add_cash_account(req):
    if req.user is None:
        return need_login()
    kind = req.int("account_type")
    account = req.str("account").strip()
    name = req.str("account_name").strip()
    if kind not in (1, 2):
        return fail("账户类型错误")
    if not account:
        return fail("请输入账号")
    if not name:
        return fail("请输入真实姓名")
    with STATE.lock:
        mine = STATE.account.cash_accounts.get(req.user["SysNo"], [])
        if any(c["account"] == account and c["account_type"] == kind for c in mine):
            return fail("该账户已添加")
        add_account(STATE.account, req.user["SysNo"], kind, account, name)
    return ok()


@route("api/customer/cash_rate")
def cash_rate(req):
    r = STATE.account.rate
    return ok(poundage=r.get("poundage", 0.006), min_balance=r.get("min_balance", 1000))


@route("api/customer/cash_apply")
def cash_apply(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    try:
        amount = round(float(req.str("amount")), 2)
    except ValueError:
        amount = 0
    if amount < 0.01:
        return fail("请输入提现金额")
    a = STATE.account
    with STATE.lock:
        acc = next((c for c in a.cash_accounts.get(uid, [])
                    if c["account_id"] == req.int("account_id")), None)
        if acc is None:
            return fail("请选择提现账户")
        w = wallet_of(a, uid)
        fee = round(amount * a.rate.get("poundage", 0.006), 2) \
            if amount >= a.rate.get("min_balance", 1000) else 0.0
        if amount + fee > round(w["balance"] - w["non_present"], 2):
            return fail("输入金额超出可提现金额，请重新输入")
        w["balance"] = round(w["balance"] - amount - fee, 2)
        e = {"id": new_id(a), "time": time.time(), "source": 6, "amount": round(amount + fee, 2),
             "active_type": 0, "balance": w["balance"], "status": 1,
             "account": ("支付宝" if acc["account_type"] == 2 else "微信") + "-" + acc["account"],
             "remark": "手续费%.2f元" % fee if fee else ""}
        a.wallet_log.setdefault(uid, []).insert(0, e)
        a.cash_log.setdefault(uid, []).insert(0, e)
    return ok()


@route("api/customer/cash_log")
def cash_log(req):
    if req.user is None:
        return need_login()
    months = []
    for e in page_of(STATE.account.cash_log.get(req.user["SysNo"], []), req.int("page", 1),
                     req.int("size", 20)):
        month = time.strftime("%Y年%m月", time.localtime(e["time"]))
        if not months or months[-1]["month"] != month:
            months.append({"month": month, "items": []})
        months[-1]["items"].append({"time": time_str(e["time"]), "money": e["amount"],
                                    "id": e["id"]})
    return ok(data=months, version=0)


# ----------------------------------------------------------------------------------------------
# WeChat login and binding
# ----------------------------------------------------------------------------------------------

def wechat_account(code):
    """The WeChat account (openid) of a sign-in code; None when the code is no such code or taken."""
    openid = code.split(".", 1)[0]
    with STATE.lock:
        if "." not in code or not openid or code in STATE.account.wx_codes:
            return None
        STATE.account.wx_codes.add(code)
    return openid


@route("api/customer/thirdparty_login")
def thirdparty_login(req):
    if req.int("type") != 1:
        return fail("不支持的登录方式")
    openid = wechat_account(req.str("code").strip())
    if openid is None:
        return fail("微信授权已失效，请重新授权")
    user = STATE.users.get(STATE.account.wechat.get(openid))
    if user is None:
        return fail("该微信尚未绑定账号，请用手机号登录后绑定微信")
    return start_session(req, user)


@route("api/customer/thirdparty_binding")
def thirdparty_binding(req):
    if req.user is None:
        return need_login()
    if req.int("type") != 1:
        return fail("不支持的绑定方式")
    openid = wechat_account(req.str("code").strip())
    if openid is None:
        return fail("微信授权已失效，请重新授权")
    with STATE.lock:
        if STATE.account.wechat.get(openid, req.user["SysNo"]) != req.user["SysNo"]:
            return fail("该微信已绑定其他账号")
        STATE.account.wechat[openid] = req.user["SysNo"]
        req.user["isBindingWx"] = True
    return ok()
