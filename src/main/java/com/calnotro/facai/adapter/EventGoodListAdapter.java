/*
 * Binds GoodItem rows for an event list in one of two layouts, chosen once by the theme passed to
 * the constructor. Theme 1 loads the image as is; any other theme lays rows out as a two-column
 * grid with sized, rounded images. Optional parts (old price, stock and countdown) are switched on
 * by setDisplayOptions. When a row's countdown finishes, the row shows the original price and
 * hides its timer. Times are compared in epoch seconds.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.widget.EventCountDownTextView;

import java.util.List;

public class EventGoodListAdapter extends BaseQuickAdapter<GoodItem, BaseViewHolder> {
    private int theme;
    /**
     * Each of these three flags shows its part only when it equals 1. They stay 0, which hides the
     * old price, the stock and the countdown, until setDisplayOptions sets them.
     */
    private int showOldPrice;
    private int showStock;
    private int showCountdown;
    private Context context;

    public EventGoodListAdapter(Context context, List<GoodItem> data, int theme) {
        // A theme of 1 picks the theme-1 layout; any other value falls through to the theme-2
        // layout.
        super(theme == 1 ? R.layout.item_event_theme1 : R.layout.item_event_theme2, data);
        this.context = context;
        this.theme = theme;
    }

    @Override
    protected void convert(BaseViewHolder helper, final GoodItem item) {
        ImageView ivGood = helper.getView(R.id.iv_good);
        // Header rows are subtracted so the first good has position 0, which puts it in the left
        // column for the parity check below.
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        int padding = DisplayUtils.dip2px(8);
        if (theme == 1) {
            ImageLoader.loadUrlThreeFourths(context, ivGood, item.ImgUrl);
        } else {
            // The left column gets the full 8dp on its outer left edge and 4dp toward the gap. The
            // right column mirrors this, so the two inner halves add up to an 8dp gap.
            if (position % 2 == 0) {
                helper.getConvertView().setPadding(padding, padding, padding / 2, 0);
            } else {
                helper.getConvertView().setPadding(padding / 2, padding, padding, 0);
            }

            // Three 8dp gaps are taken off the screen width. Example: if 8dp is 24px, a 1080px
            // screen gives (1080-72)/2 = 504px wide and 504*3/4 = 378px tall, a 4:3 image.
            int itemWidth = (DisplayUtils.getScreenWidth() - padding * 3) / 2;
            int itemHeight = itemWidth * 3 / 4;
            ivGood.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
            ImageLoader.loadRoundedWithType(context, ivGood, item.ImgUrl, R.drawable.img_load_3_4, R.drawable.img_disable_3_4,
                    DisplayUtils.dip2px(3));
        }

        ImageView ivTag = helper.getView(R.id.iv_tag);
        if (TextUtils.isEmpty(item.TagImg)) {
            helper.setVisible(R.id.iv_tag, false);
        } else {
            helper.setVisible(R.id.iv_tag, true);
            ImageLoader.loadUrl(context, ivTag, item.TagImg);
        }

        helper.setText(R.id.tv_name, item.Name);
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder(FormatUtils.formatYuan(item.Price));
        // SpanUtils2 resizes the text from index 1 to length-2, so the first character and the
        // last two keep their default size. Strings of three characters or fewer are left
        // untouched.
        if (priceBuilder.length() > 3) {
            SpanUtils2.setAbsoluteSize(priceBuilder, 17, 1, priceBuilder.length() - 2);
        }

        helper.setText(R.id.tv_price, priceBuilder);

        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodDetailActivity.toGoodDetail(context, item.SysNo, item.ActivityType);
            }
        });
        // Current time in whole seconds, compared directly with the good's start and end times
        // below.
        long curTime = System.currentTimeMillis() / 1000;

        final TextView tvOldPrice = helper.getView(R.id.tv_oldprice);
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The old price appears only when it is enabled, is non-empty, is not "0" and differs as a
        // string from formatPrice(Price). An old price equal to the formatted current price is
        // therefore hidden.
        if (showOldPrice == 1 && !TextUtils.isEmpty(item.OrgPrice) && !"0".equals(item.OrgPrice) && !FormatUtils.formatPrice(item.Price).equals(item.OrgPrice)) {
            // The builder starts with the yuan sign, e.g. "¥12.50", which has length 6, so the
            // sizing span runs from index 1 to 4.
            SpannableStringBuilder oldPriceBuilder = new SpannableStringBuilder("\u00A5" + item.OrgPrice);
            if (oldPriceBuilder.length() > 3) {
                SpanUtils2.setAbsoluteSize(oldPriceBuilder, 10, 1, oldPriceBuilder.length() - 2);
            }
            // Once the event's end time has passed, the old price is blanked even when all the
            // checks above pass.
            if (curTime - item.getEndTime() >= 0) {
                tvOldPrice.setText("");
            } else {
                tvOldPrice.setText(oldPriceBuilder);
            }
        } else {
            tvOldPrice.setText("");
        }
        // Only the visibility depends on showStock and on a non-negative Inventory; the text is
        // written either way.
        helper.setVisible(R.id.tv_num, showStock == 1 && item.Inventory >= 0);
        helper.setText(R.id.tv_num, "剩余:" + item.Inventory);

        final EventCountDownTextView tvTime = helper.getView(R.id.tv_time);
        // A reused row stops the countdown of the good it showed before.
        tvTime.stop();
        // The timer row is shown when the countdown is enabled, IsAtc is 1 and both times are
        // positive. The timer itself runs only while the current time lies strictly between start
        // and end.
        if (showCountdown == 1 && item.IsAtc == 1 && item.getStartTime() > 0 && item.getEndTime() > 0) {
            helper.setVisible(R.id.ll_time, true);
            if (curTime < item.getEndTime() && curTime > item.getStartTime()) {
                // The remaining seconds set the timer; e.g. an end of 5000 with a current time of
                // 4900 counts down 100 seconds.
                tvTime.setSec((int) (item.getEndTime() - curTime));
                tvTime.start();
                tvTime.setListener(new EventCountDownTextView.CountDownListener() {
                    @Override
                    public void onFinish() {
                        // When the timer ends, the price switches to the original price with the
                        // same sizing, the struck-through old price is cleared and the timer row
                        // is hidden.
                        SpannableStringBuilder priceBuilder = new SpannableStringBuilder("\u00A5" + item.OrgPrice);
                        if (priceBuilder.length() > 3) {
                            SpanUtils2.setAbsoluteSize(priceBuilder, 17, 1, priceBuilder.length() - 2);
                        }
                        helper.setText(R.id.tv_price, priceBuilder);
                        tvOldPrice.setText("");
                        helper.setVisible(R.id.ll_time, false);
                    }

                    @Override
                    public void onCount(int i) {

                    }
                });
            }
        } else {
            helper.setVisible(R.id.ll_time, false);
        }
    }

    /**
     * The flags are read in convert, so they affect rows bound after this call; rows already on
     * screen change only once they are rebound.
     */
    public void setDisplayOptions(int showOldPrice, int showStock, int showCountdown) {
        this.showOldPrice = showOldPrice;
        this.showStock = showStock;
        this.showCountdown = showCountdown;
    }
}
