/*
 * Shows a product's share images in a grid, lets the user pick which to export and which overlay
 * mark to use, and saves each picked image composed with the mark, a QR code and the product text.
 * onCreate fetches the share data for the goodId extra. On success it stores the QR code, store
 * and product and builds both adapters. share reads back the bitmaps already drawn in the visible
 * grid cells, so it depends on that response having arrived. The mark list reaches the grid
 * through setMark: a tap in MarkAdapter calls the activity, which sets ImgAdapter's mark URL and
 * redraws the grid.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.FdbGoodShareResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbGoodShareParams;
import com.calnotro.facai.http.FdbShareLogParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.youtu.YoutuImageUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fdbshare)
public class FdbShareActivity extends BaseActivity {

    /**
     * Output width in pixels of every composed image; the photo is scaled to it, and the caption
     * wraps within it less a 14-pixel margin on each side.
     */
    public static final int IMG_WIDTH = 640;
    /**
     * Side in pixels of the square the QR code is drawn into; half of it, 67, is the padding term
     * in addMarking's canvas height.
     */
    public static final int QRCODE_WIDTH = 134;
    @ViewInject(R.id.gv_img)
    private GridView gv_img;
    @ViewInject(R.id.rv_marks)
    private RecyclerView rv_marks;
    /**
     * Read from the goodId extra, 0 if absent; sent with both the share-data request and the share
     * log request.
     */
    private int goodId;
    private FdbGoodShareResp.FdbGood good;
    private FdbGoodShareResp.FdbStore store;
    private String qrcode;
    private ImgAdapter adapter;

    /**
     * Starts this screen for one product; the id travels as the goodId extra that onCreate reads.
     */
    public static void toThis(Context ctx, int goodId) {
        Intent intent = new Intent(ctx, FdbShareActivity.class);
        intent.putExtra("goodId", goodId);
        ctx.startActivity(intent);
    }

    /**
     * Draws in order: the photo scaled to IMG_WIDTH, the watermark, a white strip below, the QR
     * code across the join, then brief wrapped and centred under the QR code; the store argument
     * is not drawn. Example: a 1080x1440 photo gives h = 1440*640/1080 = 853 and a 640x1050
     * canvas, with the QR code at x 253–387, y 786–920 and the text starting at y 932.
     */
    public static Bitmap addMarking(Bitmap src, Bitmap watermark, String store, String brief, String qrCode) {
        Bitmap des;
        // Keeps the aspect ratio with integer arithmetic, so the height truncates; src must have a
        // nonzero width.
        int h = src.getHeight() * IMG_WIDTH / src.getWidth();
        // 67 is half of QRCODE_WIDTH, the part of the QR code that hangs below the photo; 130
        // leaves room for the caption.
        int wbh = 67 + h + 130;
        des = Bitmap.createBitmap(IMG_WIDTH, wbh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(des);
        Paint photoPaint = new Paint();
        photoPaint.setDither(true);
        photoPaint.setFilterBitmap(true);
        Rect rect = new Rect(0, 0, IMG_WIDTH, h);
        Bitmap srcBitmap = Bitmap.createScaledBitmap(src, IMG_WIDTH, h, true);
        canvas.drawBitmap(srcBitmap, rect, rect, photoPaint);
        // Drawn unscaled at the top-left corner; any part lower than h is covered by the white
        // strip painted next.
        if (watermark != null) {
            Rect rectWatermark = new Rect(0, 0, watermark.getWidth(), watermark.getHeight());
            canvas.drawBitmap(watermark, rectWatermark, rectWatermark, photoPaint);
        }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, h, IMG_WIDTH, wbh, paint);
        // the QR code is centred on the edge between the photo and the white strip
        h -= QRCODE_WIDTH / 2;
        Rect keyMarkRect = new Rect((IMG_WIDTH - QRCODE_WIDTH) / 2, h, (IMG_WIDTH + QRCODE_WIDTH) / 2, h + QRCODE_WIDTH);
        // If the string gives no bitmap, the QR area keeps the photo above the join and the white
        // strip below, and the caption still draws.
        Bitmap qrCodeBitmap = YoutuImageUtils.decodeBase64Bitmap(qrCode);
        if (qrCodeBitmap != null) {
            Rect qrRect = new Rect(0, 0, qrCodeBitmap.getWidth(), qrCodeBitmap.getHeight());
            // The decoded code is stretched into the fixed 134-pixel square, whatever its own
            // size.
            canvas.drawBitmap(qrCodeBitmap, qrRect, keyMarkRect, photoPaint);
        }

        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG
                | TextPaint.DEV_KERN_TEXT_FLAG);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(20);
        // The wrap width is the canvas width less 14 pixels on each side, matching the x offset of
        // the translate below.
        StaticLayout layout = new StaticLayout(brief, textPaint, IMG_WIDTH - 28, Layout.Alignment.ALIGN_CENTER,
                1.0F, 0.0F, true);
        // h was moved up by half the QR size, so h + QRCODE_WIDTH is the QR code's bottom edge;
        // the text begins 12 pixels below it.
        canvas.translate(14, h + QRCODE_WIDTH + 12);
        layout.draw(canvas);

        canvas.save();
        canvas.restore();
        return des;
    }

    /**
     * Bound to the share button by xUtils; writes one composed JPEG per checked, visible, loaded
     * cell, then logs the share.
     */
    @Event(value = R.id.bt_share)
    private void share(View v) {
        // Checked positions in ascending order; every image starts checked.
        ArrayList<Integer> chekeds = adapter.getChecked();
        if (chekeds.size() == 0) {
            ToastUtils.showShortToast("未选择图片");
            return;
        }
        showWait();
        File file;
        // Sized to the checked count; entries for skipped cells stay null.
        File[] files = new File[chekeds.size()];
        for (int i = 0; i < chekeds.size(); i++) {
            ImageView iv_img, iv_mark;
            // The GridView child index is the adapter position less the first visible position;
            // an off-screen cell returns null here and is skipped.
            RelativeLayout rl_item = (RelativeLayout) gv_img.getChildAt(chekeds.get(i) - gv_img.getFirstVisiblePosition());
            if (rl_item == null) continue;
            iv_img = (ImageView) rl_item.getChildAt(0);
            // Uses the bitmap already shown in the cell, so a cell whose image has not finished
            // loading has no drawable and is skipped.
            BitmapDrawable drawable = (BitmapDrawable) iv_img.getDrawable();
            if (drawable == null) continue;
            Bitmap src = drawable.getBitmap();
            // The second child holds the current mark; with no mark drawn there, the composed
            // image gets no watermark.
            iv_mark = (ImageView) rl_item.getChildAt(1);
            Bitmap mark;
            Drawable d = iv_mark.getDrawable();
            if (d == null) {
                mark = null;
            } else {
                drawable = (BitmapDrawable) d;
                mark = drawable.getBitmap();
            }
            // good.getInfo() becomes the caption under the QR code.
            Bitmap newBitmap = addMarking(src, mark, store.title, good.getInfo(), qrcode);//给图片加标注信息
            file = MediaFileUtils.saveJpegToCache(ctx, newBitmap);
            files[i] = file;
        }
        // The wait dialog is hidden and the toast shown even when some cells were skipped.
        hideWait();
        ToastUtils.showShortToast("已保存到相册");
        // Logs the share for goodId once the loop has finished.
        x.http().get(new FdbShareLogParams(true, goodId), new EmptyCallback());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("推广");
        goodId = this.getIntent().getIntExtra("goodId", 0);
        showWait();
        // hideWait sits in onFinished, which xUtils calls after success and failure alike.
        x.http().get(new FdbGoodShareParams(goodId), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                Type type = new TypeToken<DataResp<FdbGoodShareResp>>() {
                }.getType();
                DataResp<FdbGoodShareResp> resp = GsonUtils.fromJson(result, type);
                // On an incorrect response nothing is built, and the grid stays empty.
                if (resp.isCorrect()) {
                    qrcode = resp.data.qrCode;
                    store = resp.data.merchant;
                    good = resp.data.goods;
                    // ImgAdapter keeps at most the first nine image URLs.
                    adapter = new ImgAdapter(ctx, resp.data.imgsrc);
                    gv_img.setAdapter(adapter);
                    // This local MarkAdapter shadows the field name; the field adapter still holds
                    // the ImgAdapter that setMark and share use. The first image URL is the
                    // preview shown behind every mark thumbnail.
                    MarkAdapter adapter = new MarkAdapter(ctx, resp.data.icon, resp.data.imgsrc.get(0));
                    rv_marks.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false));
                    rv_marks.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Called by MarkAdapter when a different mark is tapped; the entry inserted at the front
     * passes an empty path.
     */
    public void setMark(String markUrl) {
        adapter.setMark(markUrl);
    }

    /**
     * Horizontal list of marks; each row shows the first product image with one mark over it, and
     * one row at a time carries the check.
     */
    private static class MarkAdapter extends BaseQuickAdapter<FdbGoodShareResp.FdbMark, BaseViewHolder> {

        private Context ctx;
        /**
         * Adapter position of the selected row; 0 selects the entry the constructor inserts at the
         * front.
         */
        private int checked = 0;
        public String img;

        public MarkAdapter(Context context, @Nullable List<FdbGoodShareResp.FdbMark> data, String img) {
            super(R.layout.item_fdb_mark, data);
            this.ctx = context;
            this.img = img;
            // Prepends an entry with an empty path, which a tap passes to setMark as the mark URL.
            // It is added to the caller's list itself, so data must be non-null and mutable.
            FdbGoodShareResp.FdbMark marks = new FdbGoodShareResp.FdbMark();
            marks.title = "原图";
            marks.path = "";
            data.add(0, marks);
        }

        @Override
        protected void convert(BaseViewHolder helper, FdbGoodShareResp.FdbMark item) {
            helper.setText(R.id.tv_mark, item.title);
            helper.setVisible(R.id.iv_mark_checked, helper.getAdapterPosition() == checked);
            ImageView iv_good = helper.getView(R.id.iv_good);
            ImageLoader.loadRounded(ctx, iv_good, img, 0, 0, DisplayUtils.dpToPx(2.0F));
            ImageView iv_mark = helper.getView(R.id.iv_mark);
            ImageLoader.loadRounded(ctx, iv_mark, item.path, 0, 0, DisplayUtils.dpToPx(2.0F));
            helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row again does nothing. Otherwise the grid is told
                    // first, then the selection moves and every row rebinds to move the check.
                    if (checked == helper.getAdapterPosition()) return;
                    if (ctx instanceof FdbShareActivity) ((FdbShareActivity) ctx).setMark(item.path);
                    checked = helper.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Grid of product images with a check flag for each image and one mark overlay URL shared by
     * all cells.
     */
    private static class ImgAdapter extends BaseAdapter {

        private Context ctx;
        private List<String> imgUrls;
        /**
         * One flag per kept URL, indexed by adapter position.
         */
        private boolean[] isCheck;
        private String markUrl;

        public ImgAdapter(Context ctx, List<String> imgUrls) {
            this.ctx = ctx;
            this.imgUrls = imgUrls;
            // subList returns a view over the caller's list, not a copy.
            if (imgUrls != null && imgUrls.size() > 9)
                this.imgUrls = imgUrls.subList(0, 9);
            isCheck = new boolean[this.imgUrls.size()];
            for (int i = 0; i < isCheck.length; i++) {
                isCheck[i] = true;
            }
        }

        public ArrayList<Integer> getChecked() {
            ArrayList<Integer> checked = new ArrayList<>();
            for (int i = 0; i < isCheck.length; i++) {
                if (isCheck[i]) {
                    checked.add(i);
                }
            }
            return checked;
        }

        @Override
        public int getCount() {
            return imgUrls == null ? 0 : imgUrls.size();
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
            // A fresh cell is inflated on every call and convertView is not used, so each cell's
            // listener and loaders belong to this position alone.
            View view = View.inflate(ctx, R.layout.item_fdb_img, null);
            ImageView iv_img = view.findViewById(R.id.iv_img);
            ImageView iv_mark = view.findViewById(R.id.iv_mark);
            ImageView iv_img_check = view.findViewById(R.id.iv_img_check);
            // Three square cells per row across the screen width less 30dp; for example, 1080 px
            // at density 3 gives (1080 - 90) / 3 = 330 px.
            int width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(30.0F)) / 3;
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
            view.setLayoutParams(params);
            // Both images load asynchronously; until a photo lands, share finds no drawable in
            // that cell and skips it.
            ImageLoader.loadBitmap(ctx, imgUrls.get(position), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable GlideAnimation<? super Bitmap> transition) {
                    iv_img.setImageBitmap(resource);
                }
            });
            ImageLoader.loadBitmap(ctx, markUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable GlideAnimation<? super Bitmap> transition) {
                    iv_mark.setImageBitmap(resource);
                }
            });
            iv_img_check.setImageResource(isCheck[position] ? R.drawable.fdb_img_checked : R.drawable.fdb_img_uncheck);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles only this flag and this cell's icon; the grid is not redrawn.
                    isCheck[position] = !isCheck[position];
                    iv_img_check.setImageResource(isCheck[position] ? R.drawable.fdb_img_checked : R.drawable.fdb_img_uncheck);
                }
            });
            return view;
        }

        /**
         * Rebinding all cells loads the new mark into every cell the grid redraws.
         */
        public void setMark(String path) {
            markUrl = path;
            notifyDataSetChanged();
        }
    }
}
