/*
 * Turns relative paths into absolute addresses on one base URL, which is read from the string
 * resource on every call. url joins the base and a path, page adds the page/ prefix, and the
 * nested classes group endpoints and web pages by feature and delegate to these two. AppIdHolder
 * and AliNotifyUrl instead hold mutable pay settings that other code assigns at run time;
 * WeiXinUtil.getApi, for example, reads appId on each call. The class also holds a process-wide
 * flag for a confirmed SMS code.
 */
package core;

import com.calnotro.facai.App;

import cn.jsetime.android.R;

/**
 * Addresses of the shop backend. Everything lives under one base URL, which is a setting: the
 * string resource http_base_url (res/values/extra_http.xml). JSON endpoints, web pages
 * (agreements, message center...) and the Fdb (store) endpoints are paths on that base.
 */
public final class ApiUrls {

    /**
     * Set once the user confirmed an SMS code in this process.
     */
    private static volatile boolean codeVerified;

    private ApiUrls() {
    }

    /**
     * The base URL without a trailing slash.
     */
    public static String getBaseUrl() {
        // Whitespace is trimmed before slashes, so a value ending in "/ " still loses its slash.
        // Because the resource is read on every call, App.getApp() must already be set.
        return trimSlash(App.getApp().getString(R.string.http_base_url).trim());
    }

    /**
     * Joins the base URL and a path with exactly one slash: "api/a" and "/api/a" both give
     * BASE/api/a.
     */
    public static String url(String path) {
        return join(getBaseUrl(), path);
    }

    /**
     * Package-private, so code in core can use it. Only leading slashes of the path are removed;
     * any double slashes inside the path stay.
     */
    static String join(String base, String path) {
        if (path == null) {
            // A null path gives the base followed by a single slash.
            path = "";
        }
        // Example: base "B" and path "//api/a" give "B/api/a".
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + "/" + path;
    }

    /**
     * True when the SMS code need not be asked again: it was confirmed in this process (see
     * {@link #setCodeVerified(boolean)}).
     */
    public static boolean isCodeVerified() {
        return codeVerified;
    }

    public static void setCodeVerified(boolean verified) {
        // The field is volatile, so a value set on one thread is seen by others. It is a plain
        // static, so every new process starts with it false.
        codeVerified = verified;
    }

    private static String trimSlash(String url) {
        // Removes every trailing slash, not just one: "B//" becomes "B".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String page(String name) {
        // Example: page("privacy.html") gives BASE/page/privacy.html.
        return url("page/" + name);
    }

    /**
     * Base URL of the Fdb (store and bargain) endpoints that FdbParamsBuilder joins its paths to:
     * the shop's own (the Fdb paths bargain/..., weishop/..., newapi/..., event/... do not clash
     * with the shop's api/... paths).
     */
    public static final class DatabaseConfig {

        private DatabaseConfig() {
        }

        public static String getBaseUrl() {
            // Delegates, so the store endpoints follow any change of the shop base.
            return ApiUrls.getBaseUrl();
        }
    }

    /**
     * JSON endpoints read with a plain RequestParams(url), outside the ParamsBuilder classes.
     */
    public static final class AdUrls {

        private AdUrls() {
        }

        /**
         * Share texts and images (ShareData), stored as they come by App.saveShare.
         */
        public static String shareConfigUrl() {
            return url("api/config/share");
        }

        /**
         * Advert block of the P2P list page (P2PADResp.content_41).
         */
        public static String getP2PListAdUrl() {
            return url("api/ad/p2p_list");
        }

        /**
         * Banner of the P2P home page (P2PADResp.content_40).
         */
        public static String getP2PHomeAdUrl() {
            return url("api/ad/p2p_home");
        }

        /**
         * Hit counter called before a good's pictures and video are saved; its answer is ignored.
         */
        public static String getUrl() {
            return url("api/goods/download_count");
        }

        /**
         * Group-buy request form (POST full_name, tel, add, msg; answers {"title":"succeed"}).
         */
        public static String groupBuyUrl() {
            return url("api/join/group_buy");
        }

        /**
         * Address the returned goods are sent to (ReturnResp).
         */
        public static String getReturnAddressUrl() {
            // Delegates to ReturnUrls, so the address is defined in one place.
            return ReturnUrls.getReturnAddressUrl();
        }

