package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.activity.ShopCarFragmentTest.next;
import static com.calnotro.facai.activity.ShopCarFragmentTest.open;
import static com.calnotro.facai.activity.ShopCarFragmentTest.rowOf;
import static com.calnotro.facai.activity.ShopCarFragmentTest.rows;
import static com.calnotro.facai.activity.ShopCarFragmentTest.tap;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.http.AddAddressParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

/**
 * AddAddressActivity, opened from the address list (AddressManageActivity, "我的" -> 地址管理):
 * a new address typed in, its region picked with CityPickerPopup, shows in the list; editing an
 * address changes it instead of adding another.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    static AddressManageActivity openList() throws InterruptedException {
        AddressManageActivity list = open(AddressManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class));
        ListView lv = list.findViewById(R.id.lv_address);
        idleUntil(() -> lv.getAdapter().getCount() > 0);
        return list;
    }

    static void save(AddAddressActivity add) throws InterruptedException {
        tap(add.findViewById(R.id.add_address));
        idleUntil(add::isFinishing);
    }

    @Test
    public void newAddressShowsInTheList() throws Exception {
        freshLogin();
        AddressManageActivity list = openList();
        tap(list.findViewById(R.id.bt_toaddaddress));
        AddAddressActivity add = open(AddAddressActivity.class, next(list, AddAddressActivity.class));
        ((EditText) add.findViewById(R.id.name)).setText("钱新址");
        ((EditText) add.findViewById(R.id.phone)).setText("13911112222");
        ((EditText) add.findViewById(R.id.adddetail)).setText("长安街1号");
        tap(add.findViewById(R.id.address_select_address));
        PayActivityTest.popup().getContentView().findViewById(R.id.tv_confirm).performClick();
        save(add);

        String shown = rows((ListView) openList().findViewById(R.id.lv_address));
        assertTrue(shown, shown.contains("钱新址\n13911112222\n北京市-北京市-东城区长安街1号"));
    }

    @Test
    public void editingChangesTheAddress() throws Throwable {
        freshLogin();
        AddressItem a = new AddressItem();
        a.ReceiverName = "孙待改";
        a.ReceiverMobile = "13933334444";
        a.setPCDCode("110000-110100-110102");
        a.setPCDDescription("北京市-北京市-西城区");
        a.Address = "西单2号";
        x.http().getSync(new AddAddressParams(a), String.class);
        AddressManageActivity list = openList();
        ListView lv = list.findViewById(R.id.lv_address);
        int count = lv.getAdapter().getCount();

        lv.getAdapter().getView(rowOf(lv, "孙待改"), null, lv).findViewById(R.id.tv_edit).performClick();
        AddAddressActivity edit = open(AddAddressActivity.class, next(list, AddAddressActivity.class));
        ((EditText) edit.findViewById(R.id.name)).setText("孙已改");
        save(edit);

        ListView after = openList().findViewById(R.id.lv_address);
        assertEquals(count, after.getAdapter().getCount());
        assertTrue(rows(after).contains("孙已改"));
        assertFalse(rows(after).contains("孙待改"));
    }
}
