/*
 * Shows the return orders of one status type fetched from the server, with pull-to-refresh, and
 * can put a locally built "waiting to submit" row on top, made from the return cart. onViewCreated
 * reads the factory arguments, wires the adapter and refresh handler, and starts loadData. A
 * successful load replaces the shared datas list and, when needLoadReturnCar is set, chains
 * loadReturnCar, which inserts its row at index 0. ReturnAdapter renders datas by myStatus,
 * picking the status badge and which of three action views appear. Cancel and reapply post to the
 * server and reload the whole list on success.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.bean.ReturnListItem;
import com.calnotro.facai.bean.ReturnListResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnCancelParams;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.http.ReturnListParams;
import com.calnotro.facai.http.ReturnReapplyParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_returnlist)
public class ReturnListFragment extends BaseFragment {

    /**
     * 等待提交：购物车生成，未下单前
     */
    public static final int Submit = -1;
    /**
     * 等待仓库处理
     */
    public static final int Audited1 = 0;
    /**
     * 等待客服处理
     */
    public static final int Audited2 = 1;
    /**
     * 等待供应商确认
     */
    public static final int ManagerAgree = 2;
    /**
     * 已完成
     */
    public static final int Completed = 10;
    /**
     * 已取消
     */
    public static final int Canceled = 11;
    /**
     * 待仓库处理
     */
    public static final int Agree = 12;
    /**
     * 已拒绝
     */
    public static final int Refuse = 13;

    /**
     * 待审核
     */
    public static final int Unaudited = 14;

    /**
     * Registered as the ListView's empty view, so it shows whenever getCount returns 0.
     */
    @ViewInject(R.id.ll_noreturn)
    private LinearLayout ll_noreturn;

    @ViewInject(R.id.lv_return)
    private ListView lv_return;

    /**
     * Pull-to-refresh container whose handler reloads from scratch; load-more is switched off, so
     * there is no paging.
     */
    @ViewInject(R.id.ptr_return)
    private PtrClassicFrameLayout ptr_return;

    private ReturnAdapter adapter;

    /**
     * Backing list read directly by ReturnAdapter; network callbacks change it and then call
     * notifyDataSetChanged.
     */
    private ArrayList<ReturnListItem> datas;
    /**
     * Status filter passed to ReturnListParams on every load.
     */
    private int type;
    /**
     * When true, each successful list load is followed by a return cart request that may prepend a
     * synthetic row.
     */
    private boolean needLoadReturnCar=false;

    /**
     * Same as the two-argument factory with the cart row turned off.
     */
    public static ReturnListFragment newInstance(int type) {
        return newInstance(type,false);
    }

    /**
     * Arguments go into the Bundle so they survive fragment re-creation; onViewCreated reads them
     * back under the same keys.
     */
    public static ReturnListFragment newInstance(int type,boolean needLoadReturnCar) {
        ReturnListFragment fragment = new ReturnListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("needLoadReturnCar", needLoadReturnCar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bundle is read without a null check, so the fragment is expected to come from
        // newInstance.
        Bundle args = getArguments();
        type = args.getInt("type");
        needLoadReturnCar=args.getBoolean("needLoadReturnCar");
        // datas must exist before setAdapter, because getCount and getView read it.
        datas = new ArrayList<>();
        adapter = new ReturnAdapter();
        lv_return.setEmptyView(ll_noreturn);
        lv_return.setAdapter(adapter);

        ptr_return.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData(true);
            }
        });
        ptr_return.setLoadMoreEnable(false);

        // First load; like every call to loadData here it passes true, so the list is replaced,
        // not appended to.
        loadData(true);
    }

    @Override
    public void fresh() {
        loadData(true);
    }
    /**
     * needClear goes to EmptyCallback and is also read in onSuccess to decide whether old rows are
     * dropped first.
     */
    private void loadData(boolean needClear) {
        showWait();
        ReturnListParams params = new ReturnListParams(type);
        x.http().get(params, new EmptyCallback(needClear) {


            @Override
            public void onSuccess(String result) {
                ReturnListResp resp = GsonUtils.fromJson(result, ReturnListResp.class);
                // On an incorrect response the list is left as it was; the spinner and refresh
                // indicator still stop in onFinished.
                if (resp.isCorrect()) {
                    if (needClear) {
                        datas.clear();
                    }
                    datas.addAll(resp.item);
                    adapter.notifyDataSetChanged();
                    // The cart is requested only after the fresh list is stored, so its row lands
                    // on top of the new data and a refresh never leaves a duplicate cart row.
                    if(needLoadReturnCar){
                        loadReturnCar();
                    }
                }
            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so the wait dialog and the pull-to-refresh header
                // are always released.
                hideWait();
                ptr_return.refreshComplete();
            }
        });
    }

    /**
     * Totals the cart as the sum of returnAmount × unitPrice. For example, 3 × 10.0 plus 1 × 5.5
     * gives 35.5, which becomes totalAmount of a new row.
     */
    private void loadReturnCar(){
        ReturnCarParams returnCarParams=new ReturnCarParams ();
        showWait();
        x.http().get(returnCarParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<ReturnEditItem>> resp=GsonUtils.fromJson(result,new TypeToken<DataResp<ArrayList<ReturnEditItem>>>(){}.getType()  );
                if(resp.isCorrect()){
                    double money=0;
                    // With a null or empty cart no row is added, so only server orders are listed.
                    if(resp.data!=null && resp.data.size()>0) {
                        for (ReturnEditItem item : resp.data) {
                            money += item.returnAmount * item.unitPrice;
                        }
                        ReturnListItem item = new ReturnListItem();
                        item.myStatus = Submit;
                        item.totalAmount = money;
                        // The empty rid marks the cart row: the row click sends an empty rid to
                        // ReturnEditActivity, and the order number shows as blank.
                        item.rid="";
                        // Index 0 keeps the pending cart row above all server orders.
                        datas.add(0, item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    /**
     * Asks for confirmation first; the negative button only closes the dialog, while the positive
     * one posts ReturnCancelParams for this rid.
     */
    private void cancel(String rid) {
        Context context = ctx;

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setMessage("确认取消此退货单？").setTitle("温馨提示").setPositive(Color.BLACK, R.drawable.bg_dialog_leftbutton)
                .setNegative(Color.WHITE, R.drawable.bg_dialog_rightbutton).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog closes before the request, so the wait indicator is what the user
                // sees while it runs.
                dialogInterface.dismiss();
                showWait();
                ReturnCancelParams cancelParams = new ReturnCancelParams(rid);
                x.http().post(cancelParams, new EmptyCallback(true) {
                    @Override
                    public void onSuccess(String result) {
                        CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                        if (resp.isCorrect()) {
                            ToastUtils.showShortToast("取消成功");
                            // A successful cancel reloads the full list so the order shows its new
                            // status.
                            loadData(true);
                        }
                    }

                    @Override
                    public void onFinished() {
                        hideWait();
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * Posts a reapply for the rid, shows a toast on success and reloads the list the same way
     * cancel does.
     */
    private void reapply(String rid) {
        showWait();
        ReturnReapplyParams returnReapplyParams = new ReturnReapplyParams(rid);
        x.http().post(returnReapplyParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("再次申请成功");
                    loadData(true);
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    /**
     * Adapter over the fragment's datas list; positions index straight into it.
     */
    class ReturnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycles row views: the holder is injected once from item_return and kept as the
            // view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ctx, R.layout.item_return, null);

                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Captured by the click listeners below, so each listener acts on the row bound at
            // this time.
            ReturnListItem item = datas.get(i);
            holder.tv_return.setText("单号：" + item.rid);

            if (!TextUtils.isEmpty(item.createTime)) {
                holder.tv_creattime.setText("创建日期：" + item.createTime);
            } else {
                holder.tv_creattime.setText(" ");
            }
            holder.tv_return_money.setText("¥" + FormatUtils.formatPrice(item.totalAmount));
            // Cancel's label and listener are set on every row, but the switch decides visibility.
            // It ends up shown for ManagerAgree, Unaudited, Refuse and Agree.
            holder.tv_return_buttom.setText("取消");
            holder.tv_return_buttom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel(item.rid);
                }
            });

            // Each case sets the visibility of all three action views, because a recycled row
            // keeps whatever the previous item left.
            switch (item.myStatus) {
                //等待提交
                case Submit:
                    holder.tv_return_status.setBackgroundResource(R.drawable.restatus_submit);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.VISIBLE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
                    holder.tv_return_center.setText("提交退货单");
                    holder.tv_return_center.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReturnEditActivity.toThis(ctx, item.rid);
                        }
                    });

                    break;
                //仓库未审核
                case Audited1:
                //客服未审核
                case Audited2:
                    holder.tv_return_status.setBackgroundResource(R.drawable.restatus_stock);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
                    break;
                //等待供应商审核
                case ManagerAgree:
                case Unaudited:
                    holder.tv_return_status.setBackgroundResource(R.drawable.restatus_apply);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.VISIBLE);
                    break;
                //已拒绝
                case Refuse:
                    holder.tv_return_status.setBackgroundResource(R.drawable.restatus_resubmit);
                    holder.tv_return_top.setVisibility(View.VISIBLE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.VISIBLE);
                    holder.tv_return_top.setText("修改退货单");
                    holder.tv_return_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReturnEditActivity.toThis(ctx, item.rid);
                        }
                    });
                    break;
                //完成
                case Completed:
                    holder.tv_return_status.setBackgroundResource(R.drawable.restatus_succeed);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.VISIBLE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
                    holder.tv_return_center.setText("查看钱包结算");
                    holder.tv_return_center.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ctx.startActivity(new Intent(ctx, WalletActivity.class));
                        }
                    });
                    break;
                //取消
                case Canceled:
                    holder.tv_return_status.setBackgroundResource(R.drawable.restatus_abolish);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
                    break;
                //等待录入信息
                case Agree:
                    holder.tv_return_status.setBackgroundResource(R.drawable.restatus_entering);
                    holder.tv_return_top.setVisibility(View.VISIBLE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.VISIBLE);
                    holder.tv_return_top.setText("录入物流");
                    holder.tv_return_top.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReturnDetailActivity.toThis(ctx, item.rid);
                        }
                    });

                    break;
                // An unknown status hides the status badge and every action view.
                default:
                    holder.tv_return_status.setVisibility(View.GONE);
                    holder.tv_return_top.setVisibility(View.GONE);
                    holder.tv_return_center.setVisibility(View.GONE);
                    holder.tv_return_buttom.setVisibility(View.GONE);
                    break;
            }
            // A row with an empty rid (the cart row) or a Refuse status opens the editor; every
            // other row opens the detail screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(item.rid) || item.myStatus == Refuse) {
                        ReturnEditActivity.toThis(ctx, item.rid);
                    } else {
                        ReturnDetailActivity.toThis(ctx, item.rid);
                    }
                }
            });
            return convertView;
        }

        /**
         * Fields are filled by x.view().inject from the item_return layout in getView.
         */
        class ViewHolder {
            @ViewInject(R.id.tv_return)
            private TextView tv_return;
            @ViewInject(R.id.tv_creattime)
            private TextView tv_creattime;
            @ViewInject(R.id.tv_return_money)
            private TextView tv_return_money;
            @ViewInject(R.id.tv_return_status)
            private TextView tv_return_status;
            @ViewInject(R.id.tv_return_top)
            private TextView tv_return_top;
            @ViewInject(R.id.tv_return_center)
            private TextView tv_return_center;
            @ViewInject(R.id.tv_return_buttom)
            private TextView tv_return_buttom;
        }
    }
}
