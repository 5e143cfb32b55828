/*
 * Shows the shop's QR card and saves it as an image. onCreate sets the title and requests the shop
 * info. On a correct response, the name, round avatar and base64-decoded QR code fill the card,
 * and only then is the save button wired. Saving captures rl_shopad as it is drawn on screen, so
 * the saved picture matches the laid-out card.
 */
package com.calnotro.facai.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.WeiShopInfoResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeishopInfoParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.youtu.YoutuImageUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fdbshopad)
public class FdbShopAdActivity extends BaseActivity {

    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_store)
    private TextView tv_store;
    @ViewInject(R.id.iv_qrcode)
    private ImageView iv_qrcode;
    @ViewInject(R.id.bt_save)
    private TextView bt_save;
    @ViewInject(R.id.rl_shopad)
    private RelativeLayout rl_shopad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("店铺二维码");
        loadData();
    }

    private void loadData() {
        showWait();
        // hideWait runs in onFinished, which xUtils calls whether the request succeeds or fails.
        x.http().get(new WeishopInfoParams(), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                WeiShopInfoResp resp = GsonUtils.fromJson(result, WeiShopInfoResp.class);
                if (resp.isCorrect()) {
                    tv_store.setText(resp.data.customer_name);
                    // nohead serves as both the placeholder and the error image.
                    ImageLoader.loadCircle(ctx, iv_head, resp.data.share_pic, R.drawable.nohead, R.drawable.nohead);
                    // The QR code comes from shopconfig, not from data.
                    Bitmap bitmap = YoutuImageUtils.decodeBase64Bitmap(resp.shopconfig.qrcode);
                    iv_qrcode.setImageBitmap(bitmap);
                    // The save listener is set only here, after a correct response.
                    bt_save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Captures the card's current rendering, which includes the avatar
                            // only if it has already loaded.
                            Bitmap bitmap = DisplayUtils.captureView(rl_shopad);
                            MediaFileUtils.saveImageWithPermission(ctx, bitmap);
                            // The toast is shown as soon as saveImageWithPermission returns.
                            ToastUtils.showShortToast("已保存到相册");
                        }
                    });
                }
            }
        });
    }
}
