/*
 * Lets the user choose how the goods are shipped to the chosen address, then opens
 * SubmitOrderActivity with the goods, the address and the chosen track item. loadData requests the
 * shipping methods for the address SysNo and the goods' SkuIds; the response fills the grid
 * adapter, the kd and hy lists and a selection dialog for each list. Picking a grid item runs
 * setCheck, which records jfItem and shows the freight. For the KD and PTHY codes it then uses a
 * second pick, kdItem or hyItem, made from the matching dialog. checkChange sets which of
 * cb_jfdian and cb_jfdao is shown and checked, and comfirm stores the method code for autoCheck on
 * the next visit.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.bean.TrackResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetTrackTypeParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.TrackSelectDialog;
import com.squareup.otto.Subscribe;

import event.CommitEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择物流
 */
@ContentView(R.layout.activity_selecttrack)
public class SelectTrackActivity extends BaseActivity
{
    /**
     * Grid codes that need a second pick from the kd or hy list; every other code is used directly
     * as the track.
     */
    public static final String KUAIDI_CODE = "KD";
    public static final String HUOYUN_CODE = "PTHY"; //普通货运
    /**
     * Preference key that holds the code of the last confirmed grid method.
     */
    public static final String JF_TAG = "SelectTrackActivity_jf";
    @ViewInject(R.id.gv_jftrack)
    private GridView gv_jftrack;
    @ViewInject(R.id.ll_jfpayway)
    private RadioGroup ll_jfpayway;
    @ViewInject(R.id.cb_jfdian)
    private RadioButton cb_jfdian;
    @ViewInject(R.id.cb_jfdao)
    private RadioButton cb_jfdao;

    @ViewInject(R.id.ll_tracktip)
    private LinearLayout ll_tracktip;

    @ViewInject(R.id.tv_tracktip)
    private TextView tv_tracktip;

    @Event(R.id.back2address)
    private void back2address(View v)
    {
        finish();
    }

    private ArrayList<CartItem> goods; //要邮寄物品
    private AddressItem address; //收货地址

    private TrackItem kdItem; //选择的快递
    private TrackItem hyItem; //选中的货运
    private TrackAdapter adapter_jf;

    /**
     * Null until a grid item is picked; comfirm insists on it whenever the grid has any items.
     */
    private TrackItem jfItem; //点击选择的物流

    @ViewInject(R.id.tv_last)
    private TextView tv_last; //上次使用物流提示

    private ArrayList<TrackItem> kd; //所有快递
    private ArrayList<TrackItem> hy; //所有货运物流

    @ViewInject(R.id.ll_trackselect)
    private LinearLayout ll_trackselect;

    @ViewInject(R.id.tv_selectedtrack)
    private TextView tv_selectedtrack; //已选择的快递或货运

    private TrackSelectDialog kdDialog; //所有快递弹出框
    private TrackSelectDialog hyDialog; //所有货运物流弹出框

    @ViewInject(R.id.tv_freight)
    private TextView tv_freight; //运费提示

    /**
     * Fees below 1 hide the hint. Example: 0.5 hides it, and 12.5 shows "预计运费约为12.50元".
     */
    private void setFreight(double exp_fee)
    {
        if(exp_fee >= 1)
        {
            tv_freight.setVisibility(View.VISIBLE);
            tv_freight.setText(String.format("预计运费约为%.2f元", exp_fee));
        }
        else
        {
            tv_freight.setVisibility(View.GONE);
        }
    }

    private boolean daoPay = false;

    @Event(R.id.tv_lastview)
    private void trackselect(View v)
    {
        // Reopens the sub-selection dialog for the current grid code. Nothing happens when no
        // method is picked or the matching list is empty. jfItem comes only from grid items, and
        // those arrive in the same callback that builds both dialogs.
        if(jfItem != null)
        {
            if(KUAIDI_CODE.equals(jfItem.code))
            {
                if(kd != null && kd.size() > 0)
                {
                    kdDialog.show(getSupportFragmentManager(), "kd");
                    return;
                }
            }

            if(HUOYUN_CODE.equals(jfItem.code))
            {
                if(hy != null && hy.size() > 0)
                {
                    hyDialog.show(getSupportFragmentManager(), "hy");
                }
            }
        }
    }


