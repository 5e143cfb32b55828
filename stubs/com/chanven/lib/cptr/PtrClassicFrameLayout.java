// Stands in for the cptr pull-to-refresh library's PtrClassicFrameLayout (com.chanven.lib.cptr),
// which no registry serves: a PtrFrameLayout with a plain text header that says what a release
// will do ("下拉刷新" / "释放立即刷新" / "正在刷新..." / "刷新完成").
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private TextView mTitle;

    public PtrClassicFrameLayout(Context context) {
        super(context);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    private void initHeader() {
        // The header is one text line here; the library's classic header also shows a turning
        // arrow, a progress spinner and the time of the last refresh.
        mTitle = new TextView(getContext());
        int pad = (int) (18 * getResources().getDisplayMetrics().density);
        mTitle.setPadding(0, pad, 0, pad);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(13);
        mTitle.setTextColor(0xFF999999);
        mTitle.setText("下拉刷新");
        setHeaderView(mTitle);
    }

    @Override
    protected void onPtrStatusChanged(int status, boolean overRefreshLine) {
        if (mTitle == null) {
            return;
        }
        switch (status) {
            case STATUS_PREPARE:
                mTitle.setText(overRefreshLine ? "释放立即刷新" : "下拉刷新");
                break;
            case STATUS_LOADING:
                mTitle.setText("正在刷新...");
                break;
            case STATUS_COMPLETE:
                mTitle.setText("刷新完成");
                break;
            default:
                mTitle.setText("下拉刷新");
                break;
        }
    }
}
