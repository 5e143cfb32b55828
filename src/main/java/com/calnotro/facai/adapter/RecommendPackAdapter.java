/*
 * Binds recommended goods into two-column list cells: image, name, price, a cart button that opens
 * a BuyView for the good's SKU, and a collect toggle that calls the server and flips the local
 * flag. Cells are recycled through an xUtils-injected ViewHolder kept in the view tag. Every
 * listener is set again on each bind so that it refers to the good now shown. The collect flow
 * casts the context to BaseActivity, showing its wait indicator before the request and hiding it
 * when the request ends.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.activity.TestService;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.RecommendPackResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.BuyView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecommendPackAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<RecommendPackResp.PackGood> goods;

    public RecommendPackAdapter(Context context, ArrayList<RecommendPackResp.PackGood> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v = null;
        if (convertView == null) {
            v = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_recommendgood, null);
            x.view().inject(v, convertView);
            // two columns; image keeps a 640x480 aspect ratio
            int width = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(17f)) / 2;
            // Width is integer-divided before the height is worked out: a 1080-pixel screen with
            // 17dp as 51 pixels gives width 1029 / 2 = 514 and height 514 * 480 / 640 = 385, since
            // multiplying first keeps the fraction from being dropped early.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width * 480 / 640);
            v.imgLayout.setLayoutParams(layoutParams);
            // Layout params are set only when a cell is inflated, so recycled cells keep their
            // size.
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }

        final RecommendPackResp.PackGood pack = goods.get(position);
        ImageLoader.loadUrlThreeFourths(context, v.goodImage, pack.img);
        v.goodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.toGoodDetail(context, pack.goods_id);
            }
        });
        // The ticket and out-of-stock badges are hidden and the cart icon shown on every bind,
        // which resets whatever a recycled cell last displayed.
        v.useTicketIcon.setVisibility(View.INVISIBLE);
        v.noGoodsIcon.setVisibility(View.INVISIBLE);
        v.nameText.setText(pack.goods_name);
        v.priceText.setText("¥" + pack.getPrice());
        v.cartIcon.setVisibility(View.VISIBLE);
        v.cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuyView buy = new BuyView(context, "件", pack.getSku(), false);
                buy.setGood(pack.goods_id, pack.goods_name, pack.img);
                buy.show();
            }
        });
        v.collectIcon.setImageResource(pack.isCollect() ? R.drawable.icon_new_collect_yes : R.drawable.icon_new_collect_no);
        v.collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).showWait();
                final CollectParams params = new CollectParams(pack.goods_id, pack.isCollect());
                x.http().get(params, new EmptyCallback(true) {
                    @Override
                    public void onSuccess(String result) {
                        TestService.sendInfo(params, result);
                        // Only a response that parses as a correct CommonResp changes anything.
                        // The toast is chosen from the flag before it is flipped, so it names the
                        // action just done, and notifyDataSetChanged then redraws the icon from
                        // the new flag.
                        if (GsonUtils.fromJson(result, CommonResp.class).isCorrect()) {
                            ToastUtils.showShortToast(pack.isCollect() ? "取消收藏成功" : "添加收藏成功");
                            pack.setCollect(!pack.isCollect());
                            notifyDataSetChanged();
                        }
                    }

                    // Hides the wait indicator shown at click time once the request ends, whatever
                    // its outcome.
                    @Override
                    public void onFinished() {
                        ((BaseActivity) context).hideWait();
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * x.view().inject fills these fields from the annotated ids when a cell is inflated.
     */
    private static class ViewHolder {
        @ViewInject(R.id.rl_img)
        private RelativeLayout imgLayout;
        @ViewInject(R.id.iv_good)
        private ImageView goodImage;
        @ViewInject(R.id.iv_useticket)
        private ImageView useTicketIcon;
        @ViewInject(R.id.iv_nogoods)
        private ImageView noGoodsIcon;
        @ViewInject(R.id.tv_name)
        private TextView nameText;
        @ViewInject(R.id.tv_price)
        private TextView priceText;
        @ViewInject(R.id.iv_cart)
        private ImageView cartIcon;
        @ViewInject(R.id.iv_collect)
        private ImageView collectIcon;
    }
}
