/*
 * Dialog built on BaseBottomDialog that lists tickets, with a one-key claim and a per-item claim.
 * show opens the dialog and at once requests the list. The response sets the list height and
 * builds a TicketListAdapter that holds this dialog, and userGetTicket marks an item picked up
 * once the server confirms. Every request shows the host's wait indicator and hides it in
 * onFinished, and closing through hide posts CartChangedEvent on the app bus.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.adapter.TicketListAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.TicketAllData;
import com.calnotro.facai.bean.TicketAllDataItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetTicketDataParams;
import com.calnotro.facai.http.GetTicketOneKeyParams;
import com.calnotro.facai.http.GetTicketParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import event.CartChangedEvent;

import java.util.List;

import org.xutils.x;

public class GetTicketDialog extends BaseBottomDialog{
    /**
     * Must be set through setCtx to a BaseActivity before any request, because every request casts
     * it to show and hide the wait indicator.
     */
    private Context ctx;
    private ListView lv_ticket;
    private List<TicketAllDataItem> tickets;
    private TicketListAdapter adapter;

    /**
     * On a correct response this shows a toast and closes through hide; otherwise the dialog stays
     * open and the list is not refreshed.
     */
    private void get_onkey(){
        ((BaseActivity)ctx).showWait();
        GetTicketOneKeyParams params = new GetTicketOneKeyParams();
        x.http().get(params, new EmptyCallback(){
            @Override
            public void onFinished(){
                ((BaseActivity)ctx).hideWait();
            }

            @Override
            public void onSuccess(String result){
                if(GsonUtils.fromJson(result, CommonResp.class).isCorrect()){
                    ToastUtils.showShortToast("领取完成");
                    hide();
                }
            }
        });
    }

    @Override
    public int getLayoutRes(){
        return R.layout.dialog_getticket;
    }

    @Override
    public float getDimAmount()
    {
        return 0.4f;
    }

    @Override
    public void bindView(View v){
        ((TextView) v.findViewById(R.id.btn_get_onekey)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                get_onkey();
            }
        });
        v.findViewById(R.id.view_tran).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                hide();
            }
        });
        lv_ticket = (ListView)v.findViewById(R.id.lv_ticket);
    }

    /**
     * Both the view_tran tap and a successful one-key claim close here, so CartChangedEvent
     * listeners hear about each close made this way.
     */
    public void hide(){
        dismiss();
        App.bus.post(new CartChangedEvent());
    }

    public void loadData(){
        ((BaseActivity)ctx).showWait();
        GetTicketDataParams params = new GetTicketDataParams(1, 50);
        x.http().get(params, new EmptyCallback(true){
            @Override
            public void onFinished(){
                ((BaseActivity)ctx).hideWait();
                
            }

            @Override
            public void onSuccess(String result){
                DataResp<TicketAllData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<TicketAllData>>(){
                }.getType());
                if(resp.isCorrect()){
                    // A null or empty items list leaves the list view without an adapter and
                    // leaves adapter unset.
                    tickets = resp.data.items;
                    //填充数据
                    if(tickets != null && tickets.size() > 0){
                        int padding = DisplayUtils.dp2px(10);
                        int availbleWidth = DisplayUtils.getScreenWidth() - 2 * padding;
                        // Each row is padding plus the available width scaled by 214/701. The
                        // total subtracts one padding, so n rows count n−1 gaps, and it is capped
                        // at three fifths of the screen height. Example: with 30 px padding on a
                        // 1080×1920 screen, width 1020 gives 30 + 311 = 341 per row; 3 tickets
                        // total 993, under the 1152 cap, while 4 give 1334, capped to 1152.
                        int itemHeight = padding + availbleWidth * 214 / 701;

                        int allHeight = itemHeight * tickets.size() - padding;
                        int maxHeight = DisplayUtils.getScreenHeight() * 3 / 5;
                        lv_ticket.getLayoutParams().height = Math.min(allHeight, maxHeight);
                        adapter = new TicketListAdapter(GetTicketDialog.this, tickets);
                        lv_ticket.setAdapter(adapter);
                    }
                }
            }
        });
    }

    public void setCtx(Context ctx){
        this.ctx = ctx;
    }

    @Override
    public void show(FragmentManager manager)
    {
        super.show(manager);
        // Loading starts right after showing, and the list is filled only in the asynchronous
        // success callback.
        loadData();
    }

    /**
     * Relies on adapter, which exists only after loadData has received a non-empty list. On
     * success it sets IsPickUp on the same item object the adapter holds and redraws instead of
     * reloading.
     */
    public void userGetTicket(final TicketAllDataItem item){
        ((BaseActivity)ctx).showWait();
        GetTicketParams params = new GetTicketParams(item.SysNo);
        x.http().post(params, new EmptyCallback(true){
            @Override
            public void onFinished(){
                ((BaseActivity)ctx).hideWait();
            }

            @Override
            public void onSuccess(String result){
                if(GsonUtils.fromJson(result, CommonResp.class).isCorrect()){
                    item.IsPickUp = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