        /**
         * Same address as getReturnAddressUrl, for the return list screen.
         */
        public static String getReturnAddrUrl() {
            // Delegates the same way as getReturnAddressUrl, so both always return the same
            // address.
            return ReturnUrls.getReturnAddressUrl();
        }

        /**
         * Users who may not order (NoOrder: {"number":[SysNo,...]}).
         */
        public static String noOrderUrl() {
            return url("api/order/no_order");
        }
    }

    /**
     * Endpoints of the goods-return flow.
     */
    public static final class ReturnUrls {

        private ReturnUrls() {
        }

        public static String getReturnAddressUrl() {
            return url("api/returngoods/return_address");
        }
    }

    /**
     * Web pages shown in a WebView: agreements, help pages, message center. All are pages under
     * BASE/page/.
     */
    public static final class AgreementUrls {

        private AgreementUrls() {
        }

        public static String getWalletHelpUrl() {
            return page("wallet_help.html");
        }

        public static String getWalletDescUrl() {
            return page("wallet_desc.html");
        }

        public static String messageCenterUrl() {
            return page("message_center.html");
        }

        /**
         * The message center, as opened from the "me" page.
         */
        public static String getMessageUrl() {
            // Delegates to messageCenterUrl, so both names always point at the same page.
            return messageCenterUrl();
        }

        public static String getRegAgreementUrl() {
            return page("reg_agreement.html");
        }

        public static String getPrivacyUrl() {
            return page("privacy.html");
        }

        public static String getUserAgreementUrl() {
            return page("user_agreement.html");
        }

        public static String getReturnAgreementUrl() {
            return page("return_agreement.html");
        }

        public static String getReturnTermsUrl() {
            return page("return_terms.html");
        }

        public static String getOpenDescUrl() {
            return page("open_desc.html");
        }

        public static String getServiceUrl() {
            return page("service.html");
        }

        public static String getServiceAgreementUrl() {
            return page("service_agreement.html");
        }

        public static String getP2PIntroduceUrl() {
            return page("p2p_introduce.html");
        }

        public static String getAuthAgreementUrl() {
            return page("auth_agreement.html");
        }

        public static String getESignRegisterUrl() {
            return page("esign_register.html");
        }

        public static String getESignPrivacyUrl() {
            return page("esign_privacy.html");
        }

        /**
         * The bank-transfer (remittance) payment page of the pay screen.
         */
        public static String getUsername() {
            return page("remittance.html");
        }

        /**
         * The "I have good goods" supplier page.
         */
        public static String getGoodsUrl() {
            return page("goods.html");
        }

        /**
         * The headlines page of the home marquee.
         */
        public static String getHeadlineUrl() {
            return page("headline.html");
        }
    }

    /**
     * WeChat pay settings. They are filled from the server's pay configuration (AbsPayActivity
     * .getPayConfig); until then they are empty and no WeChat payment can start.
     */
    public static final class AppIdHolder {

        /**
         * Public mutable statics without synchronization. Whoever loads the pay configuration
         * assigns them, and readers see whatever value was last assigned.
         */
        public static String appId = "";
        public static String apiKey = "";
        public static String mchId = "";
        public static String orderNotifyUrl = "";
        public static String walletNotifyUrl = "";

        private AppIdHolder() {
        }

        /**
         * Notify URL of an order payment.
         */
        public static String getUsername() {
            return orderNotifyUrl;
        }

        /**
         * Notify URL of a wallet recharge.
         */
        public static String getNotifyUrl() {
            return walletNotifyUrl;
        }
    }

    /**
     * Alipay settings, filled from the server's pay configuration like AppIdHolder.
     */
    public static final class AliNotifyUrl {

        /**
         * Assigned at run time in the same way as AppIdHolder's fields; the getters below return
         * the current values.
         */
        public static String partner = "";
        public static String seller = "";
        public static String rsaPrivate = "";
        public static String orderNotifyUrl = "";
        public static String walletNotifyUrl = "";

        private AliNotifyUrl() {
        }

        /**
         * Notify URL of an order payment.
         */
        public static String getUsername() {
            return orderNotifyUrl;
        }

        /**
         * Notify URL of a wallet recharge.
         */
        public static String getNotifyUrl() {
            return walletNotifyUrl;
        }
    }
}
