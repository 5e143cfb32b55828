/*
 * Shows the image URLs passed in the "urls" extra and returns one image as the "result" extra.
 * That image is either an existing URL or a newly picked or shot photo. The grid lists thumbnails,
 * and tapping one opens the swipeable pager at that position and labels the save button. The
 * pager's page listener keeps index in step, so onRightClick returns urls.get(index). Picking or
 * shooting a new photo goes through the inherited AbsTakePhotoActivity flow, using the crop from
 * getCrop, and takeSuccess returns the cropped file's absolute path instead.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.ImagePagerAdapter;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.rd.PageIndicatorView;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 编辑图片
 */
@ContentView(R.layout.activity_fdbeditpic)
public class FdbEditPicActivity extends AbsTakePhotoActivity {
    @ViewInject(R.id.lv_pics)
    private GridView lv_pics;
    @ViewInject(R.id.pager)
    private ViewPager pager;
    @ViewInject(R.id.pageIndicatorView)
    private PageIndicatorView pageIndicatorView;

    /**
     * Shared by the pager pages, the grid adapter and onRightClick. It must not be null, because
     * initView loops over it directly.
     */
    private ArrayList<String> urls;
    /**
     * Position of the current pager page. It starts at 0 and changes only in onPageSelected.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public CropOptions getCrop() {
        // Crop ratio is 330:136 and the output is 660x272, exactly double on each side. The grid
        // thumbnails use the same 136/330 ratio.
        CropOptions crop = new CropOptions();
        crop.aspectX = 330;
        crop.aspectY = 136;
        crop.outputX = 660;
        crop.outputY = 272;
        return crop;
    }

    @Override
    public void takeSuccess() {
        Intent intent = new Intent();
        // The local file's path is put in the result before uploadFile is started with the same
        // file and the screen closes.
        intent.putExtra("result", getOutFile().getAbsolutePath());
        setResult(Activity.RESULT_OK, intent);
        MediaFileUtils.uploadFile(getOutFile());
        finish();
    }

    /**
     * 初始化视图，数据
     */
    private void initView() {
        setHeadTitle("店铺主图");

        urls = getIntent().getStringArrayListExtra("urls");

        // 初始化pager
        ArrayList<View> views = new ArrayList<View>();
        // One page per URL, in urls order, so pager positions, grid positions and urls indices all
        // line up.
        for (String url : urls) {
            views.add(getImageView(url));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index1) {
                index = index1;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setAdapter(new ImagePagerAdapter(views));

        // 初始化指示器
        pageIndicatorView.setUnselectedColor(Color.parseColor("#d5d5d5"));
        pageIndicatorView.setSelectedColor(Color.parseColor("#b5b5b5"));
        pageIndicatorView.setRadius(4);
        pageIndicatorView.setPadding(8);
        pageIndicatorView.setAnimationType(com.rd.animation.type.AnimationType.WORM);
        // Links the indicator dots to the pager's pages so the selected dot follows swipes.
        pageIndicatorView.setViewPager(pager);

        // 初始化pic
        lv_pics.setAdapter(new MyGridAdapter(ctx, urls));
        lv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid position maps straight to a pager page because both come from urls in the
                // same order. The save label is set here, after an image has been opened.
                pager.setCurrentItem(position);
                pager.setVisibility(View.VISIBLE);
                pageIndicatorView.setVisibility(View.VISIBLE);
                setRightText("保存");
            }
        });
    }

    /**
     * 选择照片
     */
    @Event(R.id.tv_selectpic)
    private void selectpic(View v) {
        selectImage();
    }

    /**
     * 拍照
     */
    @Event(R.id.tv_takepic)
    private void takepic(View v) {
        selectCam();
    }

    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent();
        // Returns the URL of the page currently shown, looked up in urls by the tracked index.
        intent.putExtra("result", urls.get(index));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 获得一个可缩放的图片视图
     */
    private ImageView getImageView(String url) {
        final ImageView iv = new ImageView(ctx);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 使ImageView可以缩放
        final uk.co.senab.photoview.PhotoViewAttacher mAttacher;
        mAttacher = new uk.co.senab.photoview.PhotoViewAttacher(iv);
        // Zoom is limited to between 0.8x and 4x of the fitted size.
        mAttacher.setMaximumScale(4.0f);
        mAttacher.setMinimumScale(0.8f);
        // 加载图片
        ImageLoader.loadBitmap(this, url, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bmp, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                iv.setImageBitmap(bmp);
                // Called after the bitmap arrives so the attacher recalculates its matrix for the
                // new image size.
                mAttacher.update();
            }
        });
        return iv;
    }

    /**
     * 获取GridView适配器
     */
    public static class MyGridAdapter extends BaseAdapter {
        public Context ctx;
        public ArrayList<String> urls;
        /**
         * Screen width, read once when the adapter is built and reused for every cell.
         */
        public int sw;

        public MyGridAdapter(Context ctx, ArrayList<String> urls) {
            this.ctx = ctx;
            this.urls = urls;
            this.sw = DisplayUtils.getScreenWidth();
        }

        @Override
        public int getCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders. Clicks use only the position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built for every call and convertView is not reused.
            ImageView iv_selectedpic = new ImageView(ctx);
            // Half of what is left after removing 45dp from the screen width, with the height kept
            // at 136:330. For example, 1080px at 3x density gives (1080-135)/2 = 472 wide and
            // 472*136/330 = 194 tall, using integer division.
            int width = (sw - DisplayUtils.dp2px(45.0f)) / 2;
            int height = width * 136 / 330;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
            iv_selectedpic.setLayoutParams(params);
            ImageLoader.loadUrl(ctx, iv_selectedpic, urls.get(position));
            return iv_selectedpic;
        }
    }
}
