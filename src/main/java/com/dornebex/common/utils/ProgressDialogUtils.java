package com.dornebex.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * 进度框工具类
 */
public class ProgressDialogUtils {
    /**
     * One dialog is shared by every caller; it stays tied to the activity that built it until a
     * different activity calls show().
     */
    private static Dialog progressDialog;
    private static Activity activity;

    public static void show(final Activity _activity, String _mesage) {
        // A dialog built for another activity is dismissed before it is replaced, so the old
        // window is not left on screen.
        if (progressDialog != null && _activity != activity) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        if (progressDialog == null || _activity != activity) {
            activity = _activity;
            progressDialog = new Dialog(activity,
                    ResourceUtil.getStyleId(activity, "progress_dialog"));
            progressDialog
                    .setContentView(ResourceUtil.getLayoutId(activity, "sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView msg = (TextView) progressDialog.findViewById(ResourceUtil.getId(activity, "id_tv_loadingmsg"));
            msg.setText(_mesage);
        }
        // The message of a dialog that exists, and show(), go through runOnUiThread, so this may
        // be called from a background thread once the dialog exists. After a rebuild the message
        // is set a second time; that is harmless.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && _activity == activity) {
                    TextView msg = (TextView) progressDialog.findViewById(ResourceUtil.getId(activity, "id_tv_loadingmsg"));
                    msg.setText(_mesage);
                }
                progressDialog.show();
            }
        });

    }

    public static void dismiss() {
        if (progressDialog != null && activity != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * This only drops the reference and does not dismiss; call dismiss() first if the dialog may
     * still be showing.
     */
    public static void Destroy() {
        progressDialog = null;
    }
}
