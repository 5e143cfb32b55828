/*
 * Every public entry point turns its arguments into SkuBuy or SkuView rows and hands them to
 * store. store saves them on a background task and then calls reportIfDue with the same database
 * handle. reportIfDue reads every waiting row, and the static reporting flag, guarded by LOCK,
 * keeps a single upload in flight; onFinished clears it whatever the outcome. Rows the server
 * accepted are removed by forget on a new task.
 */
package com.calnotro.facai.db;

import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DetailSku;
import com.calnotro.facai.bean.SeckillDetailResp;
import com.calnotro.facai.http.BiReportParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * BI (tracking) client: records which SKUs were added to the cart and which goods were looked at
 * for how long. Records go to a local database first (xUtils DbManager, bi.db) and are reported
 * to the server in batches of REPORT_BATCH; a record is deleted only after the server accepted
 * it, so nothing is lost when the network is down. Every call returns at once; the work runs on
 * xUtils' background executor.
 */
public final class BiClient {

    /**
     * Records are reported once this many are waiting.
     */
    public static final int REPORT_BATCH = 10;

    /**
     * Every task opens the database through this one config, so reads, saves and deletes all go to
     * the same file.
     */
    private static final DbManager.DaoConfig DAO_CONFIG = new DbManager.DaoConfig()
            .setDbName("bi.db")
            .setDbVersion(1);

    private static final Object LOCK = new Object();
    /**
     * Guarded by LOCK; true from the moment a batch is sent until its request finishes.
     */
    private static boolean reporting;

    private BiClient() {
    }

    /**
     * Records goods added to the cart.
     *
     * @param saleType 1 plain good, 3 package, 4 tiered price (CartItem.toBiLog uses the same)
     * @param source   1 a goods page, 2 the cart
     * @param goodsId  the good (SPU) id
     * @param skuId    the SKU id
     * @param size     the SKU's size name
     * @param price    the unit price
     * @param qty      pieces added
     */
    public static void skuAdd(int saleType, int source, int goodsId, String skuId, String size, double price, int qty) {
        SkuBuy buy = new SkuBuy();
        buy.sale_type = saleType;
        buy.source = source;
        buy.goods_id = goodsId;
        buy.sku = skuId;
        buy.size = size;
        buy.price = price;
        buy.qt = qty;
        skuBuy(buy);
    }

    /**
     * Records a prepared cart record (see CartItem.toBiLog); its time is set now when missing.
     */
    public static void skuBuy(final SkuBuy buy) {
        if (buy == null) {
            return;
        }
        if (buy.time <= 0) {
            // Only a missing time is filled, so a record prepared earlier keeps its own moment.
            buy.time = System.currentTimeMillis() / 1000;
        }
        store(buy);
    }

    /**
     * Records that the good of resp was looked at from startTime to endTime (seconds), one row
     * per SKU.
     *
     * @param viewType kind of page (2 = seckill detail)
     */
    public static void skuView(int viewType, long startTime, long endTime, SeckillDetailResp resp) {
        // A good without SKUs, or a view that ends before it starts, records nothing.
        if (resp == null || resp.SkuList == null || resp.SkuList.isEmpty() || endTime < startTime) {
            return;
        }
        int goodsId = resp.getSpuId();
        List<SkuView> views = new ArrayList<>();
        for (DetailSku sku : resp.SkuList) {
            // The quantity is 0 because a view row records no purchase.
            SkuView view = new SkuView(sku.SkuId, sku.SizeName, sku.Price, 0);
            view.goods_id = goodsId;
            view.view_type = viewType;
            view.start_time = startTime;
            view.end_time = endTime;
            views.add(view);
        }
        store(views);
    }

    private static void store(final Object entity) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                try {
                    DbManager db = x.getDb(DAO_CONFIG);
                    // A list is saved row by row; saveBindingId also writes each generated _id
                    // back into its object.
                    if (entity instanceof List) {
                        for (Object one : (List<?>) entity) {
                            db.saveBindingId(one);
                        }
                    } else {
                        db.saveBindingId(entity);
                    }
                    // Runs after every save, so the save that brings the waiting count to
                    // REPORT_BATCH sends it; with 9 waiting, one more makes 10 and starts an
                    // upload.
                    reportIfDue(db);
                } catch (DbException e) {
                    // tracking never disturbs the user: a record that cannot be stored is dropped
                }
            }
        });
    }

    /**
     * Sends the waiting records when there are at least REPORT_BATCH of them; runs on a
     * background thread.
     */
    private static void reportIfDue(final DbManager db) throws DbException {
        final List<SkuBuy> buys = orEmpty(db.findAll(SkuBuy.class));
        final List<SkuView> views = orEmpty(db.findAll(SkuView.class));
        // Both kinds count together, so 6 buys and 4 views are enough to report.
        if (buys.size() + views.size() < REPORT_BATCH) {
            return;
        }
        synchronized (LOCK) {
            // A save that arrives during an upload returns here; its rows wait and go with the
            // next batch.
            if (reporting) {
                return;
            }
            reporting = true;
        }
        x.http().post(new BiReportParams(buys, views), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                // A reply that fails to parse or carries a non-zero error keeps every row for a
                // later report.
                if (resp != null && resp.error == 0) {
                    // Only the lists that were sent are deleted; rows saved while the request was
                    // in flight stay for the next report.
                    forget(buys, views);
                }
            }

            @Override
            public void onFinished() {
                synchronized (LOCK) {
                    reporting = false;
                }
            }
        });
    }

    /**
     * Deletes records the server accepted.
     */
    private static void forget(final List<SkuBuy> buys, final List<SkuView> views) {
        x.task().run(new Runnable() {
            @Override
            public void run() {
                try {
                    DbManager db = x.getDb(DAO_CONFIG);
                    if (!buys.isEmpty()) {
                        db.delete(buys);
                    }
                    if (!views.isEmpty()) {
                        db.delete(views);
                    }
                } catch (DbException e) {
                    // left in place, they are reported again with the next batch
                }
            }
        });
    }

    /**
     * Treats a null result from findAll as no rows, so the size checks and isEmpty calls never see
     * null.
     */
    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }
}
