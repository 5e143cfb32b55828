/*
 * Lists the user's delivery addresses and lets them set one as default, delete one, or go to the
 * add and edit screens. The list is fetched from the server in onCreate and again in every
 * onRestart, so returning from the add or edit screen shows fresh data. The datas field is shared
 * state: loadData replaces it, deleteAddress changes its default flags, and the adapter reads it
 * on every bind. Tapping an enabled row makes it the default. The delete link asks for
 * confirmation first, and a successful delete reloads the whole list.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.DeleteAddressParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetAddressParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_addressmanage)
public class AddressManageActivity extends BaseActivity {

    @ViewInject(R.id.lv_address)
    private ListView lv_address;
    @ViewInject(R.id.ll_address_none)
    private LinearLayout ll_address_none;

    private AddressAdapter adapter;
    /**
     * Stays null until the first successful load, and getCount turns null into zero rows. Each
     * load replaces the whole list rather than merging into it.
     */
    private ArrayList<AddressItem> datas;

    @Event(R.id.bt_toaddaddress)
    private void toAddaddress(View view) {
        Intent intent = new Intent(ctx,AddAddressActivity.class);
        startActivity(intent);
    }

    /**
     * An error response or a null data payload leaves the current list unchanged. An empty list
     * from the server does replace it, and the empty view then shows.
     */
    private void loadData() {
        GetAddressParams params = new GetAddressParams();
        x.http().get(params, new EmptyCallback(true) {

            @Override
            public void onSuccess(String resp) {

                // The TypeToken keeps the generic element type so Gson builds AddressItem objects,
                // and the cast is unchecked for the same reason.
                DataResp<ArrayList<AddressItem>> dataResp = (DataResp<ArrayList<AddressItem>>) GsonUtils.
                        fromJson(resp,new TypeToken<DataResp<ArrayList<AddressItem>>>(){}.getType());
                if(dataResp.isCorrect()){
                    if(dataResp.data!=null){
                        datas = dataResp.data;
                        // The adapter reads datas directly, so the ListView only sees the new list
                        // after this notification.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
    /**
     * 删除地址
     */
    public void deleteAddress(final int addressId,final boolean isDelete) {
        // The same request either deletes the address or makes it the default, depending on
        // isDelete.
        DeleteAddressParams params = new DeleteAddressParams(addressId,isDelete);
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                // onFinished runs after either success or error, so the wait indicator shown above
                // is always dismissed.
                hideWait();
            }

            @Override
            public void onSuccess(String resp) {
                TestService.sendInfo(params,resp);
                CommonResp commonResp = GsonUtils.parseObject(resp, CommonResp.class);
                if (commonResp.isCorrect()) {
                    ToastUtils.showShortToast((isDelete? "删除":"设置为默认")+"成功");
                    // A delete refetches from the server, but setting a default is applied to the
                    // local list without another request.
                    if (isDelete) {
                        loadData();
                    } else {
                        // Each item's flag is set from a comparison, so exactly one item stays
                        // default if addressId is in the list. For SysNo 3, 7, 9 and addressId 7,
                        // only item 7 ends up true.
                        for(AddressItem item:datas){
                            item.IsDefault = (addressId==item.SysNo);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("地址管理");
        setRightText("+新增");
        setFoot(4);
        // The adapter has to exist before loadData runs, because the load callback calls
        // notifyDataSetChanged on it.
        adapter = new AddressAdapter();
        lv_address.setAdapter(adapter);
        // The empty layout shows whenever getCount is zero, including before the first response
        // arrives.
        lv_address.setEmptyView(ll_address_none);
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from AddAddressActivity, so new or edited addresses
        // appear.
        loadData();
    }

    @Override
    public void onRightClick(View view) {
        Intent intent = new Intent(ctx,AddAddressActivity.class);
        startActivity(intent);
    }

    class AddressAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return datas==null?0:datas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder as its tag, which skips the
            // findViewById lookups.
            if (view==null){
                view = LayoutInflater.from(ctx).inflate(R.layout.item_address,null,false);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.phone = (TextView) view.findViewById(R.id.phone);
                holder.address = (TextView) view.findViewById(R.id.addinfo);
                holder.tv_default = (TextView) view.findViewById(R.id.tv_default);
                holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
                holder.tv_edit = (TextView) view.findViewById(R.id.tv_edit);
                holder.iv_addcheck = (ImageView) view.findViewById(R.id.iv_addcheck);
                holder.ll_add = (LinearLayout) view.findViewById(R.id.ll_add);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }
            // Listeners are set again on every bind, so a recycled row never acts on the item it
            // showed before.
            final AddressItem item = datas.get(i);
            holder.tv_default.setBackgroundResource(item.IsDefault?R.drawable.bg_address_state_red:R.drawable.bg_address_state_gray);
            // Enabled rows show a default or available label and hide edit. Disabled rows show an
            // unreviewed label, show the edit link, and use the unable background.
            if(item.enable()){
                holder.tv_edit.setVisibility(View.GONE);
                holder.tv_default.setText((item.IsDefault?"默认":"可用"));
                holder.tv_default.setVisibility(View.VISIBLE);
                holder.ll_add.setBackgroundResource(item.IsDefault?R.drawable.bg_address_checked:R.drawable.bg_address_uncheck);
            }else{
                holder.tv_edit.setVisibility(View.VISIBLE);
                holder.tv_default.setText("未审核");
                holder.tv_default.setVisibility(View.VISIBLE);
                holder.ll_add.setBackgroundResource(R.drawable.bg_address_unable);
            }
            // The check image is hidden on every row, whatever the item's state.
            holder.iv_addcheck.setVisibility(View.INVISIBLE);
            holder.name.setText(item.ReceiverName);
            holder.phone.setText(item.ReceiverMobile);
            // The region description and the street address are joined with no separator.
            holder.address.setText(item.PCDDescription + item.Address);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on disabled rows are ignored, so an unreviewed address cannot become
                    // the default.
                    if(item.enable()) {
                        deleteAddress(item.SysNo,false);
                    }
                }
            });
            holder.tv_edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddAddressActivity.toThis(ctx, item);
                }
            });
            holder.tv_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is sent only from the positive button. The negative
                    // button just closes the dialog.
                    new CustomDialog.Builder(ctx).setTitle("确认删除收货地址？")
                            .setMessage("删除后不可恢复，请谨慎操作")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                    deleteAddress(item.SysNo,true);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositive(Color.BLACK,R.drawable.bg_dialog_leftbutton)
                      .setNegative(Color.WHITE,R.drawable.bg_dialog_rightbutton)
                      .create().show();
                }
            });
            return view;
        }

        class ViewHolder{
            private TextView name;
            private TextView phone;
            private TextView address;
            private TextView tv_default;
            private TextView tv_edit;
            private TextView tv_delete;
            private ImageView iv_addcheck;
            private LinearLayout ll_add;
        }
    }
}
