/*
 * Dialog that collects a real name and an ID number, checks the name locally and passes both to
 * IdCertificationlPresent for a remote verification request. init binds the widgets and sends
 * every click to onClick, which picks a branch by comparing resource ids. The presenter later
 * reports the server result through receiveUserReqCertification. On success the dialog dismisses
 * itself and notifies the optional IdCertificationBtn listener; the close and skip buttons dismiss
 * it and report a cancel. setForceView reads fields that init assigns, so it only works after init
 * has run.
 */
package com.dornebex.certification;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.ColorButton;
import com.dornebex.util.widget.SHDialogView;

public class IdCertificationView extends BaseDialogView<IIdCertificationView, IdCertificationlPresent> implements IIdCertificationView, View.OnClickListener {
    private LimitEditText et_name_input;

    private EditText et_id_input;

    private TextView tv_switch_mode;

    private ImageView iv_close;

    private ColorButton bt_uncer;

    private ColorButton bt_cer;

    public Context context;

    /**
     * Optional listener. Every call site null-checks it, so leaving it unset only skips the
     * notifications.
     */
    private IdCertificationBtn idCertificationBtn;

    public IdCertificationView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));
        this.context = context;

    }

    public void setIdCertificationBtn(IdCertificationBtn listener) {
        idCertificationBtn = listener;
    }
    /**
     * 构建Presenter
     *
     * @return
     */
    @Override
    protected IdCertificationlPresent CreatePresenter() {
        return new IdCertificationlPresent();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_id_certification_dialog");
    }

    @Override
    protected void init(SHDialogView shDialogView) {
        et_name_input = (LimitEditText) shDialogView.getView(ResourceUtil.getId(getViewContext(), "et_name_input"));
        et_id_input = (EditText) shDialogView.getView(ResourceUtil.getId(getViewContext(), "et_id_input"));

        tv_switch_mode = (TextView) shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_switch_mode"));
        // The switch-to-phone link starts hidden, but it still gets a click handler below, and its
        // onClick branch opens PhoneCertificationView.
        tv_switch_mode.setVisibility(View.INVISIBLE);
        bt_uncer = (ColorButton) shDialogView.getView(ResourceUtil.getId(getViewContext(), "bt_uncer"));
        bt_cer = (ColorButton) shDialogView.getView(ResourceUtil.getId(getViewContext(), "bt_cer"));
        iv_close = (ImageView) shDialogView.getView(ResourceUtil.getId(getViewContext(), "iv_close"));

        //下划线
        tv_switch_mode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        //抗锯齿
        tv_switch_mode.getPaint().setAntiAlias(true);

        bt_uncer.setOnClickListener(this);
        bt_cer.setOnClickListener(this);
        tv_switch_mode.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    /**
     * Makes verification mandatory. It removes the skip button and hides the close icon, widens
     * the confirm button to 330dp to fill the freed space, and calls setCancelable(false), so the
     * confirm button is the visible way out.
     */
    public void setForceView(){
        bt_uncer.setVisibility(View.GONE);
        iv_close.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bt_cer.getLayoutParams();
        layoutParams.width = dp2px(context,330);
        bt_cer.setLayoutParams(layoutParams);
        setCancelable(false);
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. For
     * example, 330dp at density 2.75 gives 907.5 + 0.5 = 908px.
     */
    public static int dp2px(Context context, float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    @Override
    public void receiveUserReqCertification(int result, String resultInfo) {
        // Only 0 counts as success. Any other code shows the server's resultInfo text as-is. On
        // success the dialog is dismissed before the listener's onSuccess runs.
        if (result == 0) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_id_certification_suc")));
            dismissDiglogView();
            if (idCertificationBtn!=null){
                idCertificationBtn.onSuccess();
            }
        } else {
            ToastUtil.show(getViewContext(), resultInfo);
        }
    }

    @Override
    public void onClick(View v) {
        // Resource ids are looked up by name on every click and compared in turn. Only the first
        // matching branch runs.
        if (v.getId() == ResourceUtil.getId(getViewContext(), "iv_close")) {
            dismissDiglogView();
            if (idCertificationBtn!=null){
                idCertificationBtn.onCancelClick();
            }
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "et_id_input")) {

        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_switch_mode")) {
            dismissDiglogView();
            SHDialogManager.getInstance().startDialogView(getViewContext(), PhoneCertificationView.class);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_uncer")) {
            dismissDiglogView();
            if (idCertificationBtn!=null){
                idCertificationBtn.onCancelClick();
            }
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_cer")) {
            // The name must be one or more characters in U+4E00 to U+9FA5 only. For example, "张三"
            // passes, while an empty field, "Zhang" or a name with spaces or digits fails. The ID
            // number is not checked here.
            if (!et_name_input.getEditableText().toString().matches("[\u4e00-\u9fa5]+")) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_input_realname_tip")));
                return;
            }
    // The presenter rejects an empty ID number and later reports the server's answer through
    // receiveUserReqCertification.
    mPresenter.reqCertificationById(getViewContext(), et_name_input.getEditableText().toString(), et_id_input.getEditableText().toString());
        }
    }

}
