/*
 * Lets the user choose a delivery address for the cart goods passed in, then opens
 * SelectTrackActivity with those goods and the chosen address. onCreate attaches AddressAdapter to
 * the list and calls loadData(true), which fetches the address list, replaces datas and, on that
 * first load only, has autoCheck preselect an address. The adapter draws rows from datas and
 * checkedItem, and a tap on an enabled row changes checkedItem. A delete is confirmed in a dialog,
 * runs deleteAddress, clears the selection if that address was removed, and reloads. onRestart
 * reloads without preselecting, and a CommitEvent delivered to commitComplete closes the screen.
 */
package com.calnotro.facai.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.DeleteAddressParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetAddressParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;
import com.squareup.otto.Subscribe;

import event.CommitEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 确认收货地址
 */
@ContentView(R.layout.activity_selectaddress)
public class SelectAddressActivity extends BaseActivity
{
    public static final String TAG = "SelectAddressActivity";
    /**
     * Preference key that holds the SysNo of the last confirmed address; comfirm writes it and
     * autoCheck reads it back.
     */
    private static final String SP_KEY = "SelectAddressActivity";

    @Event(R.id.back2cart)
    private void back2Cart(View v)
    {
        finish();
    }

    @ViewInject(R.id.lv_address)
    private ListView lv_address;

    @ViewInject(R.id.ll_address_none)
    private LinearLayout ll_address_none;

    /**
     * Null until a non-empty address list arrives, and again when the list comes back empty;
     * getCount treats null as an empty list, so the empty view shows.
     */
    private ArrayList<AddressItem> datas;
    /**
     * Cart items read from the "goods" extra; this screen never changes them, it only passes them
     * on to SelectTrackActivity.
     */
    private ArrayList<CartItem> goods;

    /**
     * The selected address. Only enabled items are ever assigned, by a row tap or by autoCheck. It
     * survives reloads because loadData replaces datas but leaves this field alone, and rows find
     * it through AddressItem.equals.
     */
    private AddressItem checkedItem;

    private AddressAdapter adapter;

    @Event(R.id.addAddress)
    private void toAddaddress(View v)
    {
        startActivity(new Intent(ctx, AddAddressActivity.class));
    }

    /**
     * Binds datas to item_address rows. The selection, the labels and the background all come from
     * each item's IsDefault and enable() together with checkedItem.
     */
    class AddressAdapter extends BaseAdapter
    {


        @Override
        public int getCount()
        {
            if(datas == null)
            {
                return 0;
            }
            return datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle; its child views are
            // cached in a ViewHolder tag, so reused rows skip findViewById.
            if(convertView == null)
            {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_address, null, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                holder.address = (TextView) convertView.findViewById(R.id.addinfo);
                holder.tv_default = (TextView) convertView.findViewById(R.id.tv_default);
                holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
                holder.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
                holder.iv_addcheck = (ImageView) convertView.findViewById(R.id.iv_addcheck);
                holder.ll_add = (LinearLayout) convertView.findViewById(R.id.ll_add);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            final AddressItem item = datas.get(position);
            // The label is red only for an address that is both the default and the selected one;
            // every other row gets the gray background.
            holder.tv_default.setBackgroundResource(item.IsDefault && item.equals(checkedItem) ? R.drawable.bg_address_state_red : R.drawable.bg_address_state_gray);
            if(item.enable())
            {
                holder.tv_edit.setVisibility(View.GONE);
                holder.tv_default.setText(item.IsDefault ? "默认" : "可用");
                // Example: a selected non-default address hides its "可用" label with INVISIBLE,
                // which keeps the space, while a default address always shows "默认".
                holder.tv_default.setVisibility(item.IsDefault ? View.VISIBLE : (item.equals(checkedItem) ? View.INVISIBLE : View.VISIBLE));
                holder.ll_add.setBackgroundResource(item.equals(checkedItem) ? R.drawable.bg_address_checked : R.drawable.bg_address_uncheck);
            }
            else
            {
                // An unreviewed address shows the edit action and a fixed "未审核" label. Its row
                // click checks enable(), so it can never become checkedItem.
                holder.tv_edit.setVisibility(View.VISIBLE);
                holder.tv_default.setText("未审核");
                holder.tv_default.setVisibility(View.VISIBLE);
                holder.ll_add.setBackgroundResource(R.drawable.bg_address_unable);
            }

            holder.iv_addcheck.setVisibility(item.equals(checkedItem) ? View.VISIBLE : View.INVISIBLE);

            holder.name.setText(item.ReceiverName);
            holder.phone.setText(item.ReceiverMobile);
            holder.address.setText(item.PCDDescription + item.Address);

            // Listeners are set again on every bind because rows are recycled; each one must
            // capture the item at the current position.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(item.enable())
                    {
                        checkedItem = item;
                        // Redraws every row, so the old selection loses its check mark and the new
                        // one gains it.
                        notifyDataSetChanged();
                    }
                }
            });

