/*
 * Watches the SMS provider and, on each change, reads the body of the newest inbox message, takes
 * its first run of 4 to 8 digits and posts that to the handler given at construction. The same
 * handler is passed to ContentObserver, so the change callbacks are dispatched on it too. Without
 * the SMS read permission the query throws SecurityException and nothing is posted.
 */
package com.dornebex.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库content://sms，变化时读取最新一条短信中的数字验证码，以what=10000、obj=验证码发给handler
 */
public class SmsObserver extends ContentObserver {
    public static final int MSG_SMS_CODE = 10000;
    /**
     * Used with find(): in "code 123456, valid 5 min" the match is 123456, because the single
     * digit 5 is too short; a 10-digit run yields only its first 8 digits.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\d{4,8}");

    private Context context;
    private Handler handler;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Cursor cursor = null;
        try {
            // Sorting by date descending and reading only the first row means any change, even one
            // from a message without a code, looks only at the newest message.
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                Matcher matcher = CODE_PATTERN.matcher(cursor.getString(0));
                if (matcher.find()) {
                    // obtainMessage ties the message to this handler, so sendToTarget delivers
                    // what=MSG_SMS_CODE with the code string as obj.
                    handler.obtainMessage(MSG_SMS_CODE, matcher.group()).sendToTarget();
                }
            }
        } catch (SecurityException e) {
            // 未授予读短信权限时不自动填写验证码
            SHLog.e("SmsObserver : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
