"""Routes of the P2P instalment area ("纺贷宝"): opening status, the XiMu application steps, loans
(commit an order as a loan, contract, list, detail, prepayment) and the repayment bank info.

State: STATE.p2p (a P2P object below), loaded from seed_p2p.json; users come from STATE.users (the
seed adds applicant user 3, 13700000000 / 123456, and user 401, 13700000401 / 123456, whose XiMu
application waits for the data its reviewer asks for) and orders from STATE.orders (the seed adds
an unpaid order of user 1). A loan never marks its order paid: the order only records that a loan
is pending for it (LoanStatus), since the money comes from the lender later.

Verify codes ("sent" by SMS) are written to the server's log as `SMS <mobile>: ...`, the outbox a
test may read.
"""

import hashlib
import json
import os
import random
import re
import secrets
import sys
import time
from urllib.parse import quote

from shop_server import route, ok, fail, need_login, STATE, Response, md5_hex, day_str

SMS_SALT = "YOUR_SMS_SALT"  # the salt P2PApply1Activity hashes the typed code with
CODES = ("ximu", "dianrong")
ACTIVE = ("ALREADY_LOAN", "WAIT_REPAYMENT", "ALREADY_OVERDUE")
PENDING = ("WAIT_CUST_CONT_SIGN", "CUST_SIGN", "WAIT_LOAN_CONFIRM", "WAIT_COLLECTION_CONFIRM")
DAY = 86400


class P2P:
    def __init__(self, seed):
        self.providers = seed["providers"]
        self.bank_names = seed["bank_names"]
        self.region = seed["region"]
        self.region_version = int(seed.get("region_version", 1))
        self.ads = seed.get("ad", {})
        self.accounts = {}
        for a in seed.get("accounts", []):
            a = dict(a)
            for c in CODES:
                a.setdefault(c, {"status": 0, "credit": 0})
            a.setdefault("app", {})
            a.setdefault("agreements", [])
            self.accounts[a["user"]] = a
        now = time.time()
        self.loans = []
        for l in seed.get("loans", []):
            start = now - DAY * l.get("days_ago", 0) if l["status"] in ACTIVE + ("ALREADY_PAYMENT",) else None
            self.loans.append(self.new_loan(l["user"], l["code"], l["order_id"], l["amount"],
                                            l["status"], start, l["load_no"]))
        self.next_no = max([l["load_no"] for l in self.loans] + [9100]) + 1

    def new_loan(self, uid, code, order_id, amount, status, start=None, no=None):
        p = self.providers[code]
        if no is None:
            no = self.next_no
            self.next_no += 1
        loan = {"load_no": no, "user": uid, "code": code, "order_id": order_id,
                "amount": round(float(amount), 2), "rate": p["rate"], "days": p["days"],
                "period": p["period"], "status": status, "created": time.time(),
                "start": start, "repaid_capi": 0.0, "repaid_inte": 0.0, "repaid_at": None,
                "token": secrets.token_hex(8),
                "out_list_code": "JK%s%d" % (time.strftime("%Y%m%d"), no),
                "xm_list_code": "XM%d" % no if code == "ximu" else ""}
        return loan

    def bl_status(self, uid):
        """OrderDetailResp.bl_status {minAmount, amount, avAmount} of a user, for whoever answers
        api/order/order_detail: the 纺贷宝 credit left to pay an order with."""
        acc = self.account(uid)
        opened = [c for c in CODES if acc["open"] and acc[c]["status"] == 6]
        left = [balance(uid, [c])["available_bal"] for c in opened]
        # PayActivity passes minAmount on to P2PPayActivity as 二期's (dianrong's) minimum
        return {"minAmount": self.providers["dianrong"]["min"] if "dianrong" in opened
                else min([self.providers[c]["min"] for c in opened] or [0]),
                "amount": round(sum(left), 2), "avAmount": max(left or [0])}

    def account(self, uid):
        return self.accounts.setdefault(uid, {"user": uid, "open": False,
                                              "ximu": {"status": 0, "credit": 0},
                                              "dianrong": {"status": 0, "credit": 0},
                                              "app": {}, "agreements": []})


