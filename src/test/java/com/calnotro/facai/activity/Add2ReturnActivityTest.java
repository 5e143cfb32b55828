/*
 * Logs in, grants storage permission, and opens the return form directly from an intent carrying
 * an order, a line item and a prompt list. The test picks a reason from the list dialog, types a
 * description, and adds a photo by faking the picker's result. It then submits and waits for the
 * confirmation dialog. The order and photo are shared with ReturnListActivityTest.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.OrderSkuItem;
import com.calnotro.facai.widget.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The form OrderDetailActivity opens for an order that carries return prompts: reason,
 * description and a photo put the line into the return cart.
 */
@RunWith(RobolectricTestRunner.class)
public class Add2ReturnActivityTest {

    @Test
    public void lineWithPhotoGoesIntoReturnCart() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrderSkuItem item = new OrderSkuItem();
        item.Name = "硅藻泥吸水地垫";
        item.SkuSysno = "101001";
        item.SpuId = "1010";
        item.Qty = 1;
        item.ReQty = 1;
        // Delivery time is in seconds, set one day back.
        item.delivery_time = System.currentTimeMillis() / 1000 - 86400;
        ArrayList<String> prompt = new ArrayList<>();
        prompt.add("请确认商品完好");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Add2ReturnActivity.class)
                .putExtra("order", ReturnListActivityTest.ORDER).putExtra("item", item)
                .putExtra("returnPromptStrat", 15).putExtra("returnPromptEnd", 120)
                .putExtra("returnPrompt", prompt);
        Add2ReturnActivity form = Robolectric.buildActivity(Add2ReturnActivity.class, intent).setup().get();
        form.findViewById(R.id.asrin_choose).performClick();
        // Position and id 3 select the fourth entry of the dialog's list without a real row view.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        ((EditText) form.findViewById(R.id.et_return_reason)).setText("尺寸不对");
        GridView pics = form.findViewById(R.id.gv_returnpics);
        // Clicking the first grid cell opens a list dialog. Choosing its item 0 starts an
        // activity, whose result is supplied by hand below.
        pics.getAdapter().getView(0, null, pics).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // receiveResult hands the form a file URI as the started activity's answer, standing in
        // for a picked photo.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(ReturnListActivityTest.photo())));
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the reason's click
        form.findViewById(R.id.asrin_submit).performClick();
        // Submitting goes to the stub server, so the dialog appears only after idling; its message
        // carries the good's name.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("硅藻泥吸水地垫已成功加入退货车，请去退货车中确认提交", message.getText().toString());
    }
}
