package com.calnotro.facai.bean;

import com.calnotro.facai.utils.ToastUtils;

/**
 * Wrapper that pairs a typed data payload with a statusCode and a message.
 */
public class FdbResp<M> {
    public M data;
    public int statusCode;
    public String message;

    /**
     * Only status 200 passes. Status 300 shows the server message as a toast and fails. Any other
     * code fails without a message.
     */
    public boolean isCorrect() {
        switch (statusCode) {
            case 200:
                return true;
            case 300:
                ToastUtils.showShortToast(message);
                break;
        }
        return false;
    }
}
