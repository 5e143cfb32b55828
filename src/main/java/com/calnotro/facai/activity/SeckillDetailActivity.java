/*
 * Shows one flash-sale product, fetched by the seckillSysNo intent extra, with an image banner, an
 * optional video player, a property list, an HTML detail and a buy button whose label and enabled
 * state follow the sale state. onCreate sets up the player in initView before loadData runs,
 * because initVideo and imageVideoChange call into aliyunVodPlayer. The player's state listener
 * writes playState, which the tab switch, the surface tap and onStop-independent pause logic read.
 * loadData runs again when the countdown finishes, rebuilding texts, listeners and the adapter
 * from the new response held in resp. Collecting, the cart badge and the image/video download each
 * make their own HTTP calls and update views in their callbacks, while onStart and onStop time the
 * visit for the BiClient report.
 */
package com.calnotro.facai.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.blankj.utilcode.util.PathUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.ActivityTipResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.KeystrValuestr;
import com.calnotro.facai.bean.SeckillDetailResp;
import com.calnotro.facai.bean.SeckillStateModel;
import com.calnotro.facai.bean.ShopcarNumResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetShopCarNumParams;
import com.calnotro.facai.http.SeckillDetailParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.AddCartAnimation;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.BuyView;
import com.calnotro.facai.widget.CountDownTextView;
import com.calnotro.facai.widget.CustomDialog;
import com.calnotro.facai.widget.ObservableScrollView;
import com.squareup.otto.Subscribe;

import core.ApiUrls;
import event.CartChangedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.bumptech.glide.request.target.SimpleTarget;

