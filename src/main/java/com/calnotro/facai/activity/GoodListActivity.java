/*
 * Hosts a product-list fragment chosen by intent extras. Each static starter puts a title and one
 * filter extra: activityId, style, price, ticket or categoryId. onCreate reads them all with
 * default 0 and builds the fragment for the first positive value, in the order activityId, style,
 * price, ticket. Otherwise it falls back to a category list, which uses category 0 when none was
 * given. The right header icon opens search.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.CategoryItem;
import com.calnotro.facai.common.BaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_goodlist)
public class GoodListActivity extends BaseActivity {

    /**
     * String form of the id: "12" starts the screen with 12, while a non-numeric value prints the
     * parse exception and starts nothing.
     */
    public static void toActivity(Context ctx, String title, String activityId) {
        try {
            toActivity(ctx, title, Integer.parseInt(activityId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void toActivity(Context ctx, String title, int activityId) {
        Intent intent = new Intent(ctx, GoodListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("activityId", activityId);
        ctx.startActivity(intent);
    }

    public static void toStyle(Context ctx, String title, int style) {
        Intent intent = new Intent(ctx, GoodListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("style", style);
        ctx.startActivity(intent);
    }

    public static void toPrice(Context ctx, String title, int price) {
        Intent intent = new Intent(ctx, GoodListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("price", price);
        ctx.startActivity(intent);
    }

    public static void toTicket(Context ctx, String title, int ticket) {
        Intent intent = new Intent(ctx, GoodListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("ticket", ticket);
        ctx.startActivity(intent);
    }

    /**
     * Same parsing rule as the string activity starter: a category id that is not a number starts
     * no screen.
     */
    public static void toGoodList(Context ctx, String title, String categoryid, ArrayList<CategoryItem> subitems) {
        try {
            toGoodList(ctx, title, Integer.parseInt(categoryid), subitems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void toGoodList(Context ctx, String title, int categoryid, ArrayList<CategoryItem> subitems) {
        Intent intent = new Intent(ctx, GoodListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("categoryId", categoryid);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRightImage(R.drawable.icon_search2);

        String title = getIntent().getStringExtra("title");
        int categoryId = getIntent().getIntExtra("categoryId", 0);
        int activityId = getIntent().getIntExtra("activityId", 0);
        int style = getIntent().getIntExtra("style", 0);
        int price = getIntent().getIntExtra("price", 0);
        int ticket = getIntent().getIntExtra("ticket", 0);

        setHeadTitle(title);

        GoodListFragment fragment;
        // Zero or negative values count as absent, and the first positive extra in this chain wins
        // if an intent carries more than one.
        if (activityId > 0) {
            fragment = GoodListFragment.newActivityInstance(activityId);
        } else if (style > 0) {
            fragment = GoodListFragment.newStyleInstance(style);
        } else if (price > 0) {
            fragment = GoodListFragment.newPriceInstance(price);
        } else if (ticket > 0) {
            fragment = GoodListFragment.newTicketInstance(ticket);
        } else {
            fragment = GoodListFragment.newCategoryInstance(categoryId);
        }
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // the newly built one would show two lists.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_goodlist, fragment).commit();
        }
        setFoot(1);
    }

    @Override
    public void onRightClick(View v) {
        SearchActivity.toThis(ctx, 1);
    }
}
