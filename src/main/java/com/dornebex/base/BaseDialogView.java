/*
 * Base for presenter-backed dialog screens. Constructing a subclass registers it with
 * SHDialogManager, builds its SHDialogView, creates and attaches the presenter from
 * CreatePresenter, and shows the dialog at once, with the layout from getLayoutResId filled in by
 * init. Hiding or dismissing pops the view from the manager before closing the dialog. It also
 * supplies toasts and a progress overlay that is rebuilt on every show request.
 */
package com.dornebex.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SHLog;
import com.dornebex.util.widget.SHDialogView;

public abstract class BaseDialogView<V extends IBaseView, T extends BasePresenter<V>> implements IBaseDiglogView {
    /**
     * Context given to the constructor; it is cast to Activity whenever a progress dialog is
     * shown.
     */
    private Context mContext;
    protected T mPresenter;
    private SHDialogView shDialogView;
    /**
     * Current progress overlay; it is kept after dismissal and replaced on the next show request.
     */
    private Dialog progressDialog;

    public BaseDialogView(Context context) {
        mContext = context;
        // These steps run inside the base constructor, so CreatePresenter, getLayoutResId and init
        // execute before the subclass's own field initializers and constructor body, and must not
        // depend on subclass fields.
        createDialogView(context);
    }

    public BaseDialogView(Context context, int theme) {
        mContext = context;
        createDialogView(context, theme);
    }

    private void createDialogView(Context context) {
        SHDialogManager.getInstance().pushOneDialogView(this);
        SHLog.i("LocalClassName:" + this.getClass().getName());
        shDialogView = new SHDialogView(context);
        mPresenter = CreatePresenter();
        // A subclass may return null from CreatePresenter, in which case no presenter is attached.
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        showDiglogView();
    }

    /**
     * Same sequence as the one-argument version, with the theme passed to SHDialogView.
     */
    private void createDialogView(Context context, int theme) {
        SHDialogManager.getInstance().pushOneDialogView(this);
        SHLog.i("LocalClassName:" + this.getClass().getName());
        shDialogView = new SHDialogView(context, theme);
        mPresenter = CreatePresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        showDiglogView();
    }

    public void setCancelable(boolean isCanceled) {
        if (shDialogView != null) {
            shDialogView.setCancelable(isCanceled);
        }
    }

    public void setCanceledOnTouchOutside(boolean isCanceled) {
        if (shDialogView != null) {
            shDialogView.setCanceledOnTouchOutside(isCanceled);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        if (shDialogView != null) {
            shDialogView.setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public Dialog setDiglogView() {
        // init runs through the convert callback so the subclass can bind the views of the layout;
        // the resulting Dialog is returned.
        return shDialogView.setDialogView(mContext, getLayoutResId(), new SHDialogView.OnConvertCallBack() {
            @Override
            public void onConvert(Context context, SHDialogView shDialogView) {
                init(shDialogView);
            }
        });
    }

    @Override
    public void showDiglogView() {
        shDialogView.showDialogView(mContext, getLayoutResId(), new SHDialogView.OnConvertCallBack() {
            @Override
            public void onConvert(Context context, SHDialogView shDialogView) {
                init(shDialogView);
            }
        });
    }

    @Override
    public void hideDiglogView() {
        // Both hide and dismiss pop the view from the manager first and then close the dialog, so
        // the two behave the same here.
        SHDialogManager.getInstance().popOneDialogView(this);
        shDialogView.dismissDialogView();
    }

    @Override
    public void dismissDiglogView() {
        SHDialogManager.getInstance().popOneDialogView(this);
        shDialogView.dismissDialogView();
    }

    @Override
    public void showProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Each request gets a fresh dialog, shown again.
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(mContext, ResourceUtil.getStyleId(mContext, "sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(mContext, "sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView msgTextView = (TextView) progressDialog.findViewById(ResourceUtil.getId(mContext, "id_tv_loadingmsg"));
            msgTextView.setText(ResourceUtil.getStringId(mContext, "shsdk_loading"));
            // mContext must be an Activity or this cast throws; when the activity is finishing,
            // the dialog is built but not shown.
            if (!((Activity) mContext).isFinishing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void showProgressDialog(String msg) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Each request gets a fresh dialog showing its own msg.
            progressDialog = null;
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(mContext, ResourceUtil.getStyleId(mContext, "sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(mContext, "sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView msgTextView = (TextView) progressDialog.findViewById(ResourceUtil.getId(mContext, "id_tv_loadingmsg"));
            // The caller's text replaces the default loading string.
            msgTextView.setText(msg);
            if (!((Activity) mContext).isFinishing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void dismissProgressDialog() {
        // The dialog is hidden but kept; a later show request discards it.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showToast(String msg) {
        // Null or empty messages show no toast.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToastRes(String msgRes) {
        if (!TextUtils.isEmpty(msgRes)) {
            // msgRes is a string resource name, not an id; it is resolved through ResourceUtil and
            // then loaded.
            Toast.makeText(mContext, mContext.getString(ResourceUtil.getStringId(mContext, msgRes)), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the wrapped SHDialogView itself, which is a Dialog.
     */
    public Dialog getDialogView(){
        return shDialogView;
    }

    /**
     * Both of these hooks do nothing in this base class.
     */
    @Override
    public void showLoadingView() {

    }

    @Override
    public void showErrorView() {

    }

    @Override
    public Context getViewContext() {
        return mContext;
    }


    /**
     * 创建Presenter
     */
    protected abstract T CreatePresenter();

    /**
     * 获取资源文件
     */
    protected abstract int getLayoutResId();


    /**
     * 初始化资源
     */
    protected abstract void init(SHDialogView shDialogView);
}
