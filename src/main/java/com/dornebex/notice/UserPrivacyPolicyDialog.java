/*
 * Shows a top-anchored, full-width privacy policy dialog, placed the same way as NoticeDialog. Its
 * content view scrolls, and its close button is the only way out. The constructor sets the
 * window's placement, onCreate inflates the layout by resource name, and initView wires up the
 * scrolling and the close action.
 */
package com.dornebex.notice;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.util.ResourceUtil;

public class UserPrivacyPolicyDialog extends Dialog {
    private Activity activity;
    private TextView tv_tip;
    private TextView tv_content;
    private Button sh_bt_close_policy;
    public UserPrivacyPolicyDialog(Activity activity) {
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
        lp.x = WindowManager.LayoutParams.FILL_PARENT; // 新位置X坐标
        // As in NoticeDialog, the top of the window sits a fifth of the display height below the
        // top of the screen.
        lp.y = (int) (d.getHeight() * 0.2); // 新位置Y坐标
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(activity, "sh_user_privacy_policy_dialog"));
        initView();
    }

    private void initView() {
        sh_bt_close_policy = (Button) findViewById(ResourceUtil.getId(activity, "sh_bt_close_policy"));
        tv_content = (TextView) findViewById(ResourceUtil.getId(activity, "sh_tv_privacy_content"));
        // Lets long policy text scroll inside the TextView itself, with no surrounding ScrollView.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        sh_bt_close_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() still works under setCancelable(false), because that flag only blocks
                // cancelling by the back key and by outside touches. Any OnCancelListener runs,
                // then the dialog is dismissed.
                cancel();
            }
        });
        // 点击不消失
        setCanceledOnTouchOutside(false);
        // 返回键 点击back 键 一直弹
        setCancelable(false);
    }
}
