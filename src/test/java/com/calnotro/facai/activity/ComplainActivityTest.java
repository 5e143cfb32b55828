/*
 * Sends a complaint and checks that it shows first in the complaint history. The send is judged
 * accepted when the input is cleared. History is opened from the intent the history entry starts,
 * and its first row must hold the exact text sent.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.idleUntilAnswered;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A complaint sent from "在线投诉" (MeFragment) is listed first in its history. */
@RunWith(RobolectricTestRunner.class)
public class ComplainActivityTest {

    @Test
    public void sentComplaintShowsInHistory() throws Exception {
        login();
        // The title extra matches what the me tab passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComplainActivity.class)
                .putExtra("title", "在线投诉");
        ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, intent).setup().get();
        // nanoTime makes the text unique, so the first history row can only match this run's
        // complaint.
        String content = "送货太慢 " + System.nanoTime();
        TextView suggest = complain.findViewById(R.id.et_suggest);
        suggest.setText(content);
        ((TextView) complain.findViewById(R.id.et_contactway)).setText("13800000000");
        // tv_suggest is the view clicked to send.
        complain.findViewById(R.id.tv_suggest).performClick();
        assertTrue(idleUntil(() -> suggest.getText().length() == 0)); // cleared once accepted

        complain.findViewById(R.id.ll_history).performClick();
        // History is built from the intent that the ll_history click started.
        ComplainHistoryActivity history = Robolectric.buildActivity(ComplainHistoryActivity.class,
                shadowOf(complain).getNextStartedActivity()).setup().get();
        ListView list = history.findViewById(R.id.lv_complain);
        assertTrue(idleUntilAnswered()); // the list counts its load-more footer before the complaints come
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0));
        // Row 0 is taken as the newest complaint.
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_complain_content);
        assertEquals(content, first.getText().toString());
    }
}
