/*
 * Shows one product's detail page. It is launched with an integer id in the intent, fetches that
 * product over HTTP, and fills a banner, name, price range, stock, category, HTML description and
 * property list from the parsed response. Once the first image loads, the banner height is set
 * from its aspect ratio. That height is also the scroll threshold past which the title bar turns
 * opaque and the back-to-top button fades in. The fields urls and detail_urls are filled from the
 * response and read later by click handlers that open the photo viewer; a response that fails
 * isCorrect closes the page.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.DetailGoodResp;
import com.calnotro.facai.bean.KeystrValuestr;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetGoodDetailParams;
import com.calnotro.facai.utils.ClipboardUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.StatusBarUtils;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

@ContentView(R.layout.activity_fdbgooddetail)
public class FdbGoodDetailActivity extends BaseActivity {
    /**
     * Image URLs taken from the description HTML; null until a response with a non-empty
     * description arrives.
     */
    public ArrayList<String> detail_urls;
    /**
     * Product id read from the "sysno" extra; 0 when the extra is absent.
     */
    private int sysno;
    @ViewInject(R.id.rl_title) private RelativeLayout rl_title;
    @ViewInject(R.id.backtop) private ImageView backtop;

    @ViewInject(R.id.sv_good) private ObservableScrollView sv_good;
    @ViewInject(R.id.banner_good) private BannerLayout banner;
    @ViewInject(R.id.web_detail) private WebView web_detail;
    @ViewInject(R.id.tv_goodname) private TextView goodname;
    @ViewInject(R.id.tv_goodprice) private TextView goodprice;
    @ViewInject(R.id.tv_goodstock) private TextView tv_goodstock;
    @ViewInject(R.id.properlist) private ListView properlist;
    @ViewInject(R.id.bt_addtocar) private Button bt_addtocar;
    @ViewInject(R.id.ib_back) private ImageButton ib_back;

    @ViewInject(R.id.status_bar) private View statusBar;
    @ViewInject(R.id.view_div) private View view_div;
    @ViewInject(R.id.tv_title) private TextView tv_title;

    /**
     * Banner image list, assigned only when the response has at least one image; the banner click
     * handler reads it.
     */
    public ArrayList<String> urls;
    private DetailGoodResp resp;

    /**
     * A non-numeric string throws inside parseInt; the exception is caught and printed, so no page
     * is started.
     */
    public static void toGoodDetail(Context ctx,String sysno){
        try {
            toGoodDetail(ctx,Integer.parseInt(sysno));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The id is stored under "sysno", the same key onCreate reads back.
     */
    public static void toGoodDetail(Context ctx,int sysno){
        Intent intent = new Intent(ctx,FdbGoodDetailActivity.class);
        intent.putExtra("sysno",sysno);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightText("找货");
        sysno = getIntent().getIntExtra("sysno",0);
        // Views are sized before the request starts, so the default banner height is already in
        // place while the response is pending.
        initView();
        loadData();
    }

    private void initView() {
        //设置状态栏
        StatusBarUtils.setTransparent(this);
        // With a transparent status bar the content draws underneath it, so this spacer view is
        // sized to the system status bar height.
        statusBar.getLayoutParams().height= StatusBarUtils.getStatusBarHeight(ctx);
        statusBar.setVisibility(View.VISIBLE);
        // The back-to-top button starts fully transparent; only the scroll listener set in
        // setOnScroll raises its alpha.
        backtop.setAlpha(0f);
        //计算banner高度
        banner.getLayoutParams().height= DensityUtil.getScreenWidth()*3/4;
        banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes urls, which is still null until a response containing images has arrived.
                PhotoPageActivity.toThis(ctx,urls,position);
            }
        });
        tv_title.setVisibility(View.GONE);
    }
    @Event(R.id.backtop)
    private void toTop(View view){
        sv_good.smoothScrollTo(0,0);
    }

    private void loadData() {
        showWait();
        GetGoodDetailParams params = new GetGoodDetailParams(sysno);
        // onFinished hides the wait indicator whether the request succeeded or not.
        x.http().get(params,new EmptyCallback(true){
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                resp = GsonUtils.fromJson(result,DetailGoodResp.class);
                if (resp.isCorrect()){
                    // Only the first image decides the banner height; the banner receives the
                    // whole list inside either image callback.
                    if(resp.ImgUrl!=null && resp.ImgUrl.size()>0){
                        urls=resp.ImgUrl;
                        ImageLoader.loadBitmap(ctx, urls.get(0), new SimpleTarget<Bitmap>(){
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                // On a load failure the banner keeps the three-quarter-width
                                // height, and that height becomes the scroll threshold.
                                banner.setViewUrls(urls);
                                setOnScroll(DensityUtil.getScreenWidth()*3/4);
                            }
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                // Scales the bitmap to the full screen width and keeps its aspect
                                // ratio. For a 1080 px screen and an 800x600 bitmap: 1080*600/800
                                // = 810. The multiply runs before the integer divide, so precision
                                // is not lost.
                                int height = DensityUtil.getScreenWidth()*bitmap.getHeight()/bitmap.getWidth();
                                //重新计算banner高度
                                banner.getLayoutParams().height=height;
                                banner.setViewUrls(urls);
                               setOnScroll(height);
                            }

                            // Installs a new scroll listener that uses the given banner height as
                            // the threshold; each call replaces the previous listener.
                            public void setOnScroll(final int height) {
                                sv_good.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                                    @Override
                                    public void onScrollChanged(int x, int y, int oldx, int oldy) {
                                        // While the scroll position is above the banner's bottom
                                        // edge, the title bar stays transparent with the light
                                        // back icon.
                                        if (y<height){
                                            backtop.setAlpha(0f);
                                            tv_title.setVisibility(View.GONE);
                                            view_div.setVisibility(View.GONE);
                                            rl_title.setBackgroundColor(Color.TRANSPARENT);
                                            statusBar.setBackgroundColor(Color.TRANSPARENT);
                                            ib_back.setImageResource(R.drawable.bt_good_back);
                                        }else{
                                            // Past the banner, alpha rises linearly over 300 px,
                                            // e.g. y = height + 150 gives 0.5. From 300 px onward
                                            // it stays at 1.
                                            if (y-height>300){
                                                backtop.setAlpha(1f);
                                            }else {
                                                float alpha = (float) (y - height) / 300.f;
                                                backtop.setAlpha(alpha);
                                            }
                                            tv_title.setVisibility(View.VISIBLE);
                                            view_div.setVisibility(View.VISIBLE);
                                            rl_title.setBackgroundColor(Color.parseColor("#f7f8f9"));
                                            statusBar.setBackgroundColor(Color.parseColor("#f7f8f9"));
                                            ib_back.setImageResource(R.drawable.detail_return);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    goodname.setText(resp.Name);
                    goodname.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Long-pressing the name copies its displayed text to the clipboard.
                            ClipboardUtils.copy(ctx,goodname.getText().toString());
                            return true;
                        }
                    });

                    SpannableStringBuilder priceSt=new SpannableStringBuilder(FormatUtils.formatYuan(resp.Price));
                    // Size and bold spans start at index 1, so the first character of the
                    // formatted price keeps the default style.
                    SpanUtils2.setAbsoluteSize(priceSt,18,1,priceSt.length());
                    SpanUtils2.setStyle(priceSt,Typeface.BOLD,1,priceSt.length());
                    // The maximum price is shown only when it exceeds the price by at least 0.01.
                    // For example, 10.00 and 12.50 show both values separated by "/", while equal
                    // prices show one value.
                    if (resp.MaxPrice-resp.Price >=0.01){
                        SpannableStringBuilder priceMax=new SpannableStringBuilder("/"+FormatUtils.formatYuan(resp.MaxPrice));
                        // Spans start at index 2, which skips the "/" and the character after it,
                        // matching the offset of 1 used for the first price.
                        SpanUtils2.setAbsoluteSize(priceMax,18,2,priceMax.length());
                        SpanUtils2.setStyle(priceMax,Typeface.BOLD,2,priceMax.length());
                        priceSt.append(priceMax);
                    }
                    // The unit name is always appended, unstyled, after the price or the price
                    // range.
                    priceSt.append("/"+resp.UnitName);
                    goodprice.setText(priceSt);
                    tv_goodstock.setText("库存："+resp.getStock());
                    // A stock of zero disables add-to-cart and changes its label; a positive stock
                    // leaves the button as it is.
                    if(resp.getStock()==0){
                        bt_addtocar.setEnabled(false);
                        bt_addtocar.setText("暂时无货");
                    }
                    // The category row is hidden when the name is null or empty.
                    if (!TextUtils.isEmpty(resp.CategoryName)){
                        findViewById(R.id.ll_category).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.tv_category)).setText(resp.CategoryName);
                    }else {
                        findViewById(R.id.ll_category).setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(resp.ImageDetails)){
                        web_detail.setVisibility(View.GONE);
                    }else {
                        web_detail.setVisibility(View.VISIBLE);
                        detail_urls = new ArrayList<>();
                        // The non-greedy group stops at the first closing quote of each src.
                        // group() returns the whole match, including the leading <img src=" text
                        // and the trailing quote.
                        Pattern pattern = Pattern.compile("<img src=\"(.*?)\"");
                        Matcher matcher = pattern.matcher(resp.ImageDetails);
                        while (matcher.find()) {
                            String img = matcher.group();
                            if (img.contains("http")) {
                                detail_urls.add(img.substring(img.indexOf("http"), img.length() - 1));
                            }
                        }
                        web_detail.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // A long press anywhere on the description opens the viewer at the
                                // first extracted image, whichever image was pressed.
                                PhotoPageActivity.toThis(ctx,detail_urls,0);
                                return true;
                            }
                        });
                        web_detail.loadDataWithBaseURL("",resp.ImageDetails,"text/html", "utf-8",null);
                    }
                    if (resp.PropertieList!=null && resp.PropertieList.size()>0){
                        ArrayList<Map<String, String>> mapList = new ArrayList<>();
                        // Properties with an empty or null value are dropped. The list is still
                        // made visible even if every entry was dropped.
                        for(KeystrValuestr kvs:resp.PropertieList){
                            Map<String, String> item_goodparam = new HashMap<>();
                            item_goodparam.put("key", kvs.Key);
                            item_goodparam.put("value", kvs.Value);
                            if (!TextUtils.isEmpty(kvs.Value)){
                                mapList.add(item_goodparam);
                            }
                        }
                        properlist.setVisibility(View.VISIBLE);
                        // SimpleAdapter binds each map's "key" and "value" entries to tv_key and
                        // tv_value in each row.
                        SimpleAdapter adapter = new SimpleAdapter(ctx, mapList,
                                R.layout.item_property_fragment,
                                new String[] { "key", "value" }, new int[] {
                                R.id.tv_key, R.id.tv_value});
                        properlist.setAdapter(adapter);
                    }else {
                        properlist.setVisibility(View.GONE);
                    }
                }else {
                    // An incorrect response closes the page instead of showing a partial detail
                    // view.
                    finish();
                }
            }
        });
    }
}
