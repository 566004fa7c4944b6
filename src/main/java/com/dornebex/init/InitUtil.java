/*
 * These static helpers connect the server's feature bit mask to the global SDKSettings flags and
 * apply those flags to dialog views. ControlKFSwitch turns the mask into four booleans.
 * isShowLogo, isShowEmail and isShowUserPro read those booleans to hide views or open the email
 * binding screen, so the server values take effect only once ControlKFSwitch has run before them.
 */
package com.dornebex.init;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dornebex.login.LoginDialog;
import com.dornebex.usercenter.BandEmail;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;
import com.dornebex.util.ToastUtil;

/**
 * @ClassName InitUtil
 * @Description init包下的工具类
 */
public class InitUtil {
     /**
      * Each bit is compared as a one-character string taken from the binary text, so "1" means on.
      */
     private static final String switchState = "1";
    /**
     * @param loginDialog
     * @Title:        isShowLogo
     * @Description:  是否开启显示logo
     * @return:       void
     */
    public static void isShowLogo(Dialog loginDialog,Context context) {
        ImageView ivShowLogo = (ImageView)loginDialog.findViewById(ResourceUtil.getId(context,"iv_logo"));
        // The logo is hidden only when the dialog's layout has iv_logo and the flag is false.
        // INVISIBLE keeps the view's space in the layout.
        if(ivShowLogo != null) {
            if(!SDKSettings.isShowLogo) {
                ivShowLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 对接后台获取SDK内置功能的开关
     * @param bswitch
     * 注意：从二进制最低位开始，每一位代表一个开关，目前只解析前4位。
     *
     *      例如：11 = 1011，从最低位起依次是1 1 0 1，则表示：第一个开关打开，第二个开关打开，第三个开关关闭，第四个开关打开
     */
    public static void ControlKFSwitch(int bswitch){
        // Bits are read from the right end of the string. For 11 the string is "1011": i=0 takes
        // "1", i=1 takes "1", i=2 takes "0" and i=3 takes "1". Higher bits are visited but fall to
        // default. A zero bit leaves a flag unchanged, so this method can turn flags on but never
        // off. A negative value yields 32 two's-complement digits, and its low four are still
        // read.
        String bits = Integer.toBinaryString(bswitch);
        for (int i=0; i<bits.length(); i++) {
            String sub = bits.substring(bits.length()-i-1,bits.length()-i);
            switch (i) {
                case 0://第一位，是否显示绑定邮箱 1：显示，0：不显示
                    if(sub.equals(switchState))
                        SDKSettings.isShowEmail=true;
                    break;
                case 1://第二位，是否在登录页面显示用户协议 1：显示，0：不显示
                    if(sub.equals(switchState))
                        SDKSettings.isShowUserPro=true;
                    break;
                case 2://第三位，是否显示客服中心
                    if(sub.equals(switchState))
                        SDKSettings.isShowKF=true;
                    break;
                case 3://第四位，是否显示logo
                    if(sub.equals(switchState))
                        SDKSettings.isShowLogo = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @param loginDialog
     * @Title:        isShowEmail
     * @Description:  是否在登录页面显示邮箱(1:SDKSetting.isShowEmail)
     * @return:       void
     */
    public static void isShowEmail(LoginDialog loginDialog,Context context) {
        // When the flag is on, a BandEmail screen opens over the login dialog with the email
        // binding layout. Otherwise a toast says the feature is not yet open.
        if(SDKSettings.isShowEmail) {
            BandEmail bindEmail = new BandEmail();
            bindEmail.onShow(loginDialog, ResourceUtil.getLayoutId(context,"sh_user_center_band_email_dialog"));
        } else {//暂时不开放功能
            ToastUtil.show(context, "该功能暂未开放。");
        }
    }

    /**
     * @param loginDialog
     * @Title:        isShowUserPro
     * @Description:  是否在登录页面底部显示用户协议
     * @return:       void
     */
    public static void isShowUserPro(LoginDialog loginDialog,Context context) {
        // GONE removes the agreement row from the layout entirely. The row is looked up by name in
        // the login dialog's views.
        if(!SDKSettings.isShowUserPro) {
            RelativeLayout rlProtol = (RelativeLayout) loginDialog.findViewById(ResourceUtil.getId(context, "rl_register_agree"));
            rlProtol.setVisibility(View.GONE);
        }
    }
}
