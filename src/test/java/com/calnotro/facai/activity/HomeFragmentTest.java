/*
 * Exercises the home list of MainActivity once its data has loaded, which the tests detect by the
 * adapter reaching 17 rows. homePoster is shared with other tests: it polls until a poster row has
 * enough pictures and returns one to click. The recommended-goods test lays out a detached row by
 * hand so that its RecyclerView creates children it can tap.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The home tab: a good of the recommended row opens its detail; the share link opens the share
 * page; a section the shop marks hidden (seed.json's content_37) is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** Rows of the home list with posters (seed.json's content_6, content_35, content_37 and content_7). */
    static final int POSTERS_QUALITY = 5, POSTERS_SALES = 7, POSTERS_HIDDEN = 9, POSTERS_HOME = 11;

    /** The index-th picture of a poster row of the home list, once the home data has come. */
    static View homePoster(MainActivity main, int row, int index) throws InterruptedException {
        ListView list = main.findViewById(R.id.lv_home);
        ViewGroup[] pics = new ViewGroup[1];
        // Each getView call with a null convertView inflates a fresh row. The one-element array
        // carries the found container out of the lambda, which can only assign through such a
        // holder. The wait passes only when all 17 rows exist, the row has ll_poster_pics, and
        // that container holds more than index children.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 17
                && (pics[0] = list.getAdapter().getView(row, null, list).findViewById(R.id.ll_poster_pics)) != null
                && pics[0].getChildCount() > index));
        return pics[0].getChildAt(index);
    }

    @Test
    public void shareLinkOpensTheSharePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View share = homePoster(main, POSTERS_HOME, 2);
        ListView list = main.findViewById(R.id.lv_home);
        // The hidden section's row is inflated without a poster container, and that absence is how
        // the test sees it left out.
        assertNull(list.getAdapter().getView(POSTERS_HIDDEN, null, list).findViewById(R.id.ll_poster_pics));
        // The click is made only after App.getShareData() is set, so the share page has data when
        // it opens.
        assertTrue(idleUntil(() -> App.getShareData() != null)); // the shop's share data has come
        share.performClick();

        ShareActivity page = ShopCarFragmentTest.open(ShareActivity.class, ShopCarFragmentTest.next(main, ShareActivity.class));
        assertEquals("示例商城", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void recommendedGoodOpensItsDetail() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lv_home);
        ListAdapter adapter = list.getAdapter();
        View[] row = new View[1];
        // Row 14 is the recommended goods (推荐) once the home data and the goods have come.
        assertTrue(idleUntil(() -> adapter.getCount() == 17
                && (row[0] = adapter.getView(14, null, list)).findViewById(R.id.rv_tuijian) != null));
        // A row returned by getView is not attached to the list. It is measured at an exact width
        // of 1080 px with unbounded height and then laid out by hand. Without this layout pass the
        // RecyclerView would hold no children, and getChildAt(0) would return null.
        row[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row[0].layout(0, 0, 1080, row[0].getMeasuredHeight());
        RecyclerView goods = row[0].findViewById(R.id.rv_tuijian);
        View first = goods.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.tv_name)).getText().toString();
        first.findViewById(R.id.iv_tuijian).performClick();

        // Robolectric records the started intent instead of launching it. The detail activity is
        // built from that intent so its loaded title can be compared with the name read from the
        // row.
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), next.getComponent().getClassName());
        GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class, next).setup().get();
        TextView title = detail.findViewById(R.id.tv_name);
        assertTrue(idleUntil(() -> title.getText().length() > 0));
        assertEquals(name, title.getText().toString());
    }
}
