/*
 * Dialog that sets a layout by id and then at once hands itself to an OnConvertCallBack, which
 * finds child views through getView and wires them up. showDialogView does the same and then shows
 * the dialog. The callback runs after setContentView, so findViewById already resolves the
 * layout's views when it runs.
 */
package com.dornebex.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * BaseDialogView使用的对话框：设置布局后通过OnConvertCallBack让调用方初始化其中的控件
 */
public class SHDialogView extends Dialog {

    public interface OnConvertCallBack {
        void onConvert(Context context, SHDialogView shDialogView);
    }

    public SHDialogView(Context context) {
        super(context);
    }

    public SHDialogView(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 设置布局、初始化并显示
     */
    public void showDialogView(Context context, int layoutId, OnConvertCallBack callBack) {
        setDialogView(context, layoutId, callBack);
        show();
    }

    /**
     * 设置布局并初始化，不显示
     */
    public Dialog setDialogView(Context context, int layoutId, OnConvertCallBack callBack) {
        setContentView(layoutId);
        // callBack must not be null; it runs on the calling thread before this method returns.
        callBack.onConvert(context, this);
        return this;
    }

    public void dismissDialogView() {
        dismiss();
    }

    public View getView(int viewId) {
        return findViewById(viewId);
    }

    public void setInVisible(int viewId) {
        // viewId must belong to the current layout; INVISIBLE keeps the view's space in the
        // layout, unlike GONE.
        getView(viewId).setVisibility(View.INVISIBLE);
    }
}
