/*
 * Dialog for phone verification. The user enters a phone number, taps the get-code label to have
 * PhoneCertificationPresent request an SMS code, then confirms with the received code. A
 * successful code request disables the label and starts a 60-second CountDownTimer that shows the
 * remaining seconds. Every exit path (confirm, switch to the ID dialog, skip, close) resets the
 * label and cancels the timer through stopTimerTick. Server results come back through the two
 * receive callbacks, which map result codes to toasts.
 */
package com.dornebex.certification;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornebex.base.BaseDialogView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.widget.ColorButton;
import com.dornebex.util.widget.SHDialogView;

public class PhoneCertificationView extends BaseDialogView<IPhoneCertificationView, PhoneCertificationPresent> implements IPhoneCertificationView, View.OnClickListener {

    private EditText et_code_input;

    private EditText et_phone_input;

    private TextView tv_get_code;

    private TextView tv_switch_mode;

    private ImageView iv_close;

    private ColorButton bt_uncer;

    private ColorButton bt_cer;

    /**
     * These fields must stay declared above the timer. Instance fields initialise in textual
     * order, so moving them below would build the timer with zero duration and zero interval.
     */
    private long millisInFuture = 60 * 1000;
    private long countDownInterval = 1000;

    /**
     * The timer lasts 60,000 ms and ticks every 1,000 ms. It is created once per dialog instance,
     * is restarted by each successful code request and is reset by stopTimerTick.
     */
    private CountDownTimer timer = new CountDownTimer(millisInFuture, countDownInterval) {
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (tv_get_code != null) {
                    // The label is the get-code text followed by the whole seconds left. For
                    // example, 42,300 ms remaining gives 42 and shows that text plus "42s".
                    tv_get_code.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_get_code")) + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onFinish() {
            try {
                if (tv_get_code != null) {
                    // Re-enables the label so a new code can be requested. setText(int) resolves
                    // the string resource id rather than printing the number.
                    tv_get_code.setEnabled(true);
                    tv_get_code.setText("");
                    tv_get_code.setText(ResourceUtil.getStringId(getViewContext(), "sh_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    };

    public PhoneCertificationView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "sh_dialog"));

    }

    /**
     * 构建Presenter
     *
     * @return
     */
    @Override
    protected PhoneCertificationPresent CreatePresenter() {
        return new PhoneCertificationPresent();
    }

    @Override
    protected int getLayoutResId() {
        return ResourceUtil.getLayoutId(getViewContext(), "sh_certification_dialog");
    }

    @Override
    protected void init(SHDialogView shDialogView) {

        // The logo is hidden when the SDK settings turn it off.
        if (!SDKSettings.isShowLogo) {
            shDialogView.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        et_phone_input = (EditText) shDialogView.getView(ResourceUtil.getId(getViewContext(), "et_phone_input"));
        et_code_input = (EditText) shDialogView.getView(ResourceUtil.getId(getViewContext(), "et_code_input"));
        tv_get_code = (TextView) shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_get_code"));
        tv_switch_mode = (TextView) shDialogView.getView(ResourceUtil.getId(getViewContext(), "tv_switch_mode"));
        bt_uncer = (ColorButton) shDialogView.getView(ResourceUtil.getId(getViewContext(), "bt_uncer"));
        bt_cer = (ColorButton) shDialogView.getView(ResourceUtil.getId(getViewContext(), "bt_cer"));
        iv_close = (ImageView) shDialogView.getView(ResourceUtil.getId(getViewContext(), "iv_close"));

        //下划线
        tv_switch_mode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        //抗锯齿
        tv_switch_mode.getPaint().setAntiAlias(true);

        tv_get_code.setOnClickListener(this);
        bt_uncer.setOnClickListener(this);
        bt_cer.setOnClickListener(this);
        tv_switch_mode.setOnClickListener(this);
        iv_close.setOnClickListener(this);

    }


    /**
     * 获取短信验证码
     *
     * @param result
     * @param resultInfo
     */
    @Override
    public void receiveGetCertificationCode(int result, String resultInfo) {
        // Result 0 disables the label and starts the countdown, showing "60s" before the first
        // tick. The codes -1, -7, -8 and -9 each show their own toast. Any other code shows
        // nothing and leaves the label enabled.
        if (result == 0) {
            tv_get_code.setEnabled(false);//该倒计时过程中，按钮不可点击
            tv_get_code.setText("60s");
            timer.start();
        } else if (result == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_get_phone_code_fail")));
        } else if (result == -7) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_phone_hasband")));
        } else if (result == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_account_hasband")));
        } else if (result == -9) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_pwd_error")));
        }
    }

    @Override
    public void receiveReqCertification(int result, String resultInfo) {
        // Only 0 and -1 are handled. Success stops the countdown and closes the dialog, and -1
        // shows a failure toast. Other codes leave the dialog open with no message.
        if (result == 0) {
            stopTimerTick();
            dismissDiglogView();
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "sh_id_certification_suc")));
        } else if (result == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "shsdk_band_phone_fail")));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_get_code")) {
            mPresenter.getCertificationCode(getViewContext(), et_phone_input.getEditableText().toString());
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_cer")) {
            // The countdown is reset before submitting. This re-enables the get-code label even if
            // the submit later fails.
            stopTimerTick();
            mPresenter.reqCertification(getViewContext(), et_phone_input.getEditableText().toString(),
                et_code_input.getEditableText().toString());
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_switch_mode")) {
            stopTimerTick();
            dismissDiglogView();
            SHDialogManager.getInstance().startDialogView(getViewContext(), IdCertificationView.class);
        } else if (v.getId()==ResourceUtil.getId(getViewContext(),"bt_uncer")){
            stopTimerTick();
            dismissDiglogView();
        }else if (v.getId() == ResourceUtil.getId(getViewContext(), "iv_close")){
            stopTimerTick();
            dismissDiglogView();
        }
    }

    /**
     * Calls onFinish directly so the label is restored and re-enabled at once, then cancel stops
     * any further ticks. cancel alone would leave the label disabled with a stale seconds count.
     */
    private void stopTimerTick() {
        if (timer != null) {
            timer.onFinish();
            timer.cancel();
        }
    }
}
