/*
 * Fills the customer-service screen of the login dialog with contact details and service hours
 * from SDKSettings, each after a fixed label. The constructor loads the layout, binds the views
 * and registers itself as click listener for the back button and the support-account line. onClick
 * either rebuilds the login screen or opens a chat with the support account.
 */
package com.dornebex.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.init.InitUtil;
import com.dornebex.login.LoginDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;
import com.dornebex.util.Utils;

public class KFServiceLayout implements View.OnClickListener {

    private LoginDialog loginDialog;
    private TextView tvQQqun, tvQQ, tvWX, tvTime;
    private Button btBack;

    private Context ct;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ResourceUtil.getId(ct, "bt_back")) {
            new LoginLayout(loginDialog, ResourceUtil.getLayoutId(ct, "sh_login_dialog"));
        } else if (viewId == ResourceUtil.getId(ct, "tv_kf_QQ")) {
            // The chat URI is launched only when that messaging app's package is installed;
            // otherwise a toast is shown instead.
            if (Utils.checkApkExist(ct, "com.tencent.mobileqq")) {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + SDKSettings.kf_qq + "&version=1";
                ct.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                ToastUtil.show(ct, ct.getString(ResourceUtil.getStringId(ct, "sh_uninstall_qq")));
            }
        }
    }

    public KFServiceLayout(LoginDialog loginDialog, int layoutId) {
        this.loginDialog = loginDialog;
        // The context must be taken from the dialog before any ResourceUtil lookup below.
        ct = loginDialog.context;

        // The layout must be set before findViewById, or the lookups below find no views.
        loginDialog.setContentView(layoutId);
        tvQQqun = (TextView) loginDialog.findViewById(ResourceUtil.getId(ct, "tv_kf_QQ_qun"));
        tvQQqun.setText("玩家Q 群：" + SDKSettings.kf_qqun);

        tvQQ = (TextView) loginDialog.findViewById(ResourceUtil.getId(ct, "tv_kf_QQ"));
        tvQQ.setText("客服Q Q：" + SDKSettings.kf_qq);
        tvQQ.setOnClickListener(this);

        tvWX = (TextView) loginDialog.findViewById(ResourceUtil.getId(ct, "tv_kf_WX"));
        tvWX.setText("客服微信：" + SDKSettings.kf_weixin);

        tvTime = (TextView) loginDialog.findViewById(ResourceUtil.getId(ct, "tv_kf_time"));
        tvTime.setText("服务时间：" + SDKSettings.kf_time);

        btBack = (Button) loginDialog.findViewById(ResourceUtil.getId(ct, "bt_back"));
        btBack.setOnClickListener(this);

        InitUtil.isShowLogo(loginDialog, ct);
    }

}