            holder.tv_edit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AddAddressActivity.toThis(ctx, item);
                }
            });

            holder.tv_delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Deletion happens only from the positive button, which dismisses the dialog
                    // and then calls deleteAddress with the row's SysNo.
                    Dialog dialog = new CustomDialog.Builder(ctx).setTitle("确认删除收货地址？").setMessage("删除后不可恢复，请谨慎操作").setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            deleteAddress(item.SysNo);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).setPositive(Color.BLACK, R.drawable.bg_dialog_leftbutton).setNegative(Color.WHITE, R.drawable.bg_dialog_rightbutton).create();
                    dialog.show();

                }
            });

            return convertView;
        }

        class ViewHolder
        {
            TextView name;
            TextView phone;
            ImageView iv_addcheck;
            TextView address;
            TextView tv_default;
            TextView tv_delete;
            TextView tv_edit;
            LinearLayout ll_add;

        }


    }

    @Event(R.id.comfirm)
    private void comfirm(View v)
    {
        if(checkedItem == null)
        {
            ToastUtils.showShortToast("请选择收货地址");
            return;
        }

        // Saves the choice so the next autoCheck can preselect the same address.
        SpUtils.put(SP_KEY, checkedItem.SysNo);

        Intent intent = new Intent(ctx, SelectTrackActivity.class);
        intent.putExtra("goods", goods);
        intent.putExtra("address", checkedItem);
        startActivity(intent);
    }

    @Subscribe
    public void commitComplete(CommitEvent ce)
    {
        // SelectTrackActivity finishes on the same event, so both screens close together.
        finish();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Reloads after coming back, for example from adding or editing an address. autoCheck is
        // false, so checkedItem stays as it was and nothing new is picked automatically.
        loadData(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHeadTitle("确认收货地址");
        setRightText("+新增");

        goods = (ArrayList<CartItem>) getIntent().getSerializableExtra("goods");

        adapter = new AddressAdapter();

        lv_address.setAdapter(adapter);
        // The empty view appears whenever getCount returns 0, which includes datas being null.
        lv_address.setEmptyView(ll_address_none);

        loadData(true);
    }

    /**
     * autoCheck is true only from onCreate. The wait dialog opens before the request and closes in
     * onFinished.
     */
    private void loadData(final boolean autoCheck)
    {
        showWait();
        final GetAddressParams params = new GetAddressParams();
        x.http().get(params, new EmptyCallback(true)
        {
            @Override
            public void onFinished()
            {
                hideWait();
            }

            @Override
            public void onSuccess(String result)
            {
                // Posts the request and the raw response on App.bus as a TestService.HttpReqInfo.
                App.bus.post(new TestService.HttpReqInfo(params.toString(), result));

                DataResp<ArrayList<AddressItem>> resp = GsonUtils.fromJson(result, new com.google.gson.reflect.TypeToken<DataResp<ArrayList<AddressItem>>>()
                {
                }.getType());
                // If the response is not correct, datas and the list are left unchanged.
                if(resp.isCorrect())
                {
                    // An empty list clears datas, so after the last address is deleted the list
                    // shows the empty view.
                    if(resp.data != null && resp.data.size() > 0)
                    {
                        SelectAddressActivity.this.datas = resp.data;

                        if(autoCheck)
                        {
                            // Selection happens before notifyDataSetChanged, so the first draw
                            // already shows the check mark.
                            autoCheck();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        SelectAddressActivity.this.datas = null;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    /**
     * Runs two passes over datas and does nothing if checkedItem is already set. Example: the
     * saved SysNo is 12 and the list is [5 default and enabled, 12 enabled], so 12 is picked. If
     * 12 is missing or disabled, 5 is picked instead. A saved value of 0 means none is stored, so
     * the first pass is skipped. With no enabled default address, nothing is selected.
     */
    private void autoCheck()
    {
        int lastSysno = (int) SpUtils.get(SP_KEY, 0);

        if(lastSysno > 0 && checkedItem == null)
        {
            for(AddressItem item : datas)
            {
                if(item.SysNo == lastSysno && item.enable())
                {
                    checkedItem = item;
                    return;
                }
            }
        }

        if(checkedItem == null)
        {
            for(AddressItem item : datas)
            {
                if(item.IsDefault && item.enable())
                {
                    checkedItem = item;
                    break;
                }
            }
        }
    }

    public void deleteAddress(final int sysNo)
    {
        DeleteAddressParams params = new DeleteAddressParams(sysNo, true);
        showWait();
        x.http().get(params, new EmptyCallback(true)
        {
            @Override
            public void onFinished()
            {
                hideWait();
            }

            @Override
            public void onSuccess(String result)
            {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if(resp.isCorrect())
                {
                    ToastUtils.showShortToast("删除成功");
                    // Drops the selection if it was the deleted address, so comfirm cannot forward
                    // an address that no longer exists.
                    if(checkedItem != null && checkedItem.SysNo == sysNo)
                    {
                        checkedItem = null;
                    }
                    // Reloads with autoCheck false, so after the selected address is deleted the
                    // user must pick again.
                    loadData(false);
                }
            }
        });
    }

    @Override
    public void onRightClick(View v)
    {
        // The "+新增" header button does the same as the addAddress button.
        startActivity(new Intent(ctx, AddAddressActivity.class));
    }
}
