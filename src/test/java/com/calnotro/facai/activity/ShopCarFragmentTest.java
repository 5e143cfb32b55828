/*
 * Besides its own cart tests, this class is a toolkit that the other order tests import
 * statically. freshLogin clears the static bus and logs in, putInCart posts an AddShopCarParams
 * synchronously, and openCart waits for the list. settleToSubmit walks the cart, address,
 * logistics and submit screens, using next to take each started intent and open to build that
 * screen from it. Rows are read by building views through the adapters and flattening their texts,
 * so checks never depend on what a ListView has laid out. The tests share BUYER's server-side
 * cart, and some remove their line again at the end.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.ShopTestSupport;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.db.SkuBuy;
import com.calnotro.facai.db.SkuView;
import com.calnotro.facai.http.AddShopCarParams;
import com.squareup.otto.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.DbManager;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The cart (ShopCarActivity with ShopCarFragment, opened from the cart tab): changing a line's
 * quantity, deleting a line, and settling the checked lines through the address and logistics
 * screens to the submit screen, which places the order and opens the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopCarFragmentTest {

    /**
     * skuRow finds the line by these two texts, so they must match what the cart shows for the SKU
     * that putInCart adds.
     */
    static final String NAME = "冰丝夏凉被";
    static final String SIZE = "200x230cm";
    /** seed_order.json's buyer: its cart, points and coupons are only the order tests' to change. */
    static final String BUYER = "13700000801";

    /**
     * Logs in after dropping the bus subscribers that screens of earlier tests left behind (App.bus
     * is static and those screens are never destroyed; the app posts to them when an order is
     * placed or paid).
     */
    static void freshLogin() throws Exception {
        freshLogin(ShopTestSupport.PHONE);
    }

    static void freshLogin(String phone) throws Exception {
        // Otto's Bus keeps its registrations in these two private maps; clearing both by
        // reflection drops every handler and producer without the old screens having to
        // unregister.
        for (String map : new String[] {"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(map);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(App.bus)).clear();
        }
        login(phone, ShopTestSupport.PASSWORD);
    }

    /** Puts one SKU into the logged-in user's cart the way the buy panels do. */
    static void putInCart(int qty) throws Throwable {
        // postSync blocks until the server answers, so the line is in the cart before any screen
        // loads it; the String result is not used.
        x.http().postSync(new AddShopCarParams(Collections.singletonList(
                new AddShopCarParams.AddShopCar("1005", "100502", qty))), String.class);
    }

    /**
     * setup() creates, starts and resumes the screen with the given intent, as a launch would.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen of that type started (screens started before it are passed over). */
    static Intent next(Activity activity, Class<?> type) throws InterruptedException {
        // Started intents for other classes, including implicit ones without a component, are
        // consumed until one for type is at the head. The result of idleUntil is not checked, so
        // if none arrives the method returns whatever getNextStartedActivity gives.
        idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(activity).peekNextStartedActivity()) != null
                    && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()))) {
                shadowOf(activity).getNextStartedActivity();
            }
            return i != null;
        });
        // The matching intent was only peeked, so it is taken off the queue here and a later call
        // sees the one after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks a view; xUtils drops a click that comes within 300 ms of the one before. */
    static void tap(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    static void confirmDialog() {
        // Clicks positiveButton of the most recent dialog, so it must come right after the click
        // that opened that dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
    }

    static ShopCarActivity openCart() throws InterruptedException {
        ShopCarActivity cart = open(ShopCarActivity.class, new Intent());
        ListView lv = cart.findViewById(R.id.lv_car);
        // The result of the wait is ignored, so with an empty cart this returns the screen as it
        // is when idleUntil returns.
        idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return cart;
    }

    /** The size row of NAME in the cart list (a fresh row bound to the cart line), or null. */
    static View skuRow(ShopCarActivity cart) {
        ListView lv = cart.findViewById(R.id.lv_car);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView inflates a new row bound to line i, separate from the views the
            // ListView shows.
            View row = lv.getAdapter().getView(i, null, lv);
            if (find(row, R.id.tv_goodname, NAME) != null) {
                View size = find(row, R.id.tv_size, SIZE);
                // The size TextView's parent serves as that size's row, so bt_add, bt_delete and
                // tv_num are looked up inside it. The first row with NAME decides: without SIZE in
                // it the method gives null and later rows are not searched.
                return size == null ? null : (View) size.getParent();
            }
        }
        return null;
    }

    static View find(View v, int id, String text) {
        // Depth-first, returning the first view whose id and exact text match; the cast expects
        // any view with that id to be a TextView.
        if (v.getId() == id && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts of the text views under v, one a line. */
    static String texts(View v) {
        if (v instanceof TextView) {
            // A TextView ends the recursion, and every text, even an empty one, adds one newline.
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The texts of all rows of a list, as its adapter makes them. */
    static String rows(android.widget.AdapterView<?> list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // All positions are built from the adapter, so the result covers the whole list and
            // not only the rows on screen.
            out.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /** The row of a list whose texts hold text, or -1. */
    static int rowOf(android.widget.AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches a substring of the row's joined texts, and the first matching row wins.
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Settles the cart with the first logistics option; returns the submit screen, loaded. */
    static SubmitOrderActivity settleToSubmit() throws Exception {
        ShopCarActivity cart = openCart();
        tap(cart.findViewById(R.id.btn_submit));
        confirmDialog(); // below the free-freight threshold the cart asks once more
        // next waits for the screen the previous one started and open builds it from that intent,
        // so the four screens are chained in order.
        SelectAddressActivity address = open(SelectAddressActivity.class, next(cart, SelectAddressActivity.class));
        ListView addresses = address.findViewById(R.id.lv_address);
        idleUntil(() -> addresses.getAdapter().getCount() > 0);
        // rowOf gives -1 when no address row holds this text, so the logged-in user must have this
        // address.
        addresses.getAdapter().getView(rowOf(addresses, "解放路88号"), null, addresses).performClick();
        tap(address.findViewById(R.id.comfirm));

        SelectTrackActivity track = open(SelectTrackActivity.class, next(address, SelectTrackActivity.class));
        GridView options = track.findViewById(R.id.gv_jftrack);
        idleUntil(() -> options.getAdapter().getCount() > 0);
        // The first logistics option is always the one chosen.
        options.getAdapter().getView(0, null, options).performClick();
        tap(track.findViewById(R.id.comfirm));

        SubmitOrderActivity submit = open(SubmitOrderActivity.class, next(track, SubmitOrderActivity.class));
        // An enabled btn_submit is taken as the sign that the submit screen is ready to be read.
        idleUntil(() -> submit.findViewById(R.id.btn_submit).isEnabled());
        return submit;
    }

    @Test
    public void settlingPlacesTheOrderAndOpensPayment() throws Throwable {
        freshLogin(BUYER);
        putInCart(1);
        SubmitOrderActivity submit = settleToSubmit();
        // Read before submitting; the pay screen must ask for the same amount, shown without the
        // 合计： prefix.
        String total = ((TextView) submit.findViewById(R.id.tv_payprice)).getText().toString();

        tap(submit.findViewById(R.id.btn_submit));
        Intent toPay = next(submit, PayActivity.class);

        PayActivity pay = open(PayActivity.class, toPay);
        TextView needPay = pay.findViewById(R.id.tv_needpay);
        idleUntil(() -> needPay.getText().length() > 0);
        assertEquals(total.replace("合计：", ""), needPay.getText().toString());
        // skuRowAfterReload opens a new cart screen, so this checks the cart as the server now
        // holds it, not the old screen's list.
        assertNull("the settled line left the cart", skuRowAfterReload());
    }

    private static View skuRowAfterReload() throws InterruptedException {
        ShopCarActivity cart = open(ShopCarActivity.class, new Intent());
        View empty = cart.findViewById(R.id.ll_cart_none);
        ListView lv = cart.findViewById(R.id.lv_car);
        // Either the empty-cart view or at least one line ends the wait, so an emptied cart works
        // as well as one with other lines left.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE || lv.getAdapter().getCount() > 0);
        return skuRow(cart);
    }

    @Test
    public void plusRaisesTheQuantityInTheCart() throws Throwable {
        freshLogin(BUYER);
        putInCart(1);
        ShopCarActivity cart = openCart();
        View row = skuRow(cart);
        // The quantity is read rather than taken to be 1, so the test works from whatever the line
        // held.
        int before = qty(row);

        tap(row.findViewById(R.id.bt_add));
        // skuRow builds a fresh row on every poll; the earlier row view would keep showing the old
        // number.
        idleUntil(() -> qty(skuRow(cart)) == before + 1);

        // A new cart screen loads the cart again, so the raised quantity must have been saved, not
        // only shown.
        TextView num = (TextView) skuRow(openCart()).findViewById(R.id.tv_num);
        assertEquals(String.valueOf(before + 1), num.getText().toString());
    }

    /**
     * Each increase by + is recorded in bi.db; once BiClient.REPORT_BATCH are waiting they are
     * reported, and they leave bi.db when the server has accepted them.
     */
    @Test
    public void increasesAreReportedInBatchesAndThenForgotten() throws Throwable {
        // Opened by the same name and version as the bi.db the records go to, so the test can
        // clear and count them.
        DbManager bi = x.getDb(new DbManager.DaoConfig().setDbName("bi.db").setDbVersion(1));
        bi.delete(SkuBuy.class); // records that earlier tests' screens left
        bi.delete(SkuView.class);
        freshLogin(BUYER);
        putInCart(1);
        ShopCarActivity cart = openCart();
        // With REPORT_BATCH equal to n, clicks 1 to n-1 must leave 1 to n-1 SkuBuy records; click
        // n completes the batch, which is reported and removed once accepted.
        for (int i = 1; i <= BiClient.REPORT_BATCH; i++) {
            int before = qty(skuRow(cart));
            tap(skuRow(cart).findViewById(R.id.bt_add));
            idleUntil(() -> qty(skuRow(cart)) == before + 1);
            // No count is checked after the last click, because the table may still briefly hold n
            // records or may already be empty.
            if (i < BiClient.REPORT_BATCH) {
                // Copied to an effectively final local so the lambda can use it.
                int stored = i;
                assertTrue(idleUntil(() -> size(bi) == stored));
            }
        }
        assertTrue(idleUntil(() -> size(bi) == 0));

        skuRow(cart).findViewById(R.id.bt_delete).performClick(); // the buyer's cart as it was
        confirmDialog();
        idleUntil(() -> skuRow(cart) == null);
    }

    private static int size(DbManager bi) {
        try {
            List<SkuBuy> buys = bi.findAll(SkuBuy.class);
            // findAll may give null for an empty table, which counts as 0; -1 on an error matches
            // no wanted count, so a poll keeps waiting.
            return buys == null ? 0 : buys.size();
        } catch (Exception e) {
            return -1;
        }
    }

    private static int qty(View row) {
        // The row must not be null and tv_num must hold a whole number, or parseInt throws.
        return Integer.parseInt(((TextView) row.findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void deleteRemovesTheLine() throws Throwable {
        freshLogin(BUYER);
        putInCart(1);
        ShopCarActivity cart = openCart();
        assertNotNull(skuRow(cart));

        skuRow(cart).findViewById(R.id.bt_delete).performClick();
        confirmDialog();

        // Each poll builds the rows again, so the line's removal shows as soon as the adapter no
        // longer holds it.
        assertTrue(idleUntil(() -> skuRow(cart) == null));
    }
}
