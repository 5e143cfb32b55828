package com.calnotro.facai.bean;

/**
 * Response carrying the fdb status, a url and the MarsInfo block.
 */
public class BailingResp extends CommonResp {
    public String fdb_status;
    public String url;
    public MarsInfo marsInfo;
    /**
     * Answered with an order: the yearly rates of the two loan channels (0 when one cannot lend)
     * and the days of the second one, for P2PPayActivity.
     */
    public double rate;
    public double dianrongRate;
    public int dianrongDays;

    /**
     * Open only when fdb_status is exactly the text "true"; null or any other text means closed.
     */
    public boolean isP2pOpen() {
        return "true".equals(fdb_status);
    }

    public static class MarsInfo {
        public String projectCode;
        public String projectUserId;
        public String projectUserToken;
        public String sign;
        public String mobile;
    }
}
