/*
 * Runs a draggable overlay window that shows the app's heap figures, refreshed every second, and
 * the latest HTTP request and response text. The window is added through WindowManager when the
 * service is created. Other code reports a request by calling a static sendInfo, which posts an
 * HttpReqInfo on App.bus. The service registers itself on that bus in onCreate, so setHttp
 * receives the event and writes it into the info view. A Handler message loop updates the memory
 * line until onDestroy clears it, unregisters from the bus and removes the overlay.
 */
package com.calnotro.facai.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.squareup.otto.Subscribe;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;

public class TestService extends Service {
    private static final String TAG = "TestService";
    /**
     * Set to this in onCreate; it is used to format memory sizes and to unregister from the bus.
     */
    Context ctx;
    WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    LinearLayout mFloatLayout;
    TextView info;
    TextView mem;


    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Log.i(TAG, "mWindowManager--->" + mWindowManager);
        //设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        wmParams.format = PixelFormat.RGBA_8888;   //设置图片格式
        //设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;   //调整悬浮窗口至左上角
        //以屏幕左上角为原点，设置x、y初始值，相对于gravity
        wmParams.x = 0;
        wmParams.y = 0;

        //设置悬浮窗口长宽数据
        wmParams.width = DensityUtil.getScreenWidth() * 2 / 3;
        // Integer math: on a 1080x1920 screen, the window is 1080*2/3 = 720 by 1920*2/5 = 768
        // pixels.
        wmParams.height = DensityUtil.getScreenHeight() * 2 / 5;
        // Inflated with a null parent because the window manager, not a view hierarchy, becomes
        // its parent in addView.
        mFloatLayout = (LinearLayout) LayoutInflater.from(getApplication()).inflate(R.layout.a00_float_layout, null, false);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(3.5f));
        gradientDrawable.setColor(Color.parseColor("#99000000"));
        mFloatLayout.setBackgroundDrawable(gradientDrawable);
        //添加mFloatLayout
        mWindowManager.addView(mFloatLayout, wmParams);
        // These lookups must finish before onCreate starts the memory loop and registers for bus
        // events, because updateMemInfo and setHttp write into these views.
        info = mFloatLayout.findViewById(R.id.tv_info);
        mem = mFloatLayout.findViewById(R.id.mem);

        // Opens the share chooser once, when the touch is released.
        mFloatLayout.findViewById(R.id.copy).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every other action is still consumed by returning true; without that, the
                // ACTION_UP event would not reach this listener.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, info.getText().toString());
                shareIntent = Intent.createChooser(shareIntent, "分享");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
                return true;
            }
        });
        mFloatLayout.findViewById(R.id.btn_window_close).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs on any touch action, including the first ACTION_DOWN, so the service
                // stops as soon as the button is pressed, and onDestroy then removes the overlay.
                stopSelf();
                return true;
            }
        });
        //描述当前View的大小
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //设置监听浮动窗口的触摸移动
        mem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                int height = 0;
                // The status bar height is read from the system dimen and subtracted from the raw
                // Y. If the dimen is missing, the height stays 0.
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    //根据资源ID获取响应的尺寸值
                    height = getResources().getDimensionPixelSize(resourceId);
                }
                x = event.getRawX();
                y = event.getRawY() - height;
                //设置移动
                switch (event.getAction()) {
                    // ACTION_DOWN records where inside the mem view the finger landed, so later
                    // moves keep that offset instead of jumping the window corner to the finger.
                    case MotionEvent.ACTION_DOWN:
                        mTouchX = event.getX();//触摸的时候x点
                        mTouchY = event.getY();//触摸的时候y点
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateViewPosition();//拖动事件
                        break;
                }
                return true;
            }

            float x;//实时获取，移动的时候x点
            float y;//实时获取，移动的时候y点
            float mTouchX;//触摸的时候x点
            float mTouchY;//触摸的时候y点

            // Example: with the finger down at (40, 30) inside mem, a raw position of (300, 500),
            // a 60 px status bar and mem's top at 20, the window moves to x = 300 - 40 = 260 and y
            // = 500 - 60 - 30 - 20 = 390.
            private void updateViewPosition() {
                wmParams.x = (int) (x - mTouchX);//设置坐标
                wmParams.y = (int) (y - mTouchY) - mem.getTop();
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);//通过WindowManager控制移动
            }
        });
    }

    /**
     * Both overloads post the same event, and this one turns the params into text with toString.
     * setHttp receives the event only while this service is registered.
     */
    public static void sendInfo(RequestParams info, String resp) {
        App.bus.post(new HttpReqInfo(info.toString(), resp));
    }

    public static void sendInfo(String info, String resp) {
        App.bus.post(new HttpReqInfo(info, resp));
    }

    /**
     * Message 0 re-posts itself one second later. The loop is started in onCreate and ended by
     * removeCallbacksAndMessages in onDestroy.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                updateMemInfo();
                sendEmptyMessageDelayed(0, 1000);
            }
        }

    };

    private void updateMemInfo() {
        // maxMemory is the heap ceiling, totalMemory the heap currently allocated, and freeMemory
        // the unused part of that allocation; formatFileSize turns each byte count into a readable
        // size.
        long maxMem = Runtime.getRuntime().maxMemory();
        long freeMem = Runtime.getRuntime().freeMemory();
        long totalMem = Runtime.getRuntime().totalMemory();
        String mem = "最大内存" + Formatter.formatFileSize(ctx, maxMem)
                + "\n分配内存" + Formatter.formatFileSize(ctx, totalMem)
                + "\n剩余内存" + Formatter.formatFileSize(ctx, freeMem);
        // this.mem is required because the local string named mem shadows the TextView field.
        this.mem.setText(mem);

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // ctx is assigned first because updateMemInfo and onDestroy both read it.
        ctx = this;
        createFloatView();
        App.bus.register(this);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onDestroy() {
        // The bus and the handler are cleared before the overlay is removed, so no event or timer
        // tick writes to the views afterwards.
        App.bus.unregister(ctx);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (mFloatLayout != null) {
            //移除悬浮窗口
            mWindowManager.removeView(mFloatLayout);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder interface is offered.
        return null;
    }

    /**
     * The event carried on App.bus from sendInfo to setHttp; either text may be null or empty.
     */
    public static class HttpReqInfo {
        public String req;
        public String resp;

        public HttpReqInfo(String req, String resp) {
            this.req = req;
            this.resp = resp;
        }

        public HttpReqInfo() {

        }
    }

    @Subscribe
    public void setHttp(HttpReqInfo info) {
        // A null or empty part is shown as an empty string, so a missing response leaves the
        // second line as just its label.
        String t = "请求:" + (TextUtils.isEmpty(info.req) ? "" : info.req)
                + "\n响应:" + (TextUtils.isEmpty(info.resp) ? "" : info.resp);
        this.info.setText(t);
    }
}
