/*
 * Binds recommended products into list rows that are recycled through a holder stored in each
 * view's tag. Each bind loads the product image, toggles the out-of-stock and coupon markers and
 * builds the price text, which appears only when App.isAudited is true. Tapping the image opens
 * the product detail. Tapping the heart sends a collect or uncollect request carrying the
 * product's current state, with the activity's wait indicator shown around it. On a correct
 * response it flips the stored flag and redraws.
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

import com.blankj.utilcode.util.SpanUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.activity.TestService;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.RecommendGood;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 推荐商品的adapter
 * 添加收藏,点击跳转商品详情
 */
public class RecommendGoodAdapter extends BaseAdapter {
    private Context context;
    /**
     * Products as given by the caller; a null list yields zero rows.
     */
    private ArrayList<RecommendGood> goods;

    public RecommendGoodAdapter(Context context, ArrayList<RecommendGood> goods) {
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
        RecommendGoodHolder holder;
        View resultView;
        if (convertView == null) {
            holder = new RecommendGoodHolder();
            resultView = View.inflate(context, R.layout.item_recommendgood, null);
            x.view().inject(holder, resultView);
            // The image area is half the screen width less a 17 dp gutter, with height three
            // quarters of the width. For example, 1080 px and a 51 px gutter give width 514 and
            // height 514 * 480 / 640 = 385. It is set only when a row is first inflated and is
            // kept on reuse.
            int imageWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(17.0F)) / 2;
            int imageHeight = imageWidth * 480 / 640;
            LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(imageWidth, imageHeight);
            holder.imageLayout.setLayoutParams(params);
            resultView.setTag(holder);
        } else {
            holder = (RecommendGoodHolder) convertView.getTag();
            resultView = convertView;
        }
        final RecommendGood recommendGood = goods.get(position);
        ImageLoader.loadUrlThreeFourths(context, holder.goodImage, recommendGood.ImgUrl);
        holder.goodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.toGoodDetail(context, recommendGood.SysNo);
            }
        });
        // INVISIBLE keeps each marker's space in the layout. The no-stock marker shows when
        // Inventory is 0 or less; the coupon marker shows only when IsCoupon is 1.
        holder.noGoodsIcon.setVisibility(recommendGood.Inventory > 0 ? View.INVISIBLE : View.VISIBLE);
        holder.useTicketIcon.setVisibility(recommendGood.IsCoupon == 1 ? View.VISIBLE : View.INVISIBLE);
        holder.nameText.setText(recommendGood.Name);
        // SpanUtils is bound to priceText. With a discount, the list price follows two spaces and
        // is drawn in gray.
        SpanUtils spanUtils = new SpanUtils().with(holder.priceText)
            .append(FormatUtils.formatYuan(recommendGood.Price));
        if (App.isDiscounted()) {
            spanUtils.append("  " + FormatUtils.formatYuan(recommendGood.LsPrice))
                .setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.myfont9));
        }
        // create() writes the built text into priceText only when audited; otherwise App's hint
        // replaces the price.
        if (App.isAudited()) {
            spanUtils.create();
        } else {
            holder.priceText.setText(App.getVisibilityHint());
        }

        // The heart reflects the product's stored collect state and is refreshed on every bind.
        holder.collectIcon
            .setImageResource(recommendGood.isCollect() ? R.drawable.icon_new_collect_yes
                : R.drawable.icon_new_collect_no);
        holder.collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops when the login check fails; after it, the adapter's context must be a
                // BaseActivity for these casts.
                if (!App.checkLogin(context)) return;
                ((BaseActivity) context).showWait();
                // The params take the product id and the collect state from before the tap.
                final CollectParams params1 =
                    new CollectParams(recommendGood.SysNo, recommendGood.isCollect());
                x.http().get(params1, new EmptyCallback(true) {
                    // xUtils runs this at the end of the request whatever the outcome, so the wait
                    // indicator is hidden on failure as well.
                    @Override
                    public void onFinished() {
                        ((BaseActivity) context).hideWait();
                    }

                    @Override
                    public void onSuccess(String s) {
                        TestService.sendInfo(params1,s);
                        CommonResp resp = GsonUtils.fromJson(s, CommonResp.class);
                        // The toast text is chosen from the state before it is flipped, so it
                        // names the action just done; notifyDataSetChanged then redraws the heart.
                        if (resp.isCorrect()) {
                            ToastUtils.showShortToast(
                                recommendGood.isCollect() ? "取消收藏成功" : "添加收藏成功");
                            recommendGood.setCollect(!recommendGood.isCollect());
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        return resultView;
    }

    /**
     * Views of one product row, injected from item_recommendgood ids.
     */
    private static class RecommendGoodHolder {
        @ViewInject(R.id.rl_img) private RelativeLayout imageLayout;
        @ViewInject(R.id.iv_good) private ImageView goodImage;
        @ViewInject(R.id.iv_collect) private ImageView collectIcon;
        @ViewInject(R.id.iv_useticket) private ImageView useTicketIcon;
        @ViewInject(R.id.iv_nogoods) private ImageView noGoodsIcon;
        @ViewInject(R.id.tv_name) private TextView nameText;
        @ViewInject(R.id.tv_price) private TextView priceText;
    }
}
