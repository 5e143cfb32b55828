/*
 * Drives the address screens through Robolectric, using the shared helpers to open activities, tap
 * views, follow the intent an activity starts and wait on the main looper. Each test logs in first
 * and reads results from list adapters, building row views on demand with getView. The first two
 * tests add or edit through AddAddressActivity and then reopen AddressManageActivity to see the
 * stored result. The third creates its address with a direct synchronous xUtils post and only then
 * opens checkout.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static com.calnotro.facai.activity.ShopCarFragmentTest.confirmDialog;
import static com.calnotro.facai.activity.ShopCarFragmentTest.next;
import static com.calnotro.facai.activity.ShopCarFragmentTest.open;
import static com.calnotro.facai.activity.ShopCarFragmentTest.rowOf;
import static com.calnotro.facai.activity.ShopCarFragmentTest.rows;
import static com.calnotro.facai.activity.ShopCarFragmentTest.tap;
import static com.calnotro.facai.activity.ShopCarFragmentTest.texts;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
 * a new address typed in, its region picked with CityPickerPopup, shows in the list and can be
 * chosen at checkout; editing an address not yet reviewed changes it instead of adding another.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAddressActivityTest {

    /**
     * Opens a new AddressManageActivity on each call, so the list is loaded again rather than
     * reused, and waits for at least one row to arrive.
     */
    static AddressManageActivity openList() throws InterruptedException {
        AddressManageActivity list = open(AddressManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressManageActivity.class));
        ListView lv = list.findViewById(R.id.lv_address);
        idleUntil(() -> lv.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Saving closes the screen, so waiting for isFinishing lets the next list load come after the
     * save has gone through.
     */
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
        // Tapping the region field opens the city picker, and confirming at once keeps its preset
        // region, which the assertion below expects to read 北京市-北京市-东城区.
        tap(add.findViewById(R.id.address_select_address));
        PayActivityTest.popup().getContentView().findViewById(R.id.tv_confirm).performClick();
        save(add);

        // Reads a list opened after the save, not the first one, because only a new load shows the
        // added address.
        String shown = rows((ListView) openList().findViewById(R.id.lv_address));
        assertTrue(shown, shown.contains("钱新址\n13911112222\n北京市-北京市-东城区长安街1号"));

        // the shop reviews it as it is saved: checkout's address list lets the user tick it at once
        SelectAddressActivity checkout = open(SelectAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class));
        ListView choices = checkout.findViewById(R.id.lv_address);
        // Checkout loads its rows on its own, so the test waits for the new name before clicking
        // its row.
        idleUntil(() -> rowOf(choices, "钱新址") >= 0);
        choices.getAdapter().getView(rowOf(choices, "钱新址"), null, choices).performClick();
        // Builds the row again from the adapter, so the checkmark reflects the selection state the
        // click left in the adapter.
        assertEquals(View.VISIBLE, choices.getAdapter().getView(rowOf(choices, "钱新址"), null, choices)
                .findViewById(R.id.iv_addcheck).getVisibility());
    }

    @Test
    public void editingChangesTheAddress() throws Throwable {
        freshLogin();
        AddressManageActivity list = openList();
        ListView lv = list.findViewById(R.id.lv_address);
        // Takes the count before editing, so an unchanged count afterwards shows the address was
        // replaced and not added.
        int count = lv.getAdapter().getCount();

        // the seeded address the shop has not reviewed yet offers its edit button
        View row = lv.getAdapter().getView(rowOf(lv, "文三路20号"), null, lv);
        // A seeded address still marked 未审核 offers an edit button.
        assertEquals("未审核", ((TextView) row.findViewById(R.id.tv_default)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_edit).getVisibility());
        row.findViewById(R.id.tv_edit).performClick();
        AddAddressActivity edit = open(AddAddressActivity.class, next(list, AddAddressActivity.class));
        ((EditText) edit.findViewById(R.id.name)).setText("孙已改");
        save(edit);

        ListView after = openList().findViewById(R.id.lv_address);
        // A changed name with the same row count shows the edit updated the address in place.
        assertEquals(count, after.getAdapter().getCount());
        View changed = after.getAdapter().getView(rowOf(after, "文三路20号"), null, after);
        assertTrue(texts(changed).contains("孙已改"));
        // After the edit is saved, the same row reads 可用 instead of 未审核.
        assertEquals("可用", ((TextView) changed.findViewById(R.id.tv_default)).getText().toString());
    }

    /** At checkout, deleting the user's only address empties the list. */
    @Test
    public void deletingTheOnlyAddressAtCheckoutEmptiesTheList() throws Throwable {
        // This user starts with no addresses, so after the post below checkout should list exactly
        // one.
        login("13900000000", "654321"); // user 2 has no address of its own
        AddressItem only = new AddressItem();
        only.ReceiverName = "李唯一";
        only.ReceiverMobile = "13900000000";
        only.ProvinceId = "110000";
        only.Province = "北京市";
        only.CityId = "110100";
        only.City = "北京市";
        only.DistrictId = "110101";
        only.District = "东城区";
        only.Address = "长安街2号";
        // Posts without the add screen, so the test covers only deletion at checkout.
        x.http().postSync(new AddAddressParams(only), String.class);

        SelectAddressActivity checkout = open(SelectAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class));
        ListView choices = checkout.findViewById(R.id.lv_address);
        assertTrue(idleUntil(() -> choices.getAdapter().getCount() == 1));
        // Deletion needs the confirm dialog as well, and the list empties only after the server
        // answers.
        choices.getAdapter().getView(0, null, choices).findViewById(R.id.tv_delete).performClick();
        confirmDialog();
        assertTrue(idleUntil(() -> choices.getAdapter().getCount() == 0));
    }
}
