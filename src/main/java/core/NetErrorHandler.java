/*
 * Two independent helpers share one static map of open dialogs, keyed by activity. handle runs
 * after a failed request and shows a settings dialog only when the device is offline. register
 * attaches a connectivity receiver to an activity and adds an application-wide lifecycle callback.
 * That callback removes the receiver and the map entry when the activity is destroyed. Calling
 * register twice for one activity adds a second receiver, so each change would toast twice.
 */
package core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;

import com.calnotro.facai.utils.NetworkUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the app does about a lost network, beyond the per-request error toast of EmptyCallback.
 * <ul>
 * <li>handle(activity): a request of this screen failed. If the device has no network at all,
 * offer to open the system network settings (one dialog per screen at a time); if it has one,
 * the server was unreachable and the request's own toast has said so.</li>
 * <li>register(activity): while this screen lives, tell the user when the network drops and
 * when it comes back. Unregisters itself when the activity is destroyed.</li>
 * </ul>
 */
public class NetErrorHandler {

    /**
     * Open dialog per activity, so repeated failures do not stack dialogs.
     */
    private static final Map<Activity, AlertDialog> dialogs = new WeakHashMap<>();

    public static void handle(final Activity activity) {
        // A finishing activity cannot show a dialog. A connected device means the server failed
        // rather than the network, so the method returns in both cases.
        if (activity == null || activity.isFinishing() || NetworkUtils.isConnected(activity)) {
            return;
        }
        AlertDialog shown = dialogs.get(activity);
        // Only a dialog still on screen blocks a new one; a dismissed dialog is replaced.
        if (shown != null && shown.isShowing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("网络不可用")
                .setMessage("当前没有网络连接，请检查网络设置后重试")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        try {
                            // Some devices have no wireless settings screen, so the general
                            // settings screen is the fallback.
                            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception e) {
                            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        // Stored before show so the next handle call for this screen finds it. The entry
        // disappears when the activity is collected or when register's callback removes it.
        dialogs.put(activity, dialog);
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    public static void register(final Activity activity) {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            // Captured when register runs, so only later changes of state produce a toast.
            private boolean connected = NetworkUtils.isConnected(activity);

            @Override
            public void onReceive(Context context, Intent intent) {
                // The sticky broadcast delivered on registration only reports the current state.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                boolean now = NetworkUtils.isConnected(context);
                // Comparing with the last known state drops broadcasts that report no change, such
                // as repeated ones while still connected.
                if (now != connected) {
                    connected = now;
                    ToastUtils.showShortToast(now ? "网络已恢复" : "网络连接已断开，请检查网络设置");
                }
            }
        };
        // CONNECTIVITY_ACTION is deprecated, hence the suppression on the method. The receiver is
        // registered on the activity so that it belongs to that screen.
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                // The callback sees every activity of the app, so it acts only for the one it was
                // registered for.
                if (a == activity) {
                    try {
                        activity.unregisterReceiver(receiver);
                    } catch (IllegalArgumentException ignored) {
                        // already unregistered
                    }
                    // Drops the dialog entry so the map no longer refers to this activity's
                    // dialog.
                    dialogs.remove(activity);
                    // Removing itself stops the application from holding this callback, and
                    // through it the destroyed activity, after teardown.
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
