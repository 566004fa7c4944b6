/*
 * Top-anchored, full-size dialog that tells an underage player they are limited and offers two
 * buttons, exit game and fill in real name. The constructor sets the window layout and content
 * view and then wires the buttons in initView, so setMessage, setRealDialogView and the click
 * listener can be used right after construction. Each button dismisses the dialog before it calls
 * the matching listener method, if one is set. Back key and outside touches cannot close it.
 */
package com.dornebex.underAgeHealth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class UnderAgeDialog extends Dialog {
    private Activity activity;
    private UnderAgeDialog.OnMyDialogClickListener onMyDialogClickListener;
    private TextView tv_exit_game;
    private TextView tv_fill_real_name;
    private TextView tv_msg;

    public UnderAgeDialog(Activity context) {
        // The style is looked up by name through ResourceUtil.
        super(context, ResourceUtil.getStyleId(context, "sh_notice"));
        this.activity = context;

        Window window = getWindow();
        window.setGravity(Gravity.TOP);


        final Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.TOP);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The display gives the vertical offset: 20% of its height, so a screen 1920 px tall gives
        // y = 384.
        Display d = context.getWindowManager().getDefaultDisplay();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        lp.x = WindowManager.LayoutParams.FILL_PARENT;
        lp.y = (int) (d.getHeight() * 0.20);

        // An alpha of 0.9 leaves the window slightly see-through.
        lp.alpha = 0.9f;

        window.setAttributes(lp);
        // The content must be set before initView, because findViewById searches this layout.
        setContentView(ResourceUtil.getLayoutId(context, "sh_underage_dialog"));

        initView();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        tv_exit_game = (TextView) findViewById(ResourceUtil.getId(activity, "sh_tv_exit_game"));
        tv_fill_real_name = (TextView) findViewById(ResourceUtil.getId(activity, "sh_tv_fill_real_name"));
        tv_msg = (TextView) findViewById(ResourceUtil.getId(activity, "sh_tv_content"));

        tv_exit_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onMyDialogClickListener != null) {
                    onMyDialogClickListener.onCancelClick(UnderAgeDialog.this);
                }
            }
        });
        tv_fill_real_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onMyDialogClickListener != null) {
                    onMyDialogClickListener.onConfirmClick(UnderAgeDialog.this);
                }
            }
        });
        // With both turned off, the player can only leave through one of the two buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setMessage(String message) {
        tv_msg.setText(message);
    }

    public interface OnMyDialogClickListener {
        void onConfirmClick(Dialog dialog);

        void onCancelClick(Dialog dialog);
    }

    /**
     * Returns this so the call can be chained.
     */
    public UnderAgeDialog setOnMyDialogClickListener(UnderAgeDialog.OnMyDialogClickListener onMyDialogClickListener) {
        this.onMyDialogClickListener = onMyDialogClickListener;
        return this;
    }

    /**
     * Switches to the look for an already verified user: the real-name button shows the
     * sh_have_real_name text, stops taking clicks and takes the sh_black3 color and
     * sh_notice_diagree background. The exit button gets white text and the sh_notice_agree
     * background.
     */
    public void setRealDialogView(Activity activity) {
        tv_exit_game.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId(activity, "sh_white")));
        tv_exit_game.setBackground(activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "sh_notice_agree")));
        tv_fill_real_name.setBackground(activity.getResources().getDrawable(ResourceUtil.getDrawableId(activity, "sh_notice_diagree")));
        tv_fill_real_name.setText(ResourceUtil.getStringId(activity, "sh_have_real_name"));
        tv_fill_real_name.setClickable(false);
        tv_fill_real_name.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId(activity, "sh_black3")));
    }


}
