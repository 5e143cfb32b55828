/*
 * Copies the two fields the pay screen needs out of the WeChat response, so they can travel in an
 * Intent as a Serializable.
 */
package pay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.Serializable;

/**
 * WeChat's answer to a payment, carried from WXPayEntryActivity to the pay screen
 * (AbsPayActivity.WX_PAY_RESULT, extra "resp"). errCode is one of BaseResp.ErrCode.
 */
public class PayResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public int errCode;
    public String errStr;

    public PayResult(BaseResp resp) {
        this.errCode = resp.errCode;
        this.errStr = resp.errStr;
    }
}
