/*
 * A presenter works against at most one dialog at a time. After detachView, answers still reach
 * onResponseAsyncTaskRender, but no progress is shown or dismissed and getView returns null.
 */
package com.dornebex.base;

import android.content.Context;

import com.dornebex.network.AsyncHttpRequest;
import com.dornebex.util.AsyncHttp;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ShHttpResponse;
import com.dornebex.util.ToastUtil;

/**
 * Presenter base: BaseDialogView attaches itself, the subclass sends requests with
 * addRequestAsyncTask and receives each answer in onResponseAsyncTaskRender.
 */
public abstract class BasePresenter<V extends IBaseView> {
    /**
     * Null until attachView and after detachView; every use below checks it first.
     */
    private IBaseDiglogView dialogView;

    /**
     * 绑定 View（BaseDialogView传入自身，它同时实现V）
     */
    public void attachView(IBaseDiglogView dialogView) {
        this.dialogView = dialogView;
    }

    @SuppressWarnings("unchecked")
    public V getView() {
        // The cast is not checked here; a dialog that does not implement V fails only where the
        // subclass uses the result.
        return (V) dialogView;
    }

    public boolean isViewAttached() {
        return dialogView != null;
    }

    public void detachView() {
        dialogView = null;
    }

    /**
     * 游戏ID或渠道ID未配置时提示并返回false
     */
    public boolean checkConfigParams(Context context) {
        // Either ID being null or empty fails the check; the toast text comes from the
        // sh_unconfig_params_tip string.
        if (SDKSettings.gameId == null || SDKSettings.gameId.equals("")
                || SDKSettings.channelId == null || SDKSettings.channelId.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "sh_unconfig_params_tip")));
            return false;
        }
        return true;
    }

    /**
     * 以type 1发送请求，请求期间通过绑定的对话框显示loadingText；应答交给onResponseAsyncTaskRender，
     * 成功时responseText为服务器的msg，失败时errorText为错误信息
     */
    public void addRequestAsyncTask(final AsyncHttpRequest request, String loadingText) {
        if (isViewAttached()) {
            dialogView.showProgressDialog(loadingText);
        }
        AsyncHttp.doPostAsync(1, request.getAPIPath(), request.getRequestFormParams(), new ShHttpResponse(null, loadingText) {
            @Override
            public void onSuccess(int code, String msg) {
                if (isViewAttached()) {
                    dialogView.dismissProgressDialog();
                }
                onResponseAsyncTaskRender(request.getRequestID(), code, msg, null);
            }

            @Override
            public void onError(int code, String message) {
                if (isViewAttached()) {
                    dialogView.dismissProgressDialog();
                }
                onResponseAsyncTaskRender(request.getRequestID(), code, null, message);
            }
        });
    }

    /**
     * Success passes a null errorText and error a null responseText, so a subclass can tell the
     * two apart; requestID says which request answered.
     */
    protected abstract void onResponseAsyncTaskRender(String requestID, int code, String responseText, String errorText);
}
