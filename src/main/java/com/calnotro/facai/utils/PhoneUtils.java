/*
 * Opens the dialer or SMS composer for a number and reads a picked contact's name and first phone
 * number from the contacts provider. Both intent helpers trim the number, toast instead of
 * launching when it is empty, and go through start, which adds NEW_TASK for non-Activity contexts
 * and turns a missing handler into a toast.
 */
package com.calnotro.facai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * @Description 拨号、短信与联系人
 */
public class PhoneUtils {

    /**
     * 打开拨号界面并填好号码(不直接呼出，无需CALL_PHONE权限)；号码为空时提示
     *
     * @param ctx
     * @param phone
     */
    public static void dialPhone(Context ctx, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast("暂无联系电话");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        start(ctx, intent, "无法打开拨号");
    }

    /**
     * 打开短信编辑界面，收件人为phone
     *
     * @param ctx
     * @param phone
     */
    public static void sendSms(Context ctx, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortToast("暂无联系电话");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone.trim()));
        start(ctx, intent, "无法打开短信");
    }

    /**
     * 读取通讯录选择结果(ContactsContract.Contacts的Uri)里的联系人
     *
     * @param ctx
     * @param contactUri
     * @return {姓名, 手机号}，号码去掉空格和横线；读不到的项为空串
     */
    public static String[] getContactInfo(Context ctx, Uri contactUri) {
        String[] result = {"", ""};
        if (contactUri == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            // First query reads the picked contact's _ID and display name; the id then keys the
            // phone lookup.
            cursor = ctx.getContentResolver().query(contactUri,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return result;
            }
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            result[0] = name == null ? "" : name;
            // Closed here because the variable is reused for the phone query; finally closes
            // whichever cursor it holds last.
            cursor.close();
            cursor = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            // Only the first matching row is used; with no sort order, which number comes first
            // for a contact with several is up to the provider.
            if (cursor != null && cursor.moveToFirst()) {
                String number = cursor.getString(0);
                if (number != null) {
                    // "12 34-56" becomes "123456"; other characters such as "+" or brackets are
                    // kept.
                    result[1] = number.replace(" ", "").replace("-", "");
                }
            }
        } catch (Exception e) {
            // 没有通讯录权限时query抛SecurityException
            e.printStackTrace();
            // Fields filled before the failure stay, so a caller may get a name with an empty
            // number.
            ToastUtils.showShortToast("无法读取联系人，请检查通讯录权限");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static void start(Context ctx, Intent intent, String failMsg) {
        if (!(ctx instanceof Activity)) {
            // Starting an activity from a non-Activity context without NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            // Reached when no installed app handles the intent.
            ToastUtils.showShortToast(failMsg);
        }
    }
}
