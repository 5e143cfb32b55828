/*
 * Walks the return flow for user 1's delivered order ORDER. It goes from the returns list to the
 * order detail, fills Add2ReturnActivity with count, reason and photo, passes the policy prompt
 * into the return cart, and commits the cart on ReturnEditActivity. The test then restarts the
 * same list activity to find the new return and reopens the order detail to see the line marked as
 * applied. A second test cancels seeded return THS0001. The static helpers read dialogs, list rows
 * and order lines by building views from adapters, and photo writes a small PNG to serve as the
 * picked picture.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
 * of its goods goes into the return cart through the detail's return form and the shop's return
 * policy prompt, the cart is committed, the new return shows under "in progress", and the detail
 * no longer offers the fully returned line.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnListActivityTest {

    /**
     * position matches list rows by this OrderNo, and the detail intent must carry it as orderId.
     */
    public static final String ORDER = "SO20261120003"; // delivered order of user 1 in seed.json

    @Test
    public void returnCartCommittedShowsInList() throws Exception {
        login();
        // The controller is kept so that the same list activity can be restarted later in the
        // test.
        ActivityController<ReturnListActivity> controller =
                Robolectric.buildActivity(ReturnListActivity.class).setup();
        ReturnListActivity list = controller.get();
        ListView orders = list.findViewById(R.id.lv_order);
        // Polled until the order appears, since the list fills only after the shop answers.
        assertTrue(idleUntil(() -> position(orders) >= 0));
        // Clicking a row view built by the adapter is expected to start OrderDetailActivity for
        // the order.
        orders.getAdapter().getView(position(orders), null, orders).performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(ORDER, toDetail.getStringExtra("orderId"));
        OrderDetailActivity detail =
                Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        ViewGroup goods = detail.findViewById(R.id.ll_goods);
        assertTrue(idleUntil(() -> goods.getChildCount() > 0));

        // The pillow line (2 bought, none in returns) is offered; its return form takes both
        // pieces and a reason beyond the first four.
        TextView apply = returnButton(goods, "羽丝绒枕芯（一对）");
        assertEquals("申请退货", apply.getText().toString());
        apply.performClick();
        Add2ReturnActivity form = Robolectric.buildActivity(Add2ReturnActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // One tap of add raises the count to 2, the whole quantity bought.
        form.findViewById(R.id.bt_return_add).performClick();
        assertEquals("2", ((TextView) form.findViewById(R.id.tv_return_num)).getText().toString());
        form.findViewById(R.id.asrin_choose).performClick();
        // Position 6 of the reason dialog yields 其他原因, after which a free-text reason is typed.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 6, 6);
        assertEquals("其他原因", ((TextView) form.findViewById(R.id.sp_return_reason)).getText().toString());
        ((EditText) form.findViewById(R.id.et_return_reason)).setText("枕芯有异味");
        // Granted before the picture tile is tapped, so the picture flow runs with the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GridView formPics = form.findViewById(R.id.gv_returnpics);
        formPics.getAdapter().getView(0, null, formPics).performClick(); // the "add picture" tile
        // Item 0 of the picture source dialog starts an activity whose result is answered below
        // with the photo file.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo())));
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the previous one
        form.findViewById(R.id.asrin_submit).performClick();
        // Shipped 9 days ago: past the policy's start limit (7) and within its end (30), so the
        // shop's prompt asks first (seed_returns.json).
        String prompt = dialogMessage();
        assertTrue(prompt, prompt.startsWith("当前订单距发货日已超过7天，退货须符合\n《退换货政策》"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The wait dialog has no message, so dialogMessage returns an empty string until the cart
        // message replaces it.
        assertTrue(idleUntil(() -> dialogMessage().equals("羽丝绒枕芯（一对）已成功加入退货车，请去退货车中确认提交")));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 查看退货车

        // The cart screen is built from the intent the form started when 查看退货车 was tapped.
        ReturnEditActivity edit = Robolectric.buildActivity(ReturnEditActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        // datas is filled only once the cart has loaded.
        assertTrue(idleUntil(() -> edit.datas != null));
        // The newest cart entry is the last one, and it must carry the single photo picked on the
        // form.
        assertEquals(1, edit.datas.get(edit.datas.size() - 1).imgs.size()); // the form's photo
        edit.findViewById(R.id.cb_toagree).performClick();
        Thread.sleep(310); // the cart was opened by an @Event click moments ago
        edit.findViewById(R.id.bt_commit).performClick();
        assertTrue(idleUntil(edit::isFinishing));
        assertEquals(ReturnCompleteActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // Back on the returns screen (onRestart reloads it), "in progress" lists the new return.
        controller.pause().stop().restart().resume();
        // The tab is switched after the restart, so the return list is read from the reloaded
        // data.
        list.findViewById(R.id.rb_returnlist).performClick();
        ListView returns = list.findViewById(R.id.lv_return);
        // New return numbers begin with TH and today's date as yyyyMMdd, and Locale.US keeps the
        // digits ASCII.
        String today = "单号：TH" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Any row starting with that prefix counts, so the check matches a return made today.
        assertTrue(idleUntil(() -> rows(returns).stream().anyMatch(r -> r.startsWith(today))));

        // Both pieces are in a return now: the order detail no longer offers the line.
        OrderDetailActivity again =
                Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
        ViewGroup goodsAgain = again.findViewById(R.id.ll_goods);
        assertTrue(idleUntil(() -> goodsAgain.getChildCount() > 0));
        TextView applied = returnButton(goodsAgain, "羽丝绒枕芯（一对）");
        // The button stays in place but reads 已申请退货 and is disabled, since both pieces are now in
        // returns.
        assertEquals("已申请退货", applied.getText().toString());
        assertFalse(applied.isEnabled());
    }

    @Test
    public void returnCancelledLeavesApplyingList() throws Exception {
        login();
        ReturnListActivity list = Robolectric.buildActivity(ReturnListActivity.class).setup().get();
        list.findViewById(R.id.rb_returnlist).performClick();
        ListView returns = list.findViewById(R.id.lv_return);
        String seeded = "单号：THS0001"; // waiting for audit, in seed_returns.json
        // Polled until the seeded return appears; its row is then rebuilt at the same index to
        // reach its button.
        assertTrue(idleUntil(() -> rows(returns).contains(seeded)));
        View row = returns.getAdapter().getView(rows(returns).indexOf(seeded), null, returns);
        row.findViewById(R.id.tv_return_buttom).performClick();
        // Confirms the cancel dialog, after which the return must leave the list and a toast must
        // report success.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(idleUntil(() -> !rows(returns).contains(seeded)));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }

    /** The message of the latest dialog ("" for one without, like the wait dialog). */
    static String dialogMessage() {
        // getLatestDialog gives null before any dialog has been shown, which makes this call
        // throw.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The return button of the order detail's line of this good. */
    static TextView returnButton(ViewGroup goods, String name) {
        for (int i = 0; i < goods.getChildCount(); i++) {
            View line = goods.getChildAt(i);
            // Each line is matched on its tv_name text exactly.
            if (name.equals(((TextView) line.findViewById(R.id.tv_name)).getText().toString())) {
                return line.findViewById(R.id.tv_return);
            }
        }
        // Throwing here names the missing good in the test report instead of leaving a null to
        // fail later.
        throw new AssertionError("no line " + name);
    }

    static int position(ListView orders) {
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            Object row = orders.getAdapter().getItem(i); // null for the load-more footer
            // Rows that are not an OrderItem, such as that footer, are skipped before OrderNo is
            // read.
            if (row instanceof OrderItem && ORDER.equals(((OrderItem) row).OrderNo)) return i;
        }
        // -1 means the order is not listed yet, and the caller's poll keeps waiting on it.
        return -1;
    }

    /** The return numbers the list shows. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew with no recycled view, so the texts reflect the adapter's
            // current data.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_return)).getText().toString());
        }
        return rows;
    }

    public static View lastWindow(Activity activity) {
        // Views added to the activity's window manager are read through its Robolectric shadow.
        ShadowWindowManagerImpl wm = Shadow.extract((WindowManagerImpl) activity.getWindowManager());
        List<View> views = wm.getViews();
        // Returns the last added view; an empty list throws IndexOutOfBoundsException.
        return views.get(views.size() - 1);
    }

    public static File photo() throws Exception {
        File file = File.createTempFile("return", ".png");
        // Writes an 8 by 8 RGB image as a PNG into a temp file with ImageIO, so the picker result
        // points to a real, decodable picture.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
