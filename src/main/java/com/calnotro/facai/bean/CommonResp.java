/*
 * Base of the server responses that carries an error code and a message. isCorrect turns the code
 * into a pass or fail and handles the failures.
 */
package com.calnotro.facai.bean;

import com.calnotro.facai.App;
import com.calnotro.facai.utils.ToastUtils;

public class CommonResp {
    public int error;
    public String msg;

    /**
     * Only error 0 passes. Codes -1, 100 and 1403 show a toast, and 1403 also sends the user to
     * login. Any other code fails without a message. Each call repeats these side effects, so call
     * it once per response.
     */
    public boolean isCorrect() {
        switch (error) {
            case 0:

                break;
            case -1:
                ToastUtils.showShortToast("服务器忙，请稍候再试");
                return false;
            case 100:
                ToastUtils.showShortToast(msg);
                return false;
            case 1403:
                ToastUtils.showShortToast("登录超时，需重新登录");
                App.goToLogin();
                return false;
            default:
                return false;
        }
        return true;
    }
}
