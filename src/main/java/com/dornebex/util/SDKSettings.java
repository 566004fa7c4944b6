/*
 * Process-wide static state that any SDK class or test reads and writes directly, with no locking
 * and no change notification. Every string starts as "" and every flag as false until something
 * assigns it, so code that runs before initialization sees empty values. The tests also set fields
 * such as isShowEmail, isShowKF and lb_title directly to switch what the screens show.
 */
package com.dornebex.util;

/**
 * SDK运行时参数。gameId、channelId、设备信息、版本和两个服务器地址由Sdk.init填写（地址来自
 * manifest的meta-data sdk_api_url / sdk_health_url），开关和客服信息由init接口的返回填写。
 */
public class SDKSettings {
    public static String gameId = "";
    public static String channelId = "";
    /**
     * Logout clears token and uid back to "", as BridgeTest checks, so an empty uid means no
     * logged-in user.
     */
    public static String token = "";
    public static String uid = "";
    public static String uname = "";
    public static String imei = "";
    public static String system = "";
    public static String model = "";
    public static String version = "";
    public static String versionName = "";
    public static String versionCode = "";
    public static String package_code = "";
    public static String SDK_VERSION = "";

    // init接口返回的开关
    public static boolean isShowLogo = false;
    public static boolean isShowEmail = false;
    public static boolean isShowUserPro = false;
    public static boolean isShowKF = false;
    public static boolean isThirdLogin = false;
    public static boolean isThirdPayment = false;
    public static boolean isPhoneRegister = false;
    public static boolean isPrivaryPolocy = false;
    public static boolean isForceUpdate = false;

    // 客服信息
    public static String kf_phone = "";
    public static String kf_qq = "";
    public static String kf_weixin = "";
    public static String kf_time = "";
    public static String kf_qqun = "";

    // 公告
    public static String lb_title = "";
    public static String lb_content = "";

    // 强制更新
    public static String url = "";
    public static String md5 = "";

    // 服务器地址：type 1 为SDK接口，type 2 为用户健康（防沉迷）接口
    public static String sdkApiUrl = "";
    public static String healthApiUrl = "";
}
