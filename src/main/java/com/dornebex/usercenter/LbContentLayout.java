/*
 * Shows the announcement title and body from SDKSettings in the login dialog, with a back button
 * that rebuilds the login screen. The login screen opens it when its scrolling announcement is
 * tapped.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.login.LoginDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

public class LbContentLayout implements View.OnClickListener {

    private LoginDialog loginDialog;
    private TextView tv_lb_title, tv_lb_content;
    private Button btBack;
    private Context ct;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceUtil.getId(ct, "bt_back")) {
            new LoginLayout(loginDialog, ResourceUtil.getLayoutId(ct, "sh_login_dialog"));
        }
    }

    public LbContentLayout(LoginDialog loginDialog, int layoutId) {
        this.loginDialog = loginDialog;
        ct = loginDialog.context;
        // The layout must be set first so the findViewById calls below resolve against it.
        loginDialog.setContentView(layoutId);

        tv_lb_title = (TextView) loginDialog.findViewById(ResourceUtil.getId(ct, "tv_lb_title"));
        tv_lb_title.setText(SDKSettings.lb_title);
        tv_lb_content = (TextView) loginDialog.findViewById(ResourceUtil.getId(ct, "tv_lb_content"));
        tv_lb_content.setText(SDKSettings.lb_content);

        btBack = (Button) loginDialog.findViewById(ResourceUtil.getId(ct, "bt_back"));
        btBack.setOnClickListener(this);
    }


}
