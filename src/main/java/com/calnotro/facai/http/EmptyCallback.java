/*
 * Callback for xUtils string requests that ignores success, cancellation and completion, and on
 * error can show a short toast chosen by the exception type. Both constructors start the hasMore
 * flag as true, and callers read and change it through the getter and setter.
 */
package com.calnotro.facai.http;

import android.widget.Toast;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.x;

public class EmptyCallback implements Callback.CommonCallback<String> {

    /**
     * While false, onError shows nothing; only the one-argument constructor can set it to true.
     */
    private boolean toastErr;
    private boolean hasMore;

    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        // The type checks run in order and the first match wins. For example, an HttpException
        // with code 500 shows a message containing 500, and any unmatched exception shows its
        // simple class name followed directly by its message.
        if (toastErr) {
            if (throwable instanceof UnknownHostException) {
                // x.app() supplies the application context, so the toast needs no Activity.
                Toast.makeText(x.app(), "未知主机，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else if (throwable instanceof SocketTimeoutException) {
                Toast.makeText(x.app(), "连接超时，请检查网络连接", Toast.LENGTH_SHORT).show();
            } else if (throwable instanceof HttpException) {
                int code = ((HttpException) throwable).getCode();
                Toast.makeText(x.app(), "请求错误，代号" + code + "，请稍候再试", Toast.LENGTH_SHORT).show();
            } else if (throwable instanceof SocketException) {
                Toast.makeText(x.app(), "连接错误，请重启网络开关后重试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(x.app(), throwable.getClass().getSimpleName() + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCancelled(CancelledException e) {

    }

    @Override
    public void onFinished() {

    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public EmptyCallback() {
        this.toastErr = false;
        this.hasMore = true;
    }

    public EmptyCallback(boolean toastErr) {
        this.toastErr = toastErr;
        this.hasMore = true;
    }
}