    /**
     * Sets the freight from the grid item first; for KD and PTHY it is then replaced by the
     * sub-item's fee. A type of 0 hides the payment group and the tip.
     */
    private void setCheck(TrackItem item)
    {
        jfItem = item;
        setFreight(item.exp_fee);

        adapter_jf.notifyDataSetChanged();

        ll_jfpayway.setVisibility(item.type == 0 ? View.GONE : View.VISIBLE);
        ll_tracktip.setVisibility(item.type == 0 ? View.GONE : View.VISIBLE);
        ll_trackselect.setVisibility(KUAIDI_CODE.equals(item.code) || (HUOYUN_CODE.equals(item.code)) ? View.VISIBLE : View.GONE); //仅快递和普通货运的时候展示

        // Other codes set the payment radios from the grid item itself. KD and PTHY set them from
        // the sub-item, but only when that list is non-empty; otherwise the radios keep their
        // previous state.
        if(!KUAIDI_CODE.equals(item.code) && !HUOYUN_CODE.equals(item.code))
        {
            checkChange(item);
        }

        if(KUAIDI_CODE.equals(item.code))
        {
            if(kd != null && kd.size() > 0)
            {
                // Keeps an earlier sub-pick across grid changes and falls back to the first entry
                // only the first time.
                if(kdItem == null)
                {
                    kdItem = kd.get(0);
                }
                tv_selectedtrack.setText(kdItem.toString());
                setFreight(kdItem.exp_fee);
                checkChange(kdItem);
            }
        }

        if(HUOYUN_CODE.equals(item.code))
        {
            if(hy != null && hy.size() > 0)
            {
                if(hyItem == null)
                {
                    hyItem = hy.get(0);
                }
                tv_selectedtrack.setText(hyItem.toString());
                setFreight(hyItem.exp_fee);
                checkChange(hyItem);
            }
        }
    }