@ContentView(R.layout.activity_seckilldetail)
public class SeckillDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.cart_number_black)
    private TextView cart_number_black;
    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.bt_find)
    private Button bt_find;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.sv_good)
    private ObservableScrollView sv_good;
    @ViewInject(R.id.rl_banner)
    private RelativeLayout rl_banner;
    @ViewInject(R.id.rl_total)
    private RelativeLayout rl_total;
    /**
     * Read from SpUtils in onCreate; only its details_title is used, as the buy button label while
     * the sale is running (State 1), and a null tip or empty title falls back to the default
     * label.
     */
    private ActivityTipResp.Tip tip;
    /**
     * Replaced by each parsed detail response in loadData, before its isCorrect check; read by the
     * download and buy click handlers and by onStop, which skips the report while it is still
     * null.
     */
    private SeckillDetailResp resp;
    @ViewInject(R.id.tv_image)
    private TextView tv_image;
    @ViewInject(R.id.tv_video)
    private TextView tv_video;
    @ViewInject(R.id.sf_video)
    private SurfaceView sf_video;
    @ViewInject(R.id.tv_collect)
    private TextView tv_collect;
    @ViewInject(R.id.tv_sale)
    private TextView tv_sale;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.iv_collect)
    private ImageView iv_collect;
    @ViewInject(R.id.banner_good)
    private BannerLayout banner;
    /**
     * Banner image list from the last response that had images; the banner, the photo viewer click
     * and the download button all share this one list.
     */
    protected ArrayList<String> urls;

    @ViewInject(R.id.web_detail)
    private WebView web_detail;
    @ViewInject(R.id.properlist)
    private ListView properlist;
    @ViewInject(R.id.bt_addtocar)
    private Button bt_addtocar;

    /**
     * Created in initView and released in onDestroy; initVideo, imageVideoChange and the click
     * handlers all rely on initView having run first.
     */
    private AliPlayer aliyunVodPlayer;
    @ViewInject(R.id.iv_play)
    private ImageView iv_play;

    /**
     * Last state reported by the player's state listener, starting at -1 before any callback
     * arrives.
     */
    private int playState = -1;
    @ViewInject(R.id.tv_seckill_title)
    private TextView tv_seckill_title;
    @ViewInject(R.id.tv_seckill_time)
    private CountDownTextView tv_seckill_time;
    @ViewInject(R.id.tv_secprice)
    private TextView tv_secprice;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    /**
     * Product id from the response, sent with collect requests; it stays 0 until a detail response
     * has been applied.
     */
    private int spuId;
    /**
     * Collect flag, initialised from getIsFac() == 1 and flipped locally only after a collect
     * request comes back correct.
     */
    private boolean isFav;
    /**
     * Flash-sale record id from the intent extra, 0 when the extra is absent; it is the only input
     * to the detail request.
     */
    private int seckillSysNo;

    // 下载前判断存储权限
    private void download(final ArrayList<String> urls, final String video) {
        // A null or empty list stops here, so the video is not downloaded either when the product
        // has no images.
        if (urls == null || urls.size() == 0) {
            ToastUtils.showShortToast("暂无商品图片");
            return;
        }
        // With the permission already held the download starts at once; otherwise it runs from the
        // grant callback below.
        if (XXPermissions.isHasPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 有权限，继续操作
            doDownload(urls, video);
        } else {
            ToastUtils.showShortToast("下载商品图片需要允许存储权限");
            // 没有存储权限，请求权限
            XXPermissions.with((BaseActivity) ctx)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermission() {
                        // Runs the download on a grant; since only the storage permission is
                        // requested, any grant covers it.
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            doDownload(urls, video);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            ToastUtils.showShortToast("下载商品图片需要允许存储权限");
                        }
                    });
        }
    }

    /**
     * Saves each image through Glide and MediaFileUtils and, when a video URL is given, downloads
     * it too; image loads are asynchronous, so this method returns long before any image is saved.
     */
    private void doDownload(ArrayList<String> urls1, String video) {
        // Fires a GET to the ad URL whose response this method does not use.
        RequestParams spuParams = new RequestParams(ApiUrls.AdUrls.getUrl());
        x.http().get(spuParams, new EmptyCallback(false));
        for (String url : urls1) {
            // Each URL gets its own target, and only images that finish loading reach
            // saveImageWithPermission.
            ImageLoader.loadBitmap(SeckillDetailActivity.this, url, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    MediaFileUtils.saveImageWithPermission(ctx, resource);
                }
            });
        }

        if (!TextUtils.isEmpty(video)) {
            // The request comes from createVideoDownloadParams; on success the saved file's
            // absolute path goes to MediaFileUtils.scanMediaFile, and on error only a toast is
            // shown.
            x.http().get(MediaFileUtils.createVideoDownloadParams(video), new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    MediaFileUtils.scanMediaFile(ctx, result.getAbsolutePath());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtils.showShortToast("下载发生错误");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
        // The count is the number of URLs requested, shown as soon as the loads are queued; for
        // three URLs it reports three even if one of them later fails.
        ToastUtils.showShortToast("已下载" + urls1.size() + "张到相册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView creates the player before loadData can reach initVideo, and seckillSysNo is
        // read before loadData builds its request, so this order is required.
        super.onCreate(savedInstanceState);
        tv_title.setVisibility(View.GONE);
        setRightText("找货");
        initView();
        // Fetches the cart badge once on entry; later refreshes come through the @Subscribe method
        // when a CartChangedEvent is posted.
        freshCartNum(null);
        tip = SpUtils.getActivityTip();
        seckillSysNo = getIntent().getIntExtra("seckillSysNo", 0);
        // Strikes through the regular price, which is filled in only for discounted accounts.
        tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        loadData();
    }

    /**
     * 切换图片列表和视频
     */
    private void imageVideoChange(boolean isVideo) {
        // Swaps the selected colours and backgrounds of the two tabs and shows the surface only
        // for the video tab.
        tv_video.setTextColor(isVideo ? Color.WHITE : Color.BLACK);
        tv_image.setTextColor(isVideo ? Color.BLACK : Color.WHITE);
        tv_video.setBackgroundResource(isVideo ? R.drawable.bg_detail_checked : R.drawable.bg_detail_uncheck);
        tv_image.setBackgroundResource(isVideo ? R.drawable.bg_detail_uncheck : R.drawable.bg_detail_checked);
        sf_video.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            // A paused player gets the play button back when the video tab is shown again; a
            // started player is the one treated as playing, which gets paused on leaving it.
            if (playState == IPlayer.paused) {
                iv_play.setVisibility(View.VISIBLE);
            }
        } else {
            iv_play.setVisibility(View.GONE);
            // Only a started player is paused, so switching to images stops audio from
            // continuing behind the hidden surface.
            if (playState == IPlayer.started) {
                aliyunVodPlayer.pause();
            }
        }
    }

    private void initVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Making sf_video visible lets its surface be created, which in turn hands the holder to
        // the player through the callback set up in initView.
        tv_video.setVisibility(View.VISIBLE);
        tv_image.setVisibility(View.VISIBLE);
        iv_play.setVisibility(View.VISIBLE);
        imageVideoChange(true);

        UrlSource urlSource = new UrlSource();
        urlSource.setUri(url);
        // With auto-play turned on in initView, playback begins as soon as preparation completes,
        // and the state listener then hides the play button.
        aliyunVodPlayer.setDataSource(urlSource);
        aliyunVodPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                sf_video.setVisibility(View.VISIBLE);
            }
        });
        aliyunVodPlayer.prepare();
    }

    /**
     * Builds the player with a disk cache, auto-play and listeners that keep playState and the
     * play button in step, and wires the tab and play clicks; called once from onCreate before any
     * data arrives.
     */
    private void initView() {
        aliyunVodPlayer = AliPlayerFactory.createAliPlayer(getApplicationContext());
        CacheConfig cacheConfig = new CacheConfig();
        //开启缓存功能
        cacheConfig.mEnable = true;
        //单个文件最大缓存时长，单位秒
        cacheConfig.mMaxDurationS = 200;
        //缓存目录的位置
        cacheConfig.mDir = PathUtils.getExternalAppCachePath();
        //缓存大小，单位MB
        cacheConfig.mMaxSizeMB = 1024;
        aliyunVodPlayer.setCacheConfig(cacheConfig);

        //设置自动播放
        aliyunVodPlayer.setAutoPlay(true);

        //播放状态监听
        aliyunVodPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int i) {
                // Every state change is stored, not just start and pause, so the checks elsewhere
                // compare against the latest one.
                playState = i;
                if (i == IPlayer.started) {
                    iv_play.setVisibility(View.GONE);
                }
            }
        });
        // 绑定 SurfaceView 与播放器的显示
        sf_video.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // 当SurfaceView创建时，设置播放视图
                aliyunVodPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int i, int i1, int i2) {
                // Asks the player to redraw when the surface size or format changes.
                aliyunVodPlayer.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // 当SurfaceView销毁时，清除视图
                aliyunVodPlayer.setDisplay(null);
            }
        });
        aliyunVodPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Rewinds to the start on completion, so pressing play again restarts the video
                // from the beginning.
                aliyunVodPlayer.seekTo(0);
                iv_play.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the video only pauses it; resuming goes through iv_play.
        sf_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playState == IPlayer.started) {
                    aliyunVodPlayer.pause();
                    iv_play.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageVideoChange(false);
            }
        });
        tv_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageVideoChange(true);
            }
        });
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current position: after a pause it resumes, after completion it
                // plays from 0.
                aliyunVodPlayer.start();
            }
        });
    }

    @Override
    public void onRightClick(View v) {
        // Opens MainActivity at index 2 for the right title text set in onCreate.
        MainActivity.toThis(ctx, 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player created in initView.
        aliyunVodPlayer.release();
    }

    /**
     * Fetches the detail for seckillSysNo and rebuilds the page from it; the wait indicator is
     * hidden in onFinished whatever the outcome. It is called again from the countdown's onFinish,
     * so each rerun replaces listeners, adapter and texts and sets the player source anew.
     */
    private void loadData() {
        showWait();
        SeckillDetailParams params = new SeckillDetailParams(seckillSysNo);
        x.http().get(params, new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                // resp is replaced before isCorrect is checked, so onStop reports with the latest
                // parsed response even when that response is not correct.
                resp = GsonUtils.fromJson(result, SeckillDetailResp.class);
                if (resp.isCorrect()) {
                    // Banner setup waits for the first image to decode, because its aspect ratio
                    // decides the banner height.
                    if (resp.ImgUrl != null && resp.ImgUrl.size() > 0) {
                        urls = resp.ImgUrl;
                        ImageLoader.loadBitmap(ctx, urls.get(0), new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                int width = resource.getWidth();
                                int height = resource.getHeight();
                                // Scales the image to the full screen width: a 1080 px screen and
                                // an 800×600 image give 1080 * 600 / 800 = 810; multiplying before
                                // dividing keeps integer precision, and the surface gets the same
                                // height so video and images fill the same box.
                                int bannerHeight = DensityUtil.getScreenWidth() * height / width;
                                ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
                                ViewGroup.LayoutParams layoutParams1 = sf_video.getLayoutParams();
                                layoutParams.height = bannerHeight;
                                layoutParams1.height = bannerHeight;
                                banner.setViewUrls(urls);
                                banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                                    @Override
                                    public void onItemClick(int index) {
                                        PhotoPageActivity.toThis(ctx, urls, index);
                                    }
                                });
                                // The scroll listener is installed here because it needs
                                // bannerHeight; once scrolled past the banner the title bar turns
                                // opaque with dark controls, above it stays transparent with light
                                // ones.
                                sv_good.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                                    @Override
                                    public void onScrollChanged(int x, int y, int oldX, int oldY) {
                                        if (y >= bannerHeight) {
                                            tv_title.setVisibility(View.VISIBLE);
                                            rl_title.setBackgroundColor(Color.parseColor("#f7f8f9"));
                                            bt_find.setBackgroundDrawable(new ColorDrawable(0x00000000));
                                            bt_find.setTextColor(Color.parseColor("#333333"));
                                            ib_back.setImageResource(R.drawable.detail_return);
                                        } else {
                                            tv_title.setVisibility(View.GONE);
                                            rl_title.setBackgroundColor(0x00000000);
                                            bt_find.setBackgroundResource(R.drawable.bg_good_find);
                                            bt_find.setTextColor(Color.WHITE);
                                            ib_back.setImageResource(R.drawable.bt_good_back);
                                        }
                                    }
                                });
                                // The download button only gets its handler after the first image
                                // has loaded, and that loaded bitmap is reused for the fly-to-cart
                                // animation.
                                findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Access compares the user level with the response's
                                        // down_level; lower levels get an explanatory dialog
                                        // instead of the download.
                                        if(App.getUserLevel() >= resp.down_level) {
                                            AddCartAnimation.AddToCart(resource, v, ctx, rl_total,1);
                                            download(urls, resp.video);
                                        } else {
                                            CustomDialog.Builder builder=new CustomDialog.Builder(ctx);
                                            builder.setTitle("温馨提示").setMessage("抱歉，您当前的等级没有批量下载图片的权限，该功能只针对V1及以上等级客户开放。")
                                                    .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                    // Runs whether or not there are images; an empty video string leaves the
                    // player and tabs untouched.
                    initVideo(resp.video);
                    tv_sale.setText("已售"+resp.getSaleNum()+"件");
                    tv_name.setText(resp.getName());
                    if (!TextUtils.isEmpty(resp.getCategoryName())){
                        findViewById(R.id.ll_category).setVisibility(View.VISIBLE);
                        TextView tv_category = findViewById(R.id.tv_category);
                        tv_category.setText(resp.getCategoryName());
                    } else {
                        findViewById(R.id.ll_category).setVisibility(View.GONE);
                    }
                    // The first SKU's flash-sale state drives the heading, the countdown and the
                    // button state.
                    SeckillStateModel seckillStateModel = resp.SkuList.get(0).SeckillState;
                    tv_seckill_title.setText(seckillStateModel.StateMsg);
                    // Date is handed to the countdown, whose finish triggers a full reload to pick
                    // up the next sale state.
                    tv_seckill_time.setSec(seckillStateModel.Date);
                    tv_seckill_time.setListener(new CountDownTextView.CountDownListener() {
                        @Override
                        public void onCount(int sec) {

                        }

                        @Override
                        public void onFinish() {
                            loadData();// 倒计时结束后重新加载
                        }
                    });
                    tv_seckill_time.start();
                    spuId = resp.getSpuId();
                    // The server value 1 means collected; any other value counts as not collected.
                    isFav = resp.getIsFac() == 1;
                    showCollect();
                    if (TextUtils.isEmpty(resp.ImageDetails)) {
                        web_detail.setVisibility(View.GONE);
                    } else {
                        web_detail.setVisibility(View.VISIBLE);
                        // The detail is HTML text rendered directly, not loaded from a URL.
                        web_detail.loadDataWithBaseURL("", resp.ImageDetails, "text/html", "utf-8", null);
                    }
                    ArrayList<Map<String,String>> data = new ArrayList<>();
                    // Properties with an empty value are dropped, so only filled rows reach the
                    // adapter, which maps key to tv_key and value to tv_value.
                    for (KeystrValuestr item:resp.PropertieList) {
                        Map<String,String> map = new HashMap<>();
                        map.put("key", item.Key);
                        map.put("value", item.Value);
                        if(!TextUtils.isEmpty(item.Value)) {
                            data.add(map);
                        }
                    }
                    SimpleAdapter mSimpleAdapter = new SimpleAdapter(ctx, data, R.layout.item_property_fragment,
                            new String[]{"key", "value"}, new int[]{R.id.tv_key, R.id.tv_value});
                    properlist.setAdapter(mSimpleAdapter);

                    bt_addtocar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Login and then audit must both pass before the SKU picker opens.
                            if (!App.checkLogin(ctx)) {
                                return;
                            }

                            if (!App.checkAudit(ctx)) {
                                return;
                            }

                            // BuyView gets the whole SKU list and the unit label; the first image,
                            // or an empty string when there are none, serves as the product
                            // picture.
                            BuyView buyView = new BuyView(ctx, "套", resp.SkuList, true);
                            if (resp.ImgUrl != null && resp.ImgUrl.size() > 0) {
                                buyView.setGood(resp.getSpuId(), resp.getName(), resp.ImgUrl.get(0));
                            } else {
                                buyView.setGood(resp.getSpuId(), resp.getName(), "");
                            }
                            buyView.show();
                        }
                    });
                    // Label per state code: 0 ended, 1 running, 2 sold out, 3 not started; any
                    // other code keeps whatever label the button had before.
                    switch (seckillStateModel.State) {
                        case 0:
                            bt_addtocar.setText("已结束");
                            break;
                        case 1:
                            if (tip != null && !TextUtils.isEmpty(tip.details_title)) {
                                bt_addtocar.setText(tip.details_title);
                            } else {
                                bt_addtocar.setText("立即拼团");
                            }
                            break;
                        case 2:
                            bt_addtocar.setText("已售罄");
                            break;
                        case 3:
                            bt_addtocar.setText("待开始");
                            break;
                    }
                    // Only state 1 enables the button; a running sale with zero stock is then
                    // disabled again and relabelled.
                    bt_addtocar.setEnabled(seckillStateModel.State == 1);
                    if (seckillStateModel.State == 1 && resp.getStock() == 0) {
                        bt_addtocar.setEnabled(false);
                        bt_addtocar.setText("暂时无货");
                    }
                    // Discounted accounts see the flash price with the regular price struck
                    // through beside it; other accounts see the regular price and an empty
                    // struck-through field.
                    SpannableStringBuilder priceBuilder = new SpannableStringBuilder(
                            "¥" + FormatUtils.formatPrice(App.isDiscounted() ? resp.getSecPrice() : resp.getPrice()));
                    // Enlarges from index 1, after the currency sign, up to length minus 3,
                    // leaving the last three characters at normal size; for "¥12.50" that enlarges
                    // "12" and keeps ".50" small.
                    SpanUtils2.setAbsoluteSize(priceBuilder, 24, 1, priceBuilder.length() - 3);
                    tv_secprice.setText(priceBuilder);
                    tv_price.setText(App.isDiscounted() ? FormatUtils.formatYuan(resp.getPrice()) : "");
                    // An unaudited account overrides everything set above: the price is replaced
                    // by a hint and buying is disabled whatever the sale state.
                    if(!App.isAudited()) {
                        tv_secprice.setText(App.getVisibilityHint());
                        tv_price.setText("");
                        bt_addtocar.setText("账号未审核");
                        bt_addtocar.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Mirrors isFav in the label and icon; called after each load and after each successful
     * toggle.
     */
    private void showCollect() {
        if (isFav) {
            tv_collect.setText("已收藏");
            iv_collect.setImageResource(R.drawable.icon_new_collect_yes);
        } else {
            tv_collect.setText("收藏");
            iv_collect.setImageResource(R.drawable.icon_new_collect_no);
        }
    }

    @Event(R.id.iv_collect)
    private void toCollect(View view) {
        // Sends the current isFav with spuId so the request can add or remove; the flag flips only
        // on a correct response, so a failed call leaves the display unchanged.
        showWait();
        CollectParams params = new CollectParams(spuId, isFav);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    isFav = !isFav;
                    showCollect();
                }
            }
        });
    }

    /**
     * Entry point: puts the id under the same key that onCreate reads back.
     */
    public static void toThis(Context ctx, int seckillSysNo1) {
        Intent intent = new Intent(ctx, SeckillDetailActivity.class);
        intent.putExtra("seckillSysNo", seckillSysNo1);
        ctx.startActivity(intent);
    }

    @Event(R.id.ib_top)
    private void toTop(View view) {
        sv_good.smoothScrollTo(0, 0);
    }

    @Event(R.id.rl_cart)
    private void toCart(View view) {
        MainActivity.toThis(ctx, 3);
    }

    @Subscribe
    public void freshCartNum(CartChangedEvent event) {
        GetShopCarNumParams params = new GetShopCarNumParams();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                ShopcarNumResp resp = GsonUtils.fromJson(result, ShopcarNumResp.class);
                cart_number_black.setText(resp.badge >= 100 ? "..." : String.valueOf(resp.badge));
                cart_number_black.setVisibility(resp.badge > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Seconds since the epoch when the activity became visible, paired with the stop time for the
     * view record.
     */
    private long startTime;

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onStop() {
        super.onStop();
        long endTime = System.currentTimeMillis() / 1000;
        // The visit is reported only once detail data exists, and each start/stop pair produces
        // its own record.
        if (resp != null)
            BiClient.skuView(2, startTime, endTime, resp);
        // Pausing here stops playback while the activity is hidden; the play button is not shown
        // again by this step.
        aliyunVodPlayer.pause();
    }

}
