package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.OrderItem;
import com.calnotro.facai.bean.OrderSkuItem;
import com.calnotro.facai.widget.Add2ReturnView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The returns screen: a delivered order listed under "apply for return" leads to its detail, one
 * of its goods goes into the return cart, the cart (with a photo) is committed, and the new return
 * shows under "in progress".
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnListActivityTest {

    public static final String ORDER = "SO20261120003"; // delivered order of user 1 in seed.json

    @Test
    public void returnCartCommittedShowsInList() throws Exception {
        login();
        ActivityController<ReturnListActivity> controller =
                Robolectric.buildActivity(ReturnListActivity.class).setup();
        ReturnListActivity list = controller.get();
        ListView orders = list.findViewById(R.id.lv_order);
        assertTrue(idleUntil(() -> position(orders) >= 0));
        orders.getAdapter().getView(position(orders), null, orders).performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(ORDER, toDetail.getStringExtra("orderId"));
        OrderDetailActivity detail =
                Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();

        // The order detail's "apply for return" on a line opens this popup for it.
        OrderSkuItem item = new OrderSkuItem();
        item.Name = "羽丝绒枕芯（一对）";
        item.SkuSysno = "100601";
        item.SpuId = "1006";
        item.Qty = 2;
        new Add2ReturnView(detail, ORDER, item).show();
        View pop = lastWindow(detail);
        pop.findViewById(R.id.sp_return_reason).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ((EditText) pop.findViewById(R.id.et_return_reason)).setText("枕芯有异味");
        pop.findViewById(R.id.bt_return_comfirm).performClick();
        View toCart = detail.findViewById(R.id.iv_toreturnedit);
        assertTrue(idleUntil(() -> toCart.getVisibility() == View.VISIBLE));

        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the previous one
        toCart.performClick();
        ReturnEditActivity edit = Robolectric.buildActivity(ReturnEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> edit.datas != null));
        int row = edit.datas.size() - 1;
        ViewGroup lines = edit.findViewById(R.id.ll_returnitems);
        GridView pics = lines.getChildAt(row).findViewById(R.id.gv_returnpics); // the new line
        pics.getAdapter().getView(0, null, pics).performClick(); // the "add picture" tile
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo())));
        assertEquals(1, edit.datas.get(row).imgs.size());
        edit.findViewById(R.id.cb_toagree).performClick();
        Thread.sleep(310); // the cart was opened by an @Event click moments ago
        edit.findViewById(R.id.bt_commit).performClick();
        assertTrue(idleUntil(edit::isFinishing));
        assertEquals(ReturnCompleteActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // Back on the returns screen (onRestart reloads it), "in progress" lists the new return.
        controller.pause().stop().restart().resume();
        list.findViewById(R.id.rb_returnlist).performClick();
        ListView returns = list.findViewById(R.id.lv_return);
        String today = "单号：TH" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertTrue(idleUntil(() -> rows(returns).stream().anyMatch(r -> r.startsWith(today))));
    }

    @Test
    public void returnCancelledLeavesApplyingList() throws Exception {
        login();
        ReturnListActivity list = Robolectric.buildActivity(ReturnListActivity.class).setup().get();
        list.findViewById(R.id.rb_returnlist).performClick();
        ListView returns = list.findViewById(R.id.lv_return);
        String seeded = "单号：THS0001"; // waiting for audit, in seed_returns.json
        assertTrue(idleUntil(() -> rows(returns).contains(seeded)));
        View row = returns.getAdapter().getView(rows(returns).indexOf(seeded), null, returns);
        row.findViewById(R.id.tv_return_buttom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(idleUntil(() -> !rows(returns).contains(seeded)));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }

    static int position(ListView orders) {
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            Object row = orders.getAdapter().getItem(i); // null for the load-more footer
            if (row instanceof OrderItem && ORDER.equals(((OrderItem) row).OrderNo)) return i;
        }
        return -1;
    }

    /** The return numbers the list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_return)).getText().toString());
        }
        return rows;
    }

    public static View lastWindow(Activity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract((WindowManagerImpl) activity.getWindowManager());
        List<View> views = wm.getViews();
        return views.get(views.size() - 1);
    }

    public static File photo() throws Exception {
        File file = File.createTempFile("return", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
