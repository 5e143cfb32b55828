/*
 * Shares one Gson, built with default settings, for all JSON work. The extra fromJson names only
 * forward to the two real overloads: one for plain classes and one for generic types.
 */
package com.calnotro.facai.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * @Description JSON与对象互转
 */
public class GsonUtils {

    /**
     * Gson实例线程安全，全局共用一个
     */
    private static final Gson gson = new GsonBuilder().create();

    public static Gson getGson() {
        return gson;
    }

    /**
     * 解析成指定类的对象；json为null或空串时返回null，格式错误抛出JsonSyntaxException
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // The Class form cannot carry type arguments, since there is no DataResp<UserModel>.class,
        // so generic answers need the Type overload.
        return gson.fromJson(json, clazz);
    }

    /**
     * 解析成带泛型的类型，如 new TypeToken&lt;DataResp&lt;UserModel&gt;&gt;(){}.getType()
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * 同 {@link #fromJson(String, Type)}
     */
    public static <T> T fromJsonType(String json, Type type) {
        return fromJson(json, type);
    }

    /**
     * 同 {@link #fromJson(String, Type)}
     */
    public static <T> T fromJsonByType(String json, Type type) {
        return fromJson(json, type);
    }

    /**
     * 同 {@link #fromJson(String, Class)}
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static String toJson(Object obj) {
        // With default settings, null fields are left out of the output, and a null obj gives the
        // text "null".
        return gson.toJson(obj);
    }
}
