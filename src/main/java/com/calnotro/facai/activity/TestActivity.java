/*
 * A debug screen whose buttons are bound to handlers by xUtils @Event annotations. The buttons
 * start manual tests such as logging in as a typed user number, calling the cart and goods
 * endpoints, picking a contact, starting the floating TestService, or opening the pay, search and
 * seckill screens. Network tests send a params object through x.http(). On success, each writes
 * the request's toString into tv_up and the raw response into tv_down, so the copy and share
 * buttons can export either text. Where a handler parses a number, a failed parse ends it early,
 * in most cases with a toast.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AddShopCarParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetGoodDetailParams;
import com.calnotro.facai.http.GetShopCarParams;
import com.calnotro.facai.utils.ClipboardUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_test)
public class TestActivity extends BaseActivity {

    /**
     * Inputs read by the click handlers: et_fid, et_id and et_qt feed the cart request, et_goodid
     * the goods request, and et_user the login.
     */
    @ViewInject(R.id.et_goodid)
    private EditText et_goodid;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_user)
    private EditText et_user;
    @ViewInject(R.id.et_addid)
    private EditText et_addid;
    @ViewInject(R.id.et_track)
    private EditText et_track;
    @ViewInject(R.id.et_carskus)
    private EditText et_carskus;
    @ViewInject(R.id.et_id)
    private EditText et_id;
    @ViewInject(R.id.et_fid)
    private EditText et_fid;
    @ViewInject(R.id.et_qt)
    private EditText et_qt;
    @ViewInject(R.id.et_addid2)
    private EditText et_addid2;
    /**
     * tv_up and tv_down hold the last request and response texts that the copy and share buttons
     * export.
     */
    @ViewInject(R.id.tv_up)
    private TextView tv_up;
    @ViewInject(R.id.tv_down)
    private TextView tv_down;
    @ViewInject(R.id.tv_order)
    private TextView tv_order;
    @ViewInject(R.id.tv_trade)
    private TextView tv_trade;
    @ViewInject(R.id.et_price)
    private EditText et_price;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the contact pick started in toContacts, and the data is only read
        // after RESULT_OK, since a cancelled pick gives no contact URI.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String[] contacts = getPhoneContacts(data.getData());
            ToastUtils.showShortToast(contacts[0] + "-" + contacts[1]);
        }
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private String[] getPhoneContacts(Uri uri) {
        // Slot 0 receives the display name and slot 1 the first phone number, or an empty string
        // when the contact has none; null is returned only when the contact query yields no
        // cursor.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        if (cursor != null) {
            // Only the first row is read, because the picked URI names a single contact.
            cursor.moveToFirst();
            //取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            //取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Phone numbers live in a separate table, so a second query selects rows whose
            // CONTACT_ID equals the picked contact's _ID; when there are several numbers, only the
            // first row is used.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ContactId, null, null);
            if (phone != null && phone.getCount() > 0) {
                phone.moveToFirst();
                contact[1] = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            } else {
                contact[1] = "";
            }
            phone.close();
            cursor.close();
        } else {
            return null;
        }
        return contact;
    }

    /**
     * Null or empty text returns early, so no empty share sheet opens.
     */
    private void shareString(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, info);
        shareIntent = Intent.createChooser(shareIntent, "分享");
        // setFlags replaces any flags the chooser intent carried, leaving NEW_TASK alone.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);
    }

    @Event(R.id.tv_toservice)
    private void toTestService(View v) {
        // Starts the overlay service, which keeps running after this screen closes until its own
        // close button stops it.
        ctx.startService(new Intent(ctx, TestService.class));
    }

    @Event(R.id.about)
    private void toContacts(View v) {
        // Request code 1 ties the picked contact to the branch in onActivityResult.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
    }

    /**
     * The copy and share pairs export whatever the last network test left in tv_up (request) or
     * tv_down (response).
     */
    @Event(R.id.upcopy)
    private void getUpCopy(View v) {
        ClipboardUtils.copy(this, tv_up.getText().toString());
    }

    @Event(R.id.upshare)
    private void getUpShare(View v) {
        shareString(tv_up.getText().toString());
    }

    @Event(R.id.downcopy)
    private void getDownCopy(View v) {
        ClipboardUtils.copy(this, tv_down.getText().toString());
    }

    @Event(R.id.downshare)
    private void getDownShare(View v) {
        shareString(tv_down.getText().toString());
    }

    @Event(R.id.login)
    private void login(View v) {
        // The saved user carries only the typed SysNo. A non-numeric entry returns before saving
        // or opening MainActivity, and no toast is shown.
        UserModel user = new UserModel();
        try {
            user.SysNo = Integer.parseInt(et_user.getText().toString());
            App.saveUser(user);
        } catch (Exception e) {
            return;
        }
        startActivity(new Intent(ctx, MainActivity.class));
    }

    @Event(R.id.reg)
    private void reg(View v) {
        String phone = et_phone.getText().toString();
        String code = et_code.getText().toString();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
            return;
        }
        ToastUtils.showShortToast("检查输入是否正确");
    }

    @Event(R.id.addcart)
    private void addCart(View v) {
        int fid = 0, id = 0, qt = 0;
        try {
            // fid and id are parsed only to validate the input
            fid = Integer.parseInt(et_fid.getText().toString());
            id = Integer.parseInt(et_id.getText().toString());
            qt = Integer.parseInt(et_qt.getText().toString());
        } catch (Exception e) {
            ToastUtils.showShortToast("检查输入是否正确");
            return;
        }
        // The cart entry takes et_fid and et_id as raw text but qt as the parsed int, so typing
        // 007 in et_id sends the string 007 even though it parsed as 7.
        List<AddShopCarParams.AddShopCar> list = new ArrayList<>();
        list.add(new AddShopCarParams.AddShopCar(et_fid.getText().toString(), et_id.getText().toString(), qt));
        final AddShopCarParams reqParams = new AddShopCarParams(list);
        x.http().post(reqParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                // reqParams is final so this anonymous callback can read it; its toString is shown
                // beside the raw result.
                tv_up.setText(reqParams.toString());
                tv_down.setText(result);
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                resp.isCorrect();
            }
        });
    }

    @Event(R.id.getcart)
    private void getCart(View v) {
        // This test takes no input and follows the same display flow as addCart, but uses a GET.
        final GetShopCarParams reqParams = new GetShopCarParams();
        x.http().get(reqParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                tv_up.setText(reqParams.toString());
                tv_down.setText(result);
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                resp.isCorrect();
            }
        });
    }

    @Event(R.id.getgood)
    private void getGood(View v) {
        // gid is final because the callback below needs it to open the detail screen.
        final int gid;
        try {
            gid = Integer.parseInt(et_goodid.getText().toString());
        } catch (Exception e) {
            ToastUtils.showShortToast("检查输入是否正确");
            return;
        }
        final GetGoodDetailParams reqParams = new GetGoodDetailParams(gid);
        x.http().get(reqParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                tv_up.setText(reqParams.toString());
                tv_down.setText(result);
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                // The detail screen opens only when the response parses as a CommonResp that
                // passes isCorrect; in every case the request and response texts are still shown.
                if (resp.isCorrect()) {
                    GoodDetailActivity.toGoodDetail(ctx, gid);
                }
            }
        });
    }

    @Event(R.id.gettrack)
    private void getTrack(View v) {
        final int aid;
        try {
            aid = Integer.parseInt(et_addid.getText().toString());
        } catch (Exception e) {
            ToastUtils.showShortToast("检查输入是否正确");
            return;
        }
    }

    @Event(R.id.submit)
    private void submit(View v) {
        final int aid;
        final String track;
        List<Integer> carskus = new ArrayList<>();
        try {
            aid = Integer.parseInt(et_addid2.getText().toString());
            track = et_track.getText().toString();
            carskus.add(Integer.parseInt(et_carskus.getText().toString()));
        } catch (Exception e) {
            ToastUtils.showShortToast("检查输入是否正确");
            return;
        }
    }

    @Event(R.id.toimgdir)
    private void toImgdir(View v) {
    }

    @Event(R.id.tong_topay)
    private void topay(View v) {
        final String orderno;
        final double price;
        try {
            orderno = tv_trade.getText().toString();
            price = Double.parseDouble(et_price.getText().toString());
            // The payment call sits after the price parse, so text such as abc in et_price stops
            // the test with a toast before PayActivity opens with the order number from tv_trade.
            PayActivity.toPay(ctx, orderno);
        } catch (Exception e) {
            ToastUtils.showShortToast("检查输入是否正确");
            return;
        }
    }

    @Event(R.id.tong_tosearch)
    private void toSearch(View v) {
        startActivity(new Intent(ctx, SearchActivity.class));
    }

    @Event(R.id.tong_toseckill)
    private void toSeckill(View v) {
        ctx.startActivity(new Intent(ctx, SeckillListActivity.class));
    }
}