    /**
     * Shows and checks one payment option. mode 1 leaves only cb_jfdian, checked and locked, and
     * mode 0 leaves only cb_jfdao, checked and locked. Any other mode goes by type: 1 shows
     * cb_jfdian checked and disabled, 2 shows cb_jfdao checked, and any other type hides and
     * unchecks both.
     */
    private void checkChange(TrackItem item)
    {
        if(item.mode == 1)
        {
            tv_tracktip.setText(getString(R.string.kuaiditip));
            cb_jfdian.setVisibility(View.VISIBLE);
            cb_jfdian.setChecked(true);
            cb_jfdian.setEnabled(false);
            cb_jfdao.setChecked(false);
            cb_jfdao.setVisibility(View.GONE);
        }
        else if(item.mode == 0)
        {
            tv_tracktip.setText(getString(R.string.tracktip));
            cb_jfdian.setVisibility(View.GONE);
            cb_jfdian.setChecked(false);
            cb_jfdao.setChecked(true);
            cb_jfdao.setEnabled(false);
            cb_jfdao.setVisibility(View.VISIBLE);
        }
        else
        {
            cb_jfdian.setChecked(item.type == 1);
            cb_jfdian.setEnabled(item.type != 1);
            cb_jfdian.setVisibility(item.type == 1 ? View.VISIBLE : View.GONE);
            cb_jfdao.setChecked(item.type == 2);
            cb_jfdao.setVisibility(item.type == 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Event(R.id.comfirm)
    private void comfirm(View v)
    {
        // The intent is built before validation; it is simply dropped if the check below fails.
        Intent intent = new Intent(ctx, SubmitOrderActivity.class); //提交订单
        intent.putExtra("goods", goods);
        intent.putExtra("address", address);

        // With an empty grid the order proceeds with no "track" extra at all.
        if(adapter_jf.canCheck() && jfItem == null)
        {
            ToastUtils.showShortToast("请选择物流方式");
            return;
        }

        if(jfItem != null)
        {
            // Stores the grid code, not the sub-item, so autoCheck can restore it next time.
            SpUtils.put(JF_TAG, jfItem.code);

            // For KD or PTHY the sub-item is sent instead of the grid item, falling back to jfItem
            // when there is no sub-item. In every case the receiver-pay flag is copied from
            // cb_jfdao.
            if(KUAIDI_CODE.equals(jfItem.code) && kdItem != null)
            {
                intent.putExtra("track", kdItem);
                kdItem.isReceiverPay = cb_jfdao.isChecked();
            }
            else if(HUOYUN_CODE.equals(jfItem.code) && hyItem != null)
            {
                intent.putExtra("track", hyItem);
                hyItem.isReceiverPay = cb_jfdao.isChecked();
            }
            else
            {
                intent.putExtra("track", jfItem);
                jfItem.isReceiverPay = cb_jfdao.isChecked();
            }
        }

        startActivity(intent);
    }

    @Subscribe
    public void commitComplete(CommitEvent ce)
    {
        // Closes this screen when the order flow posts CommitEvent; SelectAddressActivity finishes
        // on the same event.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
        loadData();
    }

    private void initView()
    {
        setHeadTitle("选择物流方式");
        setRightText("找货", R.drawable.findgood);

        goods = (ArrayList<CartItem>) getIntent().getSerializableExtra("goods");
        address = (AddressItem) getIntent().getSerializableExtra("address");

        adapter_jf = new TrackAdapter();

        gv_jftrack.setAdapter(adapter_jf);

        // Both payment radios stay hidden until checkChange runs for a picked method.
        cb_jfdian.setVisibility(View.GONE);
        cb_jfdao.setVisibility(View.GONE);
    }

    @Override
    public void onRightClick(View v)
    {
        MainActivity.toThis(ctx, 2);
    }

    private void loadData()
    {
        showWait();

        // Depends on the "address" extra read in initView and on getGoodsId.
        final GetTrackTypeParams params = new GetTrackTypeParams(address.SysNo, getGoodsId());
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
                TrackResp resp = GsonUtils.fromJson(result, TrackResp.class);
                if(resp.isCorrect())
                {
                    if(resp.datas != null && resp.datas.size() > 0)
                    {
                        // With an even number of methods, the payment group gets a BELOW rule
                        // against the grid; odd counts keep the layout's own placement.
                        if(resp.datas.size() % 2 == 0)
                        {
                            //物流个数为偶数时添加规则
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_jfpayway.getLayoutParams();
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.gv_jftrack);
                        }

                        // setDatas runs autoCheck before kd, hy and the dialogs are assigned.
                        // autoCheck skips the KD and PTHY codes, so it never needs them.
                        adapter_jf.setDatas(resp.datas);

                        kd = resp.ExressCompanyList;
                        hy = resp.LogisticsCompanyList;

                        // Both dialogs are rebuilt on every successful response. Each listener
                        // stores the sub-pick, updates the radios, the label and the freight, then
                        // dismisses its dialog.
                        kdDialog = new TrackSelectDialog();
                        kdDialog.setData(kd);
                        kdDialog.setSelectListener(new TrackSelectDialog.TrackSelectListener()
                        {
                            @Override
                            public void onTrackSelected(TrackItem item)
                            {
                                kdItem = item;
                                checkChange(kdItem);

                                tv_selectedtrack.setText(kdItem.toString());
                                setFreight(kdItem.exp_fee);
                                kdDialog.dismiss();
                            }
                        });

                        hyDialog = new TrackSelectDialog();
                        hyDialog.setData(hy);
                        hyDialog.setSelectListener(new TrackSelectDialog.TrackSelectListener()
                        {
                            @Override
                            public void onTrackSelected(TrackItem item)
                            {
                                hyItem = item;
                                checkChange(hyItem);

                                tv_selectedtrack.setText(hyItem.toString());
                                setFreight(hyItem.exp_fee);
                                hyDialog.dismiss();
                            }
                        });

                        // The "last used" hint appears only when the server returns a company
                        // name.
                        if(!TextUtils.isEmpty(resp.LastTrackingCompany))
                        {
                            tv_last.setVisibility(View.VISIBLE);
                            tv_last.setText("您上次选择的是" + resp.LastTrackingCompany);
                        }
                    }
                }
            }
        });
    }

    /**
     * Collects SkuIds in cart order for the request, keeping duplicates; it expects goods to be
     * non-null.
     */
    public ArrayList<String> getGoodsId()
    {
        ArrayList<String> goodsList = new ArrayList<>();
        for(CartItem item : goods)
        {
            goodsList.add(item.SkuId);
        }
        return goodsList;
    }

    /**
     * Grid adapter for shipping methods. getView inflates a new view on every call, and selection
     * is read from jfItem.
     */
    class TrackAdapter extends BaseAdapter
    {

        private ArrayList<TrackItem> datas;

        /**
         * Restores the saved method. Example: if the saved code is X and a checkable item has code
         * X, setCheck selects it. Saved KD or PTHY codes are skipped, and since the loop does not
         * stop, the last match wins if several items match.
         */
        public void autoCheck()
        {
            String last = (String) SpUtils.get(JF_TAG, "");
            if(!TextUtils.isEmpty(last) && !KUAIDI_CODE.equals(last) && !HUOYUN_CODE.equals(last))
            {
                for(TrackItem item : datas)
                {
                    if(last.equals(item.code) && item.canCheck())
                    {
                        setCheck(item);
                    }
                }
            }
        }

        /**
         * True whenever the grid has items, even if none of them is checkable.
         */
        public boolean canCheck()
        {
            if(datas != null && datas.size() > 0)
            {
                return true;
            }
            return false;
        }

        @Override
        public int getCount()
        {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_track, null);

            CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_carry);
            ImageView iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            ImageView iv_recommend = (ImageView) convertView.findViewById(R.id.iv_recommend);

            final TrackItem item = (TrackItem) getItem(position);
            cb.setText(item.company.trim());
            // A cell counts as selected when it equals jfItem, so the check mark follows setCheck
            // after each notifyDataSetChanged.
            cb.setChecked(item.equals(jfItem));
            iv_check.setVisibility(item.equals(jfItem) ? View.VISIBLE : View.INVISIBLE);

            iv_recommend.setVisibility(item.isRecommend() ? View.VISIBLE : View.INVISIBLE);
            // Items that cannot be checked are still drawn, but the click listener ignores them.
            cb.setEnabled(item.canCheck());

            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(item.canCheck())
                    {
                        setCheck(item);
                    }
                }
            });

            return convertView;
        }

        public void setDatas(ArrayList<TrackItem> datas)
        {
            this.datas = datas;
            // Restores the saved pick before notifying, so the first draw shows it; setCheck also
            // triggers its own refresh.
            autoCheck();
            notifyDataSetChanged();
        }
    }
}
