package com.dornebex.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows a short toast; TextUtils.isEmpty treats both null and "" as empty.
     */
    public static void show(Context context, String msg) {
        // A toast without text throws on show(), so empty text shows nothing, as in BaseDialogView.showToast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
