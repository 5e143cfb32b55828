/*
 * Shows a list of image URLs in a swipeable full-screen pager, starting at a chosen index. It adds
 * pinch zoom, a page indicator, and saving or sharing of the current picture. initView builds one
 * ImageView per URL, in list order, before the adapter is created. savePic relies on that order to
 * map the pager's current item back to its view. Images load asynchronously, so a page can still
 * be empty when the user saves it.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.ImagePagerAdapter;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.MediaFileUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import uk.co.senab.photoview.PhotoViewAttacher;

@ContentView(R.layout.activity_photopage)
public class PhotoPageActivity extends BaseActivity {

    /**
     * Starts the screen only with a non-empty list and an index inside its bounds. Otherwise it
     * does nothing, so onCreate can rely on a valid start index.
     */
    public static void toThis(Context context, ArrayList<String> urls, int index) {
        if (urls != null && urls.size() > 0) {
            if (index >= 0 && index < urls.size()) {
                Intent intent = new Intent(context, PhotoPageActivity.class);
                intent.putStringArrayListExtra("urls", urls);
                intent.putExtra("index", index);
                context.startActivity(intent);
            }
        }
    }

    @ViewInject(R.id.pager)
    private ViewPager pager;

    @ViewInject(R.id.indicator)
    private TextView indicator;

    private ImagePagerAdapter adapter;

    /**
     * Kept in the same order as the URLs and shared by the adapter and savePic.
     */
    private ArrayList<View> views;

    @Event({R.id.btn_back_head})
    private void back(View view) {
        finish();
    }

    @Event({R.id.img_share})
    private void save(View view) {
        savePic(false);
    }

    @Event(type = View.OnLongClickListener.class, value = {R.id.img_share})
    private boolean share(View view) {
        savePic(true);
        // Returning true consumes the long press so the click does not also run.
        return true;
    }

    private void initView(ArrayList<String> urls) {
        views = new ArrayList<View>();
        for (String url : urls) {
            final ImageView iv = new ImageView(ctx);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The attacher allows zoom from 0.8 to 4 times. A single tap anywhere on the picture
            // closes the screen.
            final PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
            mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    finish();
                }
            });

            mAttacher.setMaximumScale(4.0f);
            mAttacher.setMinimumScale(0.8f);

            // Paths not starting with "http" are treated as relative and prefixed with the fixed
            // image host. "https" URLs also start with "http", so they are kept as they are.
            if (!url.startsWith("http")) {
                url = "http://images.shop.example/" + url;
            }
            // The bitmap arrives later. Calling update() after setting it makes the attacher
            // recompute its zoom for the new image size.
            ImageLoader.loadBitmap(this, url, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    iv.setImageBitmap(resource);
                    mAttacher.update();
                }
            });
            views.add(iv);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra("urls");
        int index = getIntent().getIntExtra("index", 0);

        initView(urls);
        adapter = new ImagePagerAdapter(views);
        pager.setAdapter(adapter);

        // The indicator is 1-based, so index 0 of three pictures gives the arguments 1 and 3. It
        // is set here because the page listener is added after setCurrentItem and never reports
        // the starting page.
        indicator.setText(getString(R.string.viewpager_indicator, index + 1, adapter.getCount()));
        pager.setCurrentItem(index);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setText(getString(R.string.viewpager_indicator, position + 1, adapter.getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void savePic(boolean action) {
        // Looks up the view at the pager's current position. Its drawable is null until the image
        // has loaded, and in that case nothing happens. A false action saves to the gallery; true
        // shares the image.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) views.get(pager.getCurrentItem())).getDrawable();
        if (bitmapDrawable != null) {
            if (action) {
                MediaFileUtils.shareImage(ctx, bitmapDrawable.getBitmap(), true);
            } else {
                MediaFileUtils.saveImageToGallery(ctx, bitmapDrawable.getBitmap());
            }
        }
    }
}
