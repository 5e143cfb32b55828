/*
 * Static helpers that look up resources by context and resource id: color state lists go through
 * ContextCompat, and drawables go through the shared AppCompatDrawableManager instance. The class
 * keeps no state of its own.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.content.ContextCompat;

/**
 * 资源获取类 提供资源文件获取
 *
 */
@SuppressLint("RestrictedAPI")
public final class ResourceHelper {

    /**
     * Resolves the color state list through ContextCompat, which works across platform versions,
     * and returns its result unchanged.
     */
    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    /**
     * Delegates to the AppCompatDrawableManager instance; the RestrictedAPI suppression covers this call.
     */
    public static Drawable getDrawable(Context context, int resId){
        return AppCompatDrawableManager.get().getDrawable(context, resId);

    }
}
