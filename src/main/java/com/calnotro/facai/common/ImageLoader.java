/*
 * Static helpers that load images into views through Glide, plus xUtils ImageOptions presets and
 * two Glide bitmap transformations. Each load call builds a new Glide request from the given
 * context, source and target. Most URL variants cache the original download on disk, attach
 * placeholder and error drawables, and fade in. The circle and rounded variants pass a transform
 * that Glide runs on the decoded bitmap. The transform draws the bitmap through a BitmapShader
 * into a bitmap taken from Glide's pool when one of the right size is free.
 */
package com.calnotro.facai.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import cn.jsetime.android.R;

import java.io.File;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import org.xutils.image.ImageOptions;

import com.bumptech.glide.request.target.SimpleTarget;

public class ImageLoader {

    // xUtils 图片加载的预设选项
    public static final class ImageOptionsHolder {
        /**
         * RGB_565 stores 16 bits per pixel with no alpha, half the size of ARGB_8888. Each preset
         * pairs the loading and failure drawables of one aspect ratio.
         */
        public static final ImageOptions OPTIONS_1_1 = new ImageOptions.Builder()
                .setConfig(Bitmap.Config.RGB_565)
                .setFailureDrawableId(R.drawable.img_disable_1_1)
                .setLoadingDrawableId(R.drawable.img_load_1_1)
                .build();

        public static final ImageOptions OPTIONS_3_4 = new ImageOptions.Builder()
                .setConfig(Bitmap.Config.RGB_565)
                .setFailureDrawableId(R.drawable.img_disable_3_4)
                .setLoadingDrawableId(R.drawable.img_load_3_4)
                .build();
    }

    public static class CircleCropTransform extends BitmapTransformation {
        public CircleCropTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return cropCircle(pool, toTransform);
        }

        /**
         * Center-crops to a square the size of the shorter side, then paints that square as a
         * disc. For example, a 300x200 source gives size 200, x = 50 and y = 0, and the circle has
         * radius 100 centered at (100, 100). Pixels outside the circle are not drawn.
         */
        private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
    
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
    
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
    
            // Reuses a pooled bitmap of the same size when Glide has one, and otherwise allocates
            // a new one.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
    
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }
    
        /**
         * Glide includes this id in the cache key for transformed results. It is the class name
         * alone because the crop takes no parameters.
         */
        @Override
        public String getId() {
            return getClass().getName();
        }
    }

    public static class RoundedCornersTransform extends BitmapTransformation {
    
        /**
         * These marker values are only compared for equality in roundBitmap. CORNER_ALL is the
         * default used by the two-argument constructor.
         */
        public static int CORNER_ALL = 520;
        public static int CORNER_BOTTOM = 521;
        public static int CORNER_TOP = 522;
    
        private float radius;
        private int cornerType = CORNER_ALL;
    
        public RoundedCornersTransform(Context context, int radius) {
            super(context);
            this.radius = radius;
        }
    
        public RoundedCornersTransform(Context context, int radius, int cornerType) {
            super(context);
            this.radius = radius;
            this.cornerType = cornerType;
        }
    
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return roundBitmap(pool, toTransform, cornerType, radius);
        }
    
        /**
         * The radius, rounded to an int, is part of the id, so different radii are cached
         * separately.
         */
        @Override
        public String getId() {
            return getClass().getName() + Math.round(radius);
        }
    
        private static Bitmap roundBitmap(BitmapPool pool, Bitmap avatar, int cornerType, float radius) {
            if (null == avatar) {
                return null;
            }
            Bitmap result = pool.get(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
            if (null == result) {
                result = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
            }
    
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(avatar, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, avatar.getWidth(), avatar.getHeight());
            // Draws the whole image with all four corners rounded. The branches below then paint
            // an unrounded strip of height radius over one edge, using the same shader.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // CORNER_BOTTOM squares off the bottom corners and leaves the top two rounded, and
            // CORNER_TOP does the reverse. For example, a 200x100 image with radius 10 under
            // CORNER_BOTTOM gets a square strip from y 90 to y 100.
            if (cornerType == CORNER_BOTTOM) {
                canvas.drawRect(new RectF(0f, avatar.getHeight() - radius, avatar.getWidth(), avatar.getHeight()), paint);
            } else if (cornerType == CORNER_TOP) {
                canvas.drawRect(new RectF(0f, 0f, avatar.getWidth(), radius), paint);
            }
            return result;
        }
    }

    public static void loadUrl(Context ctx, ImageView imageView, String url) {
        // DiskCacheStrategy.SOURCE keeps only the original downloaded data on disk, not resized or
        // transformed copies.
        Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(imageView);
    }
    
    /**
     * The placeholder shows while the image loads, and the error drawable replaces it if the load
     * fails.
     */
    public static void loadUrlWithPlaceholder(Context ctx, ImageView imageView, String url, int placeholder, int error) {
        Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(placeholder).error(error).crossFade().into(imageView);
    }

    /**
     * Uses the same 1:1 loading and failure drawables as OPTIONS_1_1.
     */
    public static void loadUrlSquare(Context ctx, ImageView imageView, String url) {
        Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.img_load_1_1)
                .error(R.drawable.img_disable_1_1)
                .crossFade()
                .into(imageView);
    }

    /**
     * Same as loadUrlSquare, but with the 3:4 drawables.
     */
    public static void loadUrlThreeFourths(Context ctx, ImageView imageView, String url) {
        Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.img_load_3_4)
                .error(R.drawable.img_disable_3_4)
                .crossFade()
                .into(imageView);
    }

    /**
     * 加载位图
     */
    public static void loadBitmap(Context ctx, String url, SimpleTarget<Bitmap> simpleTarget) {
        // asBitmap delivers a decoded Bitmap to simpleTarget instead of drawing into a view.
        Glide.with(ctx)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(simpleTarget);
    }

    public static void loadFile(Context ctx, ImageView imageView, File file) {
        // No disk cache strategy is set for local files, so Glide's default applies.
        Glide.with(ctx).load(file).crossFade().into(imageView);
    }

    public static void loadCircleFile(Context ctx, ImageView imageView, File file) {
        Glide.with(ctx).load(file)
                .transform(new CircleCropTransform(ctx))
                .into(imageView);
    }

    /**
     * Same as loadUrl without the cross-fade.
     */
    public static void loadUrlSourceOnly(Context ctx, ImageView imageView, String url) {
        Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadCircle(Context ctx, ImageView imageView, String url, int placeholder, int error) {
        // No disk strategy is set here, so Glide's default caching applies together with the
        // circle transform.
        Glide.with(ctx).load(url)
                .placeholder(placeholder).error(error)
                .transform(new CircleCropTransform(ctx))
                .into(imageView);
    }

    public static void loadRounded(Context ctx, ImageView imageview, String url, int placeholder, int error, int radius) {
        Glide.with(ctx).load(url)
                .placeholder(placeholder)
                .error(error)
                .transform(new RoundedCornersTransform(ctx, radius))
                .into(imageview);
    }

    /**
     * Passes CORNER_BOTTOM, so the top corners come out rounded and the bottom corners square.
     */
    public static void loadRoundedWithType(Context ctx, ImageView imageview, String url, int placeholder, int error, int radius) {
        Glide.with(ctx).load(url)
                .placeholder(placeholder)
                .error(error)
                .transform(new RoundedCornersTransform(ctx, radius, RoundedCornersTransform.CORNER_BOTTOM))
                .into(imageview);
    }
}
