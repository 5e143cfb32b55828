/*
 * Reads and writes values in one private SharedPreferences file, choosing the typed getter or
 * putter from the runtime class of the default or the value, and decodes a cached activity-tip
 * JSON into its Tip. Writes use apply, so they return before the data reaches disk.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.ActivityTipResp;

/**
 * @Description SharedPreferences存取；值的类型由默认值(取)或值本身(存)决定，调用方自行强转结果
 */
public class SpUtils {

    private static final String FILE_NAME = "app_config";

    private static SharedPreferences getSp() {
        // Looked up on every call; the platform hands back the same instance for the same file
        // name.
        return App.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按值的类型保存：String、Integer、Boolean、Float、Long，其他类型按toString()存为字符串；
     * null等同于remove
     *
     * @param key
     * @param value
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A Double 1.5, say, is stored as the string "1.5" and therefore reads back as a
            // String.
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * 按默认值的类型读取，例如 (Boolean) get("push_switch", true)；没有保存过时返回默认值。
     * 默认值为null时按字符串读取。
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        try {
            // A null default reads as a String and yields null when the key is absent.
            if (defaultValue == null || defaultValue instanceof String) {
                return sp.getString(key, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return sp.getLong(key, (Long) defaultValue);
            }
            // For any other default type, e.g. Double, the result is the stored string or
            // default.toString(), never the default object itself.
            return sp.getString(key, defaultValue.toString());
        } catch (ClassCastException e) {
            // 同一个key曾以别的类型保存过，返回默认值而不是让调用方的强转失败
            return defaultValue;
        }
    }

    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }

    /**
     * 读取MainActivity.loadActivityTip保存的活动文案；没有保存、解析失败或接口返回错误时为null
     *
     * @return
     */
    public static ActivityTipResp.Tip getActivityTip() {
        // A value stored under another type makes get return the "" default, which reads as
        // nothing cached.
        String json = (String) get("activity_tip", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ActivityTipResp resp = GsonUtils.fromJson(json, ActivityTipResp.class);
            // 不用isCorrect()：它会弹出提示，这里只是读缓存
            if (resp != null && resp.error == 0) {
                // Reached only for error code 0; the item itself may be null, and any other code
                // falls through to null.
                return resp.item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
