/*
 * Shows a top-anchored, nearly full-screen agreement dialog whose body text has bold ranges and a
 * tappable range that opens UserPrivacyPolicyDialog. The constructor sizes the window, onCreate
 * inflates the layout, and initView binds the views, builds the styled text and wires the two
 * buttons. Each button dismisses the dialog first and then, if a listener was set, reports agree
 * or disagree. Back and outside touches are disabled, so the buttons are the only way out.
 */
package com.dornebex.notice;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

/**
 * @desc: 协议
 */
public class NoticeDialog extends Dialog {

    private Activity activity;
    private Button   bt_agree;
    private Button   bt_disagree;
    private TextView tv_tip;
    private TextView tv_content;
    /**
     * Read only when a button is clicked, so it may be set any time before then; while it is null
     * the buttons still dismiss the dialog.
     */
    private OnNoticeDialogClickListener listener;

    /**
     * Returns this so the setter can be chained onto the constructor before show().
     */
    public NoticeDialog setOnNoticeDialogClickListener(OnNoticeDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    public NoticeDialog(Activity activity) {
        // The theme, layout, view ids and string below are all looked up by name through
        // ResourceUtil, so each of those names must exist in the packaged resources.
        super(activity, ResourceUtil.getStyleId(activity, "sh_notice"));
        this.activity = activity;
        Window window = getWindow();
        window.setGravity(Gravity.TOP);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay();

        lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.FILL_PARENT; // 高度
        lp.x = 0; // 新位置X坐标
        // The window is pushed down from the top edge by a fifth of the display height: a
        // 1920-pixel-tall display gives y = 384.
        lp.y = (int) (d.getHeight() * 0.2); // 新位置Y坐标
        lp.alpha = 0.9f; // 透明度
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(activity, "sh_notice_dialog"));
        initView();
    }

    private void initView() {
        bt_agree = (Button) findViewById(ResourceUtil.getId(activity, "sh_bt_agree"));
        bt_disagree = (Button) findViewById(ResourceUtil.getId(activity, "sh_bt_disagree"));
        tv_tip = (TextView) findViewById(ResourceUtil.getId(activity, "sh_tv_tip"));
        tv_content = (TextView) findViewById(ResourceUtil.getId(activity, "sh_tv_content"));
        SpannableStringBuilder style;
        // All span offsets below are character indices into this one localized string.
        String str = activity.getString(ResourceUtil.getStringId(activity, "sh_privacy_privileges"));
        style = new SpannableStringBuilder();
        style.append(str);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Each tap builds a fresh policy dialog over this one, which stays open
                // underneath.
                UserPrivacyPolicyDialog userPrivacyPolicyDialog = new UserPrivacyPolicyDialog(activity);
                userPrivacyPolicyDialog.show();
            }
        };

        // Offsets are start-inclusive and end-exclusive, so characters 175 to 182 become tappable.
        // If the string's text changes, every range must move with it, and a string shorter than
        // an end offset makes setSpan throw IndexOutOfBoundsException.
        style.setSpan(clickableSpan, 175, 183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan1 = new StyleSpan(Typeface.BOLD);// 加粗
        style.setSpan(styleSpan1,26,28,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);// 加粗
        style.setSpan(styleSpan2,55,59,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        StyleSpan styleSpan3 = new StyleSpan(Typeface.BOLD);// 加粗
        style.setSpan(styleSpan3,83,85,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        StyleSpan styleSpan4 = new StyleSpan(Typeface.BOLD);// 加粗
        style.setSpan(styleSpan4,99,107,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        StyleSpan styleSpan5 = new StyleSpan(Typeface.BOLD);// 加粗
        style.setSpan(styleSpan5,118,120,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(style);


        // Because dismiss() runs first, the listener always receives a dialog that is already
        // closed.
        bt_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick(NoticeDialog.this);
                }
            }
        });

        bt_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancelClick(NoticeDialog.this);
                }
            }
        });
        // 点击不消失
        setCanceledOnTouchOutside(false);
        // 返回键 点击back 键 一直弹
        setCancelable(false);

    }

    /**
     * Both methods receive this dialog after it has been dismissed.
     */
    public interface OnNoticeDialogClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }
}