def load(state):
    here = os.path.dirname(os.path.abspath(__file__))
    with open(os.path.join(here, "seed_p2p.json"), encoding="utf-8") as f:
        seed = json.load(f)
    now = time.time()
    for u in seed.get("users", []):
        u = dict(u)
        u["signs"] = set(day_str(now - DAY * d) for d in u.pop("signed_days_ago", []))
        state.users.setdefault(u["SysNo"], u)
    for o in seed.get("orders", []):
        o = dict(o)
        o["created"] = int(now - DAY * o.pop("days_ago", 0))
        state.orders.append(o)
    state.p2p = P2P(seed)


# ----------------------------------------------------------------------------------------------
# Loans: money
# ----------------------------------------------------------------------------------------------

def expected_inte(l):
    return round(l["amount"] * l["rate"] * l["days"] / 360, 2)


def accrued_inte(l, now=None):
    """Interest up to today (at least one day) for a loan paid out; nothing before that."""
    if not l["start"]:
        return 0.0
    days = max(1, int(((now or time.time()) - l["start"]) // DAY))
    return round(l["amount"] * l["rate"] * days / 360, 2)


def owed(l):
    if l["status"] not in ACTIVE:
        return 0.0
    return round(l["amount"] + expected_inte(l) - l["repaid_capi"] - l["repaid_inte"], 2)


def due_ts(l):
    return l["start"] + l["days"] * DAY if l["start"] else None


def fmt_day(ts):
    return time.strftime("%Y-%m-%d", time.localtime(ts)) if ts else ""


def user_loans(uid, code=None):
    return [l for l in STATE.p2p.loans if l["user"] == uid and (code in (None, "all") or l["code"] == code)]


def used(uid, code):
    """Credit in use: principal of loans paid out and not repaid, and of loans under way."""
    return round(sum(l["amount"] - l["repaid_capi"] for l in user_loans(uid, code)
                     if l["status"] in ACTIVE + PENDING), 2)


def balance(uid, codes):
    acc = STATE.p2p.account(uid)
    total = sum(acc[c]["credit"] for c in codes if acc[c]["status"] == 6)
    spending = sum(used(uid, c) for c in codes if acc[c]["status"] == 6)
    return {"total_bal": round(total, 2), "available_bal": round(max(0, total - spending), 2),
            "spending_bal": round(spending, 2)}


def loan_item(l):
    return {"code": l["code"], "loan_status": l["status"], "apply_bal": l["amount"],
            "loan_period": l["period"], "action_date": fmt_day(l["start"]),
            "end_date": fmt_day(due_ts(l)), "url": contract_url(l) if l["code"] == "ximu" else "",
            "out_list_code": l["out_list_code"], "inte": expected_inte(l),
            "load_no": l["load_no"], "xm_list_code": l["xm_list_code"]}


def contract_url(l):
    return "%s/api/p2p/contract?load_no=%d&t=%s" % (BASE[0], l["load_no"], l["token"])


BASE = ["http://127.0.0.1"]


def remember_base(req):
    BASE[0] = req.base


# ----------------------------------------------------------------------------------------------
# Opening status and overviews
# ----------------------------------------------------------------------------------------------

@route("api/p2p/bailing")
def bailing(req):
    """Without an order: whether 纺贷宝 is open to the user. With one: checks the order may be paid
    by instalments and answers the channels' rates for the loan screen (nothing is paid here)."""
    if req.user is None:
        return need_login()
    remember_base(req)
    uid = req.user["SysNo"]
    acc = STATE.p2p.account(uid)
    order_id = req.str("order_id")
    if not order_id:
        return ok(fdb_status="true" if acc["open"] else "false", url="", marsInfo=None)
    if not acc["open"]:
        return fail("纺贷宝未开通")
    with STATE.lock:
        o, err = loanable_order(uid, order_id)
        if err:
            return fail(err)
        need = loan_amount(req.user, o, req.bool("use_wallet"))  # the loan is made of this
        rates = {}
        for c in CODES:
            p = STATE.p2p.providers[c]
            if acc[c]["status"] == 6 and balance(uid, [c])["available_bal"] >= need:
                rates[c] = p
        if not rates:
            return fail("纺贷宝额度不足")
        d = rates.get("dianrong")
        return ok(fdb_status="true", url="", marsInfo=None,
                  rate=rates["ximu"]["rate"] if "ximu" in rates else 0,
                  dianrongRate=d["rate"] if d else 0, dianrongDays=d["days"] if d else 0)


def order_amount(o):
    total = 0.0
    for ln in o.get("lines", []):
        gs = STATE.skus.get(ln["SkuId"])
        if gs:
            total += float(ln.get("Price", gs[1]["Price"])) * ln["Qty"]
    return round(total, 2)


def loan_amount(user, o, use_wallet):
    amount = order_amount(o)
    if use_wallet:
        amount -= min(amount, float(user.get("wallet", 0) or 0))
    return round(amount, 2)


def loanable_order(uid, order_id):
    o = next((x for x in STATE.orders if x.get("OrderNo") == order_id), None)
    if o is None or o.get("user") != uid:
        return None, "订单不存在"
    if int(o.get("PayStatus", 1)) == 3 or o.get("is_cancel") or int(o.get("OrderStatus", 1)) != 1:
        return None, "订单已付款或已作废"
    if any(l["order_id"] == order_id and l["status"] in ACTIVE + PENDING for l in STATE.p2p.loans):
        return None, "贷款申请中，请耐心等待"
    return o, None


def status_item(req, uid, code):
    acc = STATE.p2p.account(uid)
    p = STATE.p2p.providers[code]
    st = acc[code]["status"]
    item = {"status": st, "code": code, "code_name": p["code_name"], "tips": p["tips"],
            "inte": "%.2f%%/天" % (p["rate"] * 100 / 360), "limit": p["period"],
            "apply_url": req.page("p2p_apply_" + code), "status_tips": "",
            "step": {"status": acc[code].get("step", 0),
                     "marry_state": acc["app"].get("basic", {}).get("marry_state") in (1, 4)}}
    item.update(balance(uid, [code]))
    item["status_text"] = {0: "暂未开放", 1: "立即申请", 2: "补充资料", 4: "审核未通过",
                           5: "审核中", 6: "已开通"}.get(st, "")
    item["status_tips"] = {1: p["apply_tips"], 2: "请按提示补充资料", 4: "暂不满足开通条件",
                           5: "资料已提交，审核约1个工作日"}.get(st, "")
    return item


@route("api/ximuwb5/getP2pList")
def p2p_list(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    with STATE.lock:
        return ok(data=[status_item(req, uid, c) for c in CODES], version=0)


@route("api/p2p/profile")
def profile(req):
    if req.user is None:
        return need_login()
    remember_base(req)
    uid = req.user["SysNo"]
    with STATE.lock:
        data = balance(uid, CODES)
        data["list"] = [loan_item(l) for l in sorted(user_loans(uid), key=lambda l: -l["load_no"])]
    return ok(data=data, version=0)


@route("api/ximuwb5/loan_list")
def loan_list(req):
    if req.user is None:
        return need_login()
    remember_base(req)
    uid = req.user["SysNo"]
    code = req.str("code", "all")
    if code not in CODES + ("all",):
        return fail("参数错误")
    page = max(1, req.int("page", 1))
    size = max(1, req.int("size", 20))
    with STATE.lock:
        loans = sorted(user_loans(uid, code), key=lambda l: -l["load_no"])
        total = len(loans)
        data = {"total_count": total, "total_page": (total + size - 1) // size,
                "list": [loan_item(l) for l in loans[(page - 1) * size: page * size]],
                "bal_stat": balance(uid, CODES if code == "all" else [code])}
    return ok(data=data, version=0)


@route("api/ximuwb5/load_detail")
def loan_detail(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        l = find_loan(req.user["SysNo"], load_no=req.int("load_no"))
        if l is None:
            return fail("借款不存在")
        now = time.time()
        overdue_days = int((now - due_ts(l)) // DAY) if l["status"] in ACTIVE and due_ts(l) and now > due_ts(l) else 0
        data = {"status": l["status"], "act_date": fmt_day(l["repaid_at"]),
                "load_date": fmt_day(l["start"]), "load_company": STATE.p2p.providers[l["code"]]["company"],
                "repay_date": fmt_day(due_ts(l)), "s_capi": "%.2f" % l["amount"],
                "r_capi": "%.2f" % l["repaid_capi"], "s_fine": "%.2f" % expected_inte(l),
                "r_fine": "%.2f" % l["repaid_inte"],
                "sa_fine": "%.2f" % (l["amount"] * 0.0005 * overdue_days), "ra_fine": "0.00"}
    return ok(data=data, version=0)


def find_loan(uid, load_no=None, xm_list_code=None):
    for l in STATE.p2p.loans:
        if l["user"] == uid and ((load_no and l["load_no"] == load_no)
                                 or (xm_list_code and l["xm_list_code"] == xm_list_code)):
            return l
    return None


# ----------------------------------------------------------------------------------------------
# Commit an order as a loan, contracts
# ----------------------------------------------------------------------------------------------

def loan_terms(req):
    """(user, order, code, amount) for viewcontract/submitlist, or an error answer."""
    if req.user is None:
        return None, need_login()
    uid = req.user["SysNo"]
    code = req.str("code")
    if code not in CODES:
        return None, fail("参数错误")
    acc = STATE.p2p.account(uid)
    if not acc["open"] or acc[code]["status"] != 6:
        return None, fail("未开通%s" % STATE.p2p.providers[code]["code_name"])
    o, err = loanable_order(uid, req.str("order_id"))
    if err:
        return None, fail(err)
    p = STATE.p2p.providers[code]
    if code == "ximu" and req.int("loan_period") != p["days"]:
        return None, fail("借款期限不正确")
    amount = loan_amount(req.user, o, req.str("use_wallet") == "yes")
    if amount <= 0:
        return None, fail("订单无需借款")
    if amount < p["min"]:
        return None, fail("最低借款金额不得低于%.0f元" % p["min"])
    if balance(uid, [code])["available_bal"] < amount:
        return None, fail("可用额度不足")
    return (req.user, o, code, amount), None


@route("api/ximuwb5/viewcontract")
def view_contract(req):
    remember_base(req)
    with STATE.lock:
        terms, err = loan_terms(req)
        if err:
            return err
        user, o, code, amount = terms
        url = "%s/api/p2p/contract?preview=1&order_id=%s&code=%s&amount=%.2f" % (
            req.base, quote(o["OrderNo"]), code, amount)
    return ok(cont_url=url, load_no=0)


@route("api/ximuwb5/submitlist")
def submit_loan(req):
    remember_base(req)
    with STATE.lock:
        terms, err = loan_terms(req)
        if err:
            return err
        user, o, code, amount = terms
        loan = STATE.p2p.new_loan(user["SysNo"], code, o["OrderNo"], amount, "WAIT_CUST_CONT_SIGN")
        loan["use_wallet"] = req.str("use_wallet") == "yes"
        STATE.p2p.loans.append(loan)
        o["LoanStatus"] = True  # a loan is pending for the order; the order stays unpaid
        url = contract_url(loan) if code == "ximu" else ""
    return ok(cont_url=url, load_no=loan["load_no"])


@route("api/p2p/check_audit")
def check_audit(req):
    """The lender's review of a DianRong loan: passed while the credit still covers it, then the
    contract may be signed."""
    if req.user is None:
        return need_login()
    remember_base(req)
    with STATE.lock:
        l = find_loan(req.user["SysNo"], load_no=req.int("load_no"))
        if l is None:
            return fail("借款不存在")
        if l["status"] not in ("WAIT_CUST_CONT_SIGN", "CUST_SIGN_FAIL"):
            return ok(cont_url="")
        return ok(cont_url=contract_url(l))


@route("api/p2p/contract")
def contract_page(req):
    """The loan contract as a page (opened in a WebView, so it carries its own token)."""
    with STATE.lock:
        if req.str("preview") == "1":
            code = req.str("code")
            p = STATE.p2p.providers.get(code)
            if p is None:
                return Response("<p>参数错误</p>", "text/html; charset=utf-8", status=400)
            return html_page("借款合同预览", contract_text(p, req.str("order_id"), req.str("amount")))
        l = next((x for x in STATE.p2p.loans if x["load_no"] == req.int("load_no")
                  and x["token"] == req.str("t")), None)
        if l is None:
            return Response("<p>合同不存在</p>", "text/html; charset=utf-8", status=404)
        p = STATE.p2p.providers[l["code"]]
        body = contract_text(p, l["order_id"], "%.2f" % l["amount"])
        if l["status"] in ("WAIT_CUST_CONT_SIGN", "CUST_SIGN_FAIL"):
            body += "<p><a href='%s/api/p2p/contract_sign?load_no=%d&t=%s'>签署合同</a></p>" % (
                req.base, l["load_no"], l["token"])
        else:
            body += "<p>合同已签署</p>"
    return html_page("借款合同", body)


@route("api/p2p/contract_sign")
def contract_sign(req):
    with STATE.lock:
        l = next((x for x in STATE.p2p.loans if x["load_no"] == req.int("load_no")
                  and x["token"] == req.str("t")), None)
        if l is None:
            return Response("<p>合同不存在</p>", "text/html; charset=utf-8", status=404)
        if l["status"] in ("WAIT_CUST_CONT_SIGN", "CUST_SIGN_FAIL"):
            l["status"] = "WAIT_LOAN_CONFIRM"  # signed; the lender pays out later
            l["signed_at"] = time.time()
    return html_page("签署完成", "<p>签署成功</p><script>window.android&&window.android.signOver()</script>")


def contract_text(p, order_id, amount):
    return ("<p>出借方：%s</p><p>订单：%s</p><p>借款金额：%s元</p><p>期限：%s</p>"
            "<p>年化利率：%.2f%%</p>") % (p["company"], order_id, amount, p["period"], p["rate"] * 100)


def html_page(title, body):
    return Response("<!DOCTYPE html><html><head><meta charset='utf-8'><title>%s</title></head>"
                    "<body><h3>%s</h3>%s</body></html>" % (title, title, body),
                    "text/html; charset=utf-8")


@route("api/p2p/agree")
def agree(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        STATE.p2p.account(req.user["SysNo"])["agreements"].append(
            {"at": time.time(), "app": req.str("app"), "device": req.str("device"),
             "os_version": req.str("os_version"), "loan": req.int("loan")})
    return ok()


# ----------------------------------------------------------------------------------------------
# Repayment
# ----------------------------------------------------------------------------------------------

def unpaid_within(uid, code, days):
    limit = time.time() + days * DAY
    return round(sum(owed(l) for l in user_loans(uid, code)
                     if l["status"] in ACTIVE and due_ts(l) <= limit), 2)


@route("api/ximuwb5/repaymentBankInfo")
def repay_bank(req):
    if req.user is None:
        return need_login()
    uid = req.user["SysNo"]
    with STATE.lock:
        acc = STATE.p2p.account(uid)
        bank = acc.get("bank", {})
        name = acc["app"].get("identity", {}).get("name") or acc.get("name") or req.user.get("UserName", "")
        data = {}
        for c in CODES:
            p = STATE.p2p.providers[c]
            data[c] = {"tips": p["repay_tips"], "bankname_list": STATE.p2p.bank_names,
                       "seven_day_unpaid": unpaid_within(uid, c, 7),
                       "thirty_day_unpaid": unpaid_within(uid, c, 30),
                       "open_bank_name": bank.get("open_bank_name", ""),
                       "bank_card_id": bank.get("bank_card_id", ""), "bank_account_name": name,
                       "iswithhold": 1 if bank.get("bank_card_id") else 0,
                       "capitalBankName": p["capitalBankName"], "capitalBankNo": p["capitalBankNo"],
                       "capitalOpenBank": p["capitalOpenBank"]}
        x = STATE.p2p.providers["ximu"]
        data.update(capitalBankName=x["capitalBankName"], capitalBankNo=x["capitalBankNo"],
                    capitalOpenBank=x["capitalOpenBank"],
                    msg="请在到期日前还款，逾期将产生罚息并影响信用。")
    return ok(data=data, version=0)


@route("api/ximuwb5/changecustbankinfo")
def change_bank(req):
    if req.user is None:
        return need_login()
    bank_name = req.str("open_bank_name").strip()
    card = req.str("bank_card_id").strip()
    phone = req.str("bank_phone_no").strip()
    if bank_name not in STATE.p2p.bank_names:
        return fail("请选择银行卡开户行")
    if not re.fullmatch(r"\d{12,19}", card):
        return fail("银行卡号不正确")
    if not re.fullmatch(r"1\d{10}", phone):
        return fail("银行预留手机号不正确")
    with STATE.lock:
        STATE.p2p.account(req.user["SysNo"])["bank"] = {
            "open_bank_name": bank_name, "bank_card_id": card, "bank_phone_no": phone}
    return ok()


def prepay_quote(l):
    return round(l["amount"] - l["repaid_capi"] + accrued_inte(l), 2)


@route("api/ximuwb5/prevrepayquery")
def prepay_query(req):
    if req.user is None:
        return need_login()
    with STATE.lock:
        l = find_loan(req.user["SysNo"], xm_list_code=req.str("xm_list_code") or req.str("id"))
        if l is None:
            return fail("借款不存在")
        if l["status"] not in ACTIVE:
            return fail("该借款不可提前还款")
        return ok(data={"s_total": "%.2f" % prepay_quote(l)}, version=0)


@route("api/ximuwb5/prevrepayloans")
def prepay(req):
    """Pays the loan off with today's amount (withheld from the bound card): what is owed drops."""
    if req.user is None:
        return need_login()
    with STATE.lock:
        l = find_loan(req.user["SysNo"], xm_list_code=req.str("xm_list_code"))
        if l is None:
            return fail("借款不存在")
        if l["status"] not in ACTIVE:
            return fail("该借款不可提前还款")
        if not STATE.p2p.account(l["user"]).get("bank", {}).get("bank_card_id"):
            return fail("请先绑定代扣银行卡")
        quote_now = prepay_quote(l)
        try:
            amount = round(float(req.str("repay_amount")), 2)
        except ValueError:
            return fail("还款金额不正确")
        if abs(amount - quote_now) > 0.005:
            return fail("还款金额已变化，请重新进入")
        l["repaid_inte"] = round(accrued_inte(l), 2)
        l["repaid_capi"] = l["amount"]
        l["repaid_at"] = time.time()
        l["status"] = "ALREADY_PAYMENT"
    return ok()


# ----------------------------------------------------------------------------------------------
# The XiMu application (P2PApply1..8, P2PModifyActivity)
# ----------------------------------------------------------------------------------------------

def applying(req):
    """(account, app) of a user whose XiMu application is open, or (None, error answer)."""
    if req.user is None:
        return None, None, need_login()
    acc = STATE.p2p.account(req.user["SysNo"])
    if not acc["open"] or acc["ximu"]["status"] not in (1, 2):
        return None, None, fail("当前状态不可提交资料")
    return acc, acc["app"], None


def need_file(req, name):
    f = req.files.get(name)
    if not f or not f[1]:
        return None
    return {"name": f[0], "size": len(f[1]), "md5": hashlib.md5(f[1]).hexdigest()}


@route("Api/p2p/sendVerifyCode.html")
def send_code(req):
    if req.user is None:
        return need_login()
    mobile = req.str("mobile").strip()
    if not re.fullmatch(r"1\d{10}", mobile):
        return fail("手机号不正确")
    code = "%06d" % random.randint(0, 999999)
    with STATE.lock:
        STATE.p2p.account(req.user["SysNo"])["app"]["sms"] = {"mobile": mobile, "code": code,
                                                              "at": time.time()}
    sys.stderr.write("SMS %s: 【星河商城】您的纺贷宝验证码是%s，10分钟内有效。\n" % (mobile, code))
    sys.stderr.flush()
    return ok(data={"retransmissionTime": 60,
                    "identifyingCode": md5_hex(SMS_SALT + code + SMS_SALT)}, version=0)


@route("Api/p2p/uploadIdCard.html")
def upload_idcard(req):
    with STATE.lock:
        acc, app, err = applying(req)
        if err:
            return err
        if "sms" not in app:
            return fail("请先完成手机认证")
        name = req.str("paper_name").strip()
        paper_id = req.str("paper_id").strip().upper()
        if not name:
            return fail("姓名不能为空")
        if not re.fullmatch(r"\d{17}[\dX]|\d{15}", paper_id):
            return fail("身份证号不正确")
        pos, neg = need_file(req, "positive"), need_file(req, "negative")
        if not pos or not neg:
            return fail("请上传身份证正反面照片")
        app["identity"] = {"name": name, "paper_id": paper_id, "positive": pos, "negative": neg,
                           "mobile": app["sms"]["mobile"]}
    return ok()


@route("api/p2p/uploadPortrait")
def upload_portrait(req):
    with STATE.lock:
        acc, app, err = applying(req)
        if err:
            return err
        if "identity" not in app:
            return fail("请先完成身份认证")
        f = need_file(req, "portrait")
        if not f:
            return fail("请上传手持身份证照片")
        app["portrait"] = f
        if acc["ximu"]["status"] == 2 and acc["ximu"].get("step") == 3:
            acc["ximu"].update(status=5, step=0)  # the photo asked for again is in: back to review
    return ok()


@route("api/p2p/uploadCoupleIdCard")
def upload_couple(req):
    with STATE.lock:
        acc, app, err = applying(req)
        if err:
            return err
        if "portrait" not in app:
            return fail("请先上传手持身份证照片")
        f = need_file(req, "couple")
        if not f:
            return fail("请上传您配偶身份证正面照片")
        app["couple"] = f
    return ok()


def region_chain(p, c, a):
    prov = next((x for x in STATE.p2p.region if x["code"] == p), None)
    city = next((x for x in (prov or {}).get("list", []) if x["code"] == c), None)
    area = next((x for x in (city or {}).get("list", []) if x["code"] == a), None)
    return area is not None


@route("api/p2p/customerBasicInfo")
def basic_info(req):
    with STATE.lock:
        acc, app, err = applying(req)
        if err:
            return err
        if "portrait" not in app:
            return fail("请先上传手持身份证照片")
        marry = req.int("marry_state", -1)
        bank = req.int("open_bank_name", -1)
        checks = [(0 <= marry <= 4, "请选择婚姻状况"),
                  (marry not in (1, 4) or "couple" in app, "请上传您配偶身份证正面照片"),
                  (req.str("busn_name").strip() != "", "请填写店铺名称"),
                  (0 <= req.int("children_number", -1) <= 4, "请选择子女个数"),
                  (0 <= req.int("resident_type", -1) <= 7, "请选择居住状况"),
                  (region_chain(req.str("reside_province"), req.str("reside_city"),
                                req.str("reside_area")), "请选择地区"),
                  (req.str("reside_addr").strip() != "", "请填写地址"),
                  (re.fullmatch(r"\d{12,19}", req.str("bank_card_id").strip()), "银行卡号不正确"),
                  (re.fullmatch(r"1\d{10}", req.str("bank_phone_no").strip()), "请填写银行预留手机号"),
                  (0 <= bank < len(STATE.p2p.bank_names), "请填写银行开户行")]
        for good, msg in checks:
            if not good:
                return fail(msg)
        names = ["cust_tel", "marry_state", "children_number", "resident_type", "busn_name",
                 "reside_addr", "reside_province", "reside_city", "reside_area", "bank_card_id",
                 "open_bank_name", "bank_phone_no"]
        app["basic"] = {n: req.str(n).strip() for n in names}
        app["basic"]["marry_state"] = marry
        acc["bank"] = {"open_bank_name": STATE.p2p.bank_names[bank],
                       "bank_card_id": req.str("bank_card_id").strip(),
                       "bank_phone_no": req.str("bank_phone_no").strip()}
    return ok()


@route("api/p2p/customerContacts")
def contacts(req):
    with STATE.lock:
        acc, app, err = applying(req)
        if err:
            return err
        if "basic" not in app:
            return fail("请先填写基本信息")
        p1, p2 = req.str("emergency_contact1").strip(), req.str("emergency_contact2").strip()
        checks = [(req.str("tel_name1").strip() != "", "请填写紧急联系人1姓名"),
                  (re.fullmatch(r"1\d{10}", p1), "请填写紧急联系人1手机"),
                  (0 <= req.int("tel_relation1", -1) <= 4, "请选择紧急联系人1亲属关系"),
                  (req.str("tel_name2").strip() != "", "请填写紧急联系人2姓名"),
                  (re.fullmatch(r"1\d{10}", p2), "请填写紧急联系人2手机"),
                  (0 <= req.int("tel_relation2", -1) <= 8, "请选择紧急联系人2亲属关系"),
                  (len({p1, p2, app["basic"]["cust_tel"]}) == 3, "紧急联系人手机不能重复")]
        for good, msg in checks:
            if not good:
                return fail(msg)
        app["contacts"] = {n: req.str(n).strip() for n in (
            "tel_name1", "emergency_contact1", "tel_relation1",
            "tel_name2", "emergency_contact2", "tel_relation2")}
    return ok()


@route("api/p2p/regeqianbaoauth")
def esign_register(req):
    """Registers the applicant with the e-sign service (needs the verified identity)."""
    if req.user is None:
        return need_login()
    with STATE.lock:
        app = STATE.p2p.account(req.user["SysNo"])["app"]
        if "identity" not in app:
            return fail("请先完成身份认证")
        app["esign"] = {"name": app["identity"]["name"], "at": time.time()}
    return ok()


@route("api/p2p/supplementData")
def supplement(req):
    """The last step: stores the extra data and hands the application in for review."""
    with STATE.lock:
        acc, app, err = applying(req)
        if err:
            return err
        if "contacts" not in app:
            return fail("请先填写紧急联系人")
        is_car, is_license = req.int("is_car", -1), req.int("is_license", -1)
        if is_car not in (-1, 0, 1) or is_license not in (-1, 0, 1):
            return fail("参数错误")
        if is_car == 1 and not req.str("car_num").strip():
            return fail("请填写车牌号")
        app["extra"] = {"is_car": is_car, "car_num": req.str("car_num").strip(),
                        "is_license": is_license, "busn_lic_nub": req.str("busn_lic_nub").strip(),
                        "license": need_file(req, "license")}
        app["submitted"] = time.time()
        acc["ximu"].update(status=5, step=0)
    return ok()


@route("api/p2p/uploadOtherInfo")
def upload_other(req):
    """Data asked for again during review (step 4): the spouse's ID photo when married, the
    business licence otherwise; then the application goes back to review."""
    with STATE.lock:
        acc, app, err = applying(req)
        if err:
            return err
        if acc["ximu"]["status"] != 2 or acc["ximu"].get("step") != 4:
            return fail("当前状态不可提交资料")
        couple, lic = need_file(req, "couple"), need_file(req, "license")
        married = app.get("basic", {}).get("marry_state") in (1, 4)
        if married and not couple:
            return fail("请上传配偶身份证照片")
        if not married and not lic:
            return fail("请上传营业执照照片")
        if couple:
            app["couple"] = couple
        if lic:
            app.setdefault("extra", {})["license"] = lic
        acc["ximu"].update(status=5, step=0)
    return ok()


@route("api/p2p/region")
def region(req):
    return ok(data=STATE.p2p.region, version=STATE.p2p.region_version)


# ----------------------------------------------------------------------------------------------
# Adverts of the P2P screens
# ----------------------------------------------------------------------------------------------

def ad_mod(req, key):
    items = [{"optiontype": it["optiontype"], "link_name": it["link_name"], "data": "",
              "link_image": req.img(it["image"]),
              "link_url": req.page(it["page"]) if it.get("page") else ""}
             for it in STATE.p2p.ads.get(key, [])]
    return {"name": "", "ishidden": "1", "description": "", "item": items}


@route("api/ad/p2p_home")
def ad_home(req):
    return {"content_40": ad_mod(req, "content_40")}


@route("api/ad/p2p_list")
def ad_list(req):
    return {"content_41": ad_mod(req, "content_41")}
