/*
 * Keeps an in-process list of receiver and filter pairs behind one process-wide instance, matches
 * each sent intent against those filters, and posts a single main-thread task that delivers it to
 * the matched receivers. Registration, matching and the delivery-time recheck all lock the same
 * list, so register, unregister and send may be called from any thread. A receiver registered more
 * than once is matched once per filter.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcasts: intents sent here reach only receivers registered here, never other apps,
 * and need no manifest entry. Receivers run on the main thread, after send() returns. Used to
 * hand the WeChat pay result (AbsPayActivity.WX_PAY_RESULT) from the WeChat callback screen to
 * the paying screen.
 */
public class LocalBroadcaster {

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile LocalBroadcaster instance;

    /**
     * Application context, so the singleton holds no Activity; it is also the context every
     * onReceive gets.
     */
    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor; the same receiver may appear in several entries, one per
     * register call.
     */
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Registration(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private LocalBroadcaster(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used to build the instance; later calls ignore their
     * argument.
     */
    public static LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalBroadcaster.class) {
                if (instance == null) {
                    instance = new LocalBroadcaster(context);
                }
            }
        }
        return instance;
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (registrations) {
            registrations.add(new Registration(receiver, filter));
        }
    }

    /**
     * Removes every registration of this receiver.
     */
    public void unregister(BroadcastReceiver receiver) {
        synchronized (registrations) {
            // Walks backwards so removing an entry does not shift entries still to be checked.
            for (int i = registrations.size() - 1; i >= 0; i--) {
                // Receivers are compared by identity, not equals.
                if (registrations.get(i).receiver == receiver) {
                    registrations.remove(i);
                }
            }
        }
    }

    /**
     * Delivers the intent to each receiver whose filter matches its action (and categories, data),
     * on the main thread. A receiver unregistered before delivery does not get it.
     *
     * @return whether any receiver matched at send time
     */
    public boolean send(final Intent intent) {
        // Matches are collected under the lock but delivered later from the posted task, so
        // onReceive may call register or unregister without touching a list being iterated.
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (registrations) {
            for (Registration r : registrations) {
                int match = r.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(appContext.getContentResolver()),
                        intent.getScheme(), intent.getData(), intent.getCategories(), "LocalBroadcaster");
                // IntentFilter.match returns a negative code for no match; a receiver with two
                // matching filters is added twice and gets the intent twice.
                if (match >= 0) {
                    targets.add(r.receiver);
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    // Rechecked at delivery, because unregister may run between send and this
                    // task.
                    if (isRegistered(receiver)) {
                        receiver.onReceive(appContext, intent);
                    }
                }
            }
        });
        return true;
    }

    private boolean isRegistered(BroadcastReceiver receiver) {
        synchronized (registrations) {
            for (Registration r : registrations) {
                if (r.receiver == receiver) {
                    return true;
                }
            }
        }
        return false;
    }
}
