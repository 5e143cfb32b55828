/*
 * Lists the user's withdrawal accounts, lets one be selected, and posts the selected account on
 * the app bus when the screen closes. The selection can arrive through the intent from start. If
 * it is absent, it defaults to the first account loaded. An empty list on the first load opens the
 * add-account screen, and returning from another screen reloads the list without doing that again.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.AccountItem;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AccountListParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cashaccount)
public class CashAccountActivity extends BaseActivity {
    class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses row views through a tagged holder, so each field is set on every call, including
         * the checkbox state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(ctx, R.layout.item_cash_account, null);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AccountItem item = datas.get(position);
            holder.iv_way.setImageResource(item.isAli() ? R.drawable.alipay : R.drawable.wxpay);
            holder.tv_account.setText(item.account);
            holder.tv_name.setText(item.account_name);
            // Matching goes through AccountItem.equals. The selection from the intent is a
            // deserialized object, not one of the loaded items.
            holder.cb_open.setChecked(item.equals(checkedItem));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redrawing the whole list clears the previous row's checkbox, so only one row
                    // stays checked.
                    checkedItem = item;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.iv_way)
            private ImageView iv_way;

            @ViewInject(R.id.tv_account)
            private TextView tv_account;

            @ViewInject(R.id.tv_name)
            private TextView tv_name;

            @ViewInject(R.id.cb_open)
            private CheckBox cb_open;
        }
    }

    @ViewInject(R.id.lv_account)
    private ListView lv_account;

    @ViewInject(R.id.bt_confirm)
    private Button bt_confirm;

    private AccountAdapter adapter;
    private ArrayList<AccountItem> datas;

    /**
     * The current selection, which may be null until data arrives. finish publishes it if it is
     * set.
     */
    private AccountItem checkedItem;

    @Event(value = {R.id.bt_confirm})
    private void tocomfirm(View v) {
        // Closing is the confirm action, because finish publishes the selection.
        finish();
    }

    /**
     * needaddnew is true only on the first load from onCreate, so an empty reply opens the add
     * screen once. An empty or rejected reply leaves datas and the selection as they were.
     */
    private void loadData(final boolean needaddnew) {
        AccountListParams rp = new AccountListParams();
        showWait();
        x.http().get(rp, new EmptyCallback(true) {

            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<AccountItem>> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<AccountItem>>>() {
                }.getType());
                if (resp.isCorrect()) {
                    if (resp.data != null && resp.data.size() > 0) {
                        datas = resp.data;
                        // A selection passed in through the intent is kept; otherwise the first
                        // account becomes the default.
                        if (checkedItem == null) {
                            checkedItem = datas.get(0);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (needaddnew) {
                        // no account yet: open the add-account screen
                        onRightClick(null);
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    @Override
    public void finish() {
        // Every path that calls finish, not only the confirm button, publishes the current
        // selection. Nothing is posted while it is null.
        if (checkedItem != null)
            App.bus.post(checkedItem);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("账户管理");
        setRightImage(R.drawable.addaccount);
        // Reads back the extra stored by start and may be null.
        checkedItem = (AccountItem) getIntent().getSerializableExtra("checkedItem");
        adapter = new AccountAdapter();
        lv_account.setAdapter(adapter);
        loadData(true);
    }

    @Override
    public void onRightClick(View v) {
        startActivity(new Intent(ctx, CashAddAccountActivity.class));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads after coming back from another screen, such as the add-account screen, with
        // needaddnew false, so an empty list does not reopen that screen.
        loadData(false);
    }

    /**
     * Passes the current selection so the list opens with that account checked.
     */
    public static void start(Context ctx, AccountItem checkedItem) {
        Intent intent = new Intent(ctx, CashAccountActivity.class);
        intent.putExtra("checkedItem", checkedItem);
        ctx.startActivity(intent);
    }
}
