/*
 * Contract for a dialog-based view: building, showing and closing the dialog, loading and error
 * states, a progress overlay with default or given text, and short toasts from text or a resource
 * name.
 */
package com.dornebex.base;

import android.app.Dialog;

public interface IBaseDiglogView extends IBaseView {
    /**
     * 设置资源ID
     */
    Dialog setDiglogView();

    /**
     * 显示View
     */
    void showDiglogView();

    /**
     * 隐藏View
     */
    void hideDiglogView();


    void dismissDiglogView();

    /**
     * 没数据时显示(加载中)
     */
    void showLoadingView();

    /**
     * 操作有错误时显示
     */
    void showErrorView();

    /**
     * 加载框是否显示
     */
    void showProgressDialog();

    void showProgressDialog(String msg);

    void dismissProgressDialog();

    void showToast(String msg);

    void showToastRes(String msgRes);

}
