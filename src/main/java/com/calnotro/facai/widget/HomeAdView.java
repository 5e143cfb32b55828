/*
 * Shows a full-screen, title-less dialog that displays ad images as a stack of cards. setData must
 * run before the dialog builds its view, because initView reads the list's size and hands the same
 * list to both the adapter and the swipe callback. When there is more than one card, an
 * ItemTouchHelper lets the user swipe cards away, and the dialog closes once the shared list is
 * empty. The dialog also closes when the user taps the backdrop view, or taps a card image after
 * the image's own click handling has run.
 */
package com.calnotro.facai.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.bean.HomeAdResp;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeAdView extends DialogFragment implements View.OnClickListener {

    private Context ctx;
    /**
     * Null until setData is called. The same instance is shared by the adapter and the swipe
     * callback, so anything either one removes shows up here.
     */
    private ArrayList<HomeAdResp.HomeAdItem> items;


    private void initView(View view) {
        view.findViewById(R.id.view_tran).setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.rv_homead);
        recyclerView.setLayoutManager(new OverLayCardLayoutManager());
        HomeAdAdapter adapter = new HomeAdAdapter(R.layout.item_homead, items);
        recyclerView.setAdapter(adapter);
        // With a single card no touch helper is attached, so that card cannot be swiped away and
        // only the backdrop or an image tap closes the dialog.
        if (items.size() > 1) {
            // swiping cards away; close the dialog once the last one is gone
            RenRenCallback callback = new RenRenCallback(recyclerView, adapter, items) {
                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    super.onSwiped(viewHolder, direction);
                    // Reads the fragment's own list after super.onSwiped has run, so any removal
                    // made there is already counted.
                    if (HomeAdView.this.items.size() == 0) {
                        dismiss();
                    }
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onAttach(Activity ctx) {
        super.onAttach(ctx);
        // Kept for the adapter's image loading and click listener. convert only runs after the
        // view exists, and by then the fragment is attached.
        this.ctx = ctx;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_tran) {
            dismiss();
        } else {
            ToastUtils.showShortToast("该功能暂未开放");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 leaves the default dialog theme in place and only removes the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_homead, container);
        initView(view);

        // The window is made transparent and full-screen so that the layout, including the
        // backdrop view_tran, covers the whole screen and receives the taps around the cards.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        return view;
    }

    public void setData(ArrayList<HomeAdResp.HomeAdItem> items) {
        this.items = items;
    }

    public class HomeAdAdapter extends BaseQuickAdapter<HomeAdResp.HomeAdItem, BaseViewHolder> {
        public HomeAdAdapter(int layoutResId, List<HomeAdResp.HomeAdItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, HomeAdResp.HomeAdItem item) {
            ImageView iv_event = baseViewHolder.getView(R.id.iv_event);
            iv_event.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The corner radius is given as 5 dp and converted to pixels for the device before
            // loading.
            ImageLoader.loadRounded(ctx, iv_event, item.imgUrl, 0, 0, DisplayUtils.dp2px(5.0F));
            iv_event.setOnClickListener(new HomeAdapter.PicClickListener(ctx, item) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // Dismissing after super.onClick lets the shared picture handler act on the
                    // tap before the dialog goes away.
                    dismiss();
                }
            });
        }
    }
}
