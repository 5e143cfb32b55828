/*
 * Forwards the system's memory-trim level to Glide and, at hidden-UI or low-memory levels, also
 * drops the xUtils in-memory image cache. One process-wide instance holds the application context
 * Glide is reached through.
 */
package cache;

import android.content.ComponentCallbacks2;
import android.content.Context;

import com.bumptech.glide.Glide;

import org.xutils.x;

/**
 * Releases the app's in-memory image caches when the system asks for memory back
 * (Application.onTrimMemory). The app keeps images in two places: Glide (ImageLoader) and the
 * xUtils image manager (share views).
 */
public class CacheManager {

    /**
     * Volatile for the double-checked lock in get.
     */
    private static volatile CacheManager instance;

    private final Context context;

    private CacheManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CacheManager get(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Glide trims its memory cache and bitmap pool by the level itself (a part while the app is in
     * the foreground, all of it once in the background or when memory is critical). The xUtils
     * cache is only used by short-lived share dialogs, so it is dropped once the UI is hidden or
     * memory runs low.
     *
     * @param level a ComponentCallbacks2.TRIM_MEMORY_* value
     */
    public void trimMemory(int level) {
        Glide.get(context).trimMemory(level);
        // For example RUNNING_MODERATE (5) only trims Glide, while RUNNING_LOW (10),
        // RUNNING_CRITICAL (15), UI_HIDDEN (20) and every background level above it also clear the
        // xUtils cache.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            x.image().clearMemCache();
        }
    }
}
