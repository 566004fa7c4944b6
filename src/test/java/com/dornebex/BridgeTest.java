/*
 * Robolectric tests for the remaining bridge methods of GameClientSDK and for the host activity's
 * lifecycle: role upload, share, logout, exit, customer service, permission results, the user
 * center, and the floating ball with its menu. Each test starts a host activity, often logged in,
 * calls the bridge directly and follows the effect to the server, to started intents, dialogs or
 * alarms, or to the page's latest javascript: call. The ball and its menu are found among the
 * views in the activity's window manager. Timed behaviour is driven by idling the main looper for
 * exact milliseconds.
 */
package com.dornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.Sdk;
import com.client.SdkCallback;
import com.client.sdk.GameClientSDK;
import com.dornebex.floatingView.FloatingViewController;
import com.dornebex.floatingView.MenuListView;
import com.dornebex.floatingView.SizeUtils;
import com.dornebex.floatingView.bean.ListBean;
import com.dornebex.permission.PermissionDialog;
import com.dornebex.usercenter.OpenUserCenter;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The page's other bridge calls, each from the bridge to its result with the stand-in. */
public class BridgeTest extends SdkTestBase {

    /**
     * The bridge is a process-wide singleton, so every test calls the same instance.
     */
    private final GameClientSDK page = GameClientSDK.getIntance();
    /**
     * Records callbacks in order, so a test can assert both which ones ran and that no extra one
     * did.
     */
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void forgetTheBall() throws Exception {
        // The ball's controller is one for the process; each test has a new host and starts without it.
        for (String name : new String[]{"viewInstance", "wManager"}) {
            // The static fields are nulled by reflection, so that the next startHost sets up the
            // ball for the new activity instead of reusing the last one.
            Field field = FloatingViewController.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        ListBean.setCONTROLLER(null);
    }

    @Test
    public void uploadInfoReportsTheRole() {
        startHostAndLogIn("bridge04", "secret1");
        // The role arrives as a JSON string, the way the page passes it.
        page.uploadInfo("{\"role_id\":\"r7\",\"role_name\":\"剑客\",\"role_level\":\"12\"}");
        // The report is sent asynchronously, so the test waits for the server to record it before
        // reading the fields.
        runUntil(() -> !server.roleReports().isEmpty());
        Map<String, String> role = server.roleReports().get(0);
        assertEquals("r7", role.get("role_id"));
        assertEquals("剑客", role.get("role_name"));
        assertEquals("12", role.get("role_level"));
        // The report went to the report/role path.
        assertNotNull(server.lastRequest("report/role"));
    }

    @Test
    public void shareOpensTheChooserThenCallsBackAfterSixSeconds() {
        startHostAndLogIn("bridge05", "secret1");
        // Storage permission is needed; the next test covers the case without it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.share("{\"title\":\"一起玩\",\"text\":\"快来\",\"link\":\"https://example.com/g\"}");
        // The share creates a directory named Boohee on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Boohee").isDirectory());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The title becomes both the chooser's title and the SEND intent's subject; the text is
        // the text and the link joined by one space.
        assertEquals("一起玩", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("一起玩", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("快来 https://example.com/g", send.getStringExtra(Intent.EXTRA_TEXT));
        // At 5.9 s the page's latest call is still the login callback, and 100 ms later
        // shareCallback arrives, so the callback comes 6 s after the share.
        idleFor(5900);
        assertTrue(pageCall().startsWith("javascript:loginCallback"));
        idleFor(100);
        // The result's info is itself JSON text, so each nesting level escapes its quotes once
        // more inside the javascript string literal.
        assertEquals("javascript:shareCallback(\"{\\\"ret\\\":\\\"success\\\",\\\"info\\\":"
                + "\\\"{\\\\\\\"timeline\\\\\\\":\\\\\\\"朋友圈\\\\\\\",\\\\\\\"friend\\\\\\\":\\\\\\\"微信好友\\\\\\\"}\\\"}\")",
                pageCall());
    }

    @Test
    public void shareWithoutStoragePermissionOnlyToasts() {
        // No login, and no storage permission granted.
        startHost();
        page.share("{\"title\":\"一起玩\"}");
        assertEquals("请打开设置-应用程序-打开读写权限", ShadowToast.getTextOfLatestToast());
        // Even 7 s later no chooser was started and the page's latest call is still the init
        // callback, so no shareCallback is sent.
        idleFor(7000);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(pageCall().startsWith("javascript:initCallback"));
    }

    @Test
    public void logoutEndsThePlaySessionAndReloadsThePage() {
        startHostAndLogIn("bridge01", "secret1");
        // The ball appears after login; the health alarms are set by then too.
        runUntil(() -> ball() != null);
        String uid = server.account("bridge01").uid;
        // Login scheduled both underAge alarms for this account.
        assertEquals("[underAgeAlive, underAgeDialog]", healthAlarms().toString());
        page.logout();
        // Logout reports the end of play for this uid; the wait is on the server's count reaching
        // 1.
        runUntil(() -> server.finishAlives(uid) == 1);
        // After logout the alarms are cancelled, the ball is gone, uid and token are cleared and
        // the page is reloaded exactly once.
        assertEquals("[]", healthAlarms().toString());
        assertNull(ball());
        assertEquals("", SDKSettings.uid);
        assertEquals("", SDKSettings.token);
        assertEquals(1, ((ShadowWebView) Shadow.extract(activity.web.getView())).getReloadInvocations());
    }

    @Test
    public void exitAsksFirstAndOnlyConfirmEnds() {
        startHost();
        // GameClientSDK ends the process on a confirmed exit, so the test takes its place.
        Sdk.getInstance().init(activity, new SdkCallback() {
            public void onSdkInitCallback(boolean success, String info) {
                calls.add("init");
            }

            public void onSdkLoginCallback(boolean success, String info) {
            }

            public void onSdkPaymentCallback(boolean success, String info) {
            }

            public void onSdkExitCallback(boolean success, String info) {
                calls.add("exit " + success);
            }

            public void onSdkLogoutCallback(boolean success, String info) {
            }
        }, null);
        // Waits for init, so that its callback is recorded before anything exit does.
        runUntil(() -> calls.contains("init"));
        page.exit();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(confirm).getMessage().toString());
        // The negative button only closes the dialog; no exit callback is recorded.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runUntil(() -> !confirm.isShowing());
        assertEquals("[init]", calls.toString());
        page.exit();
        // The positive button reports exit, with success true, through the callback registered by
        // init.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> calls.size() == 2);
        assertEquals("[init, exit true]", calls.toString());
    }

    @Test
    public void customerServiceShowsTheServersKfFields() {
        // The server returns these kf fields at init, and the dialog shows each one after a fixed
        // label.
        server.kf_qq = "10001";
        server.kf_qqun = "20002";
        server.kf_weixin = "wx_kf";
        server.kf_time = "10:00-20:00";
        startHostAndLogIn("bridge06", "secret1");
        page.showCustomerService();
        Dialog kf = dialog();
        assertTrue(kf.isShowing());
        assertEquals("玩家Q 群：20002", text(kf, "tv_kf_QQ_qun"));
        assertEquals("客服Q Q：10001", text(kf, "tv_kf_QQ"));
        assertEquals("客服微信：wx_kf", text(kf, "tv_kf_WX"));
        assertEquals("服务时间：10:00-20:00", text(kf, "tv_kf_time"));
        // Without the chat package installed, tapping tv_kf_QQ only toasts.
        click(kf, "tv_kf_QQ");
        assertEquals("未安装QQ，请先安装QQ或使用其他方式联系客服", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(activity.getPackageManager()).installPackage(qq);
        click(kf, "tv_kf_QQ");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001&version=1",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // bt_back from customer service returns to the login screen.
        click(kf, "bt_back");
        assertNotNull(view(kf, "enter_btn"));
    }

    @Test
    public void deniedPermissionsShowTheirLabelsAndLeadToSettings() {
        startHost();
        // Result 0 is PERMISSION_GRANTED, so an all-granted result shows no permission dialog.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_SMS}, new int[]{0});
        assertFalse(dialog() instanceof PermissionDialog);
        // -1 is PERMISSION_DENIED; only denied permissions are listed, and the two storage
        // permissions share one storage line.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1, 0, -1});
        PermissionDialog denied = (PermissionDialog) dialog();
        assertEquals("游戏缺少以下权限，将无法正常运行：\n存储\n请点击“去设置”，在“权限”中开启。", text(denied, "sh_tv_msg"));
        // The settings button opens this app's details page in the system settings.
        click(denied, "sh_tv_goon_setting");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // A later denial updates the same dialog, replacing its list with the SMS label.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_SMS}, new int[]{-1});
        assertEquals("游戏缺少以下权限，将无法正常运行：\n短信\n请点击“去设置”，在“权限”中开启。", text(denied, "sh_tv_msg"));
        // The exit button finishes the activity.
        click(denied, "sh_tv_exit_game");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userCenterShowsItsInformationOrHandsOverToTheThirdLogin() {
        startHost();
        com.third.base.SdkCallback callback = new com.third.base.SdkCallback() {
            public void onInitCallback(boolean success, String info) {
            }

            public void onPayInitCallback(boolean success, String info) {
            }

            public void onUserCenterCallback(boolean success, String info) {
                calls.add(success + " " + info);
            }

            public void onPayFinishCallback(boolean success, String info) {
            }
        };
        // Without third-party login, the user center only shows an information dialog and calls no
        // callback.
        OpenUserCenter.showUserCenter(activity, callback);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("用户中心", shadowOf(info).getTitle().toString());
        assertEquals("请在登录界面点击“用户中心”修改密码、找回密码或绑定手机", shadowOf(info).getMessage().toString());
        assertTrue(calls.isEmpty());
        // third_login makes init set SDKSettings.isThirdLogin; here the page itself is passed as
        // the SDK callback.
        server.third_login = true;
        Sdk.getInstance().init(activity, page, null);
        runUntil(() -> SDKSettings.isThirdLogin);
        // Now the callback gets true with openThirdUserCenter, and no new dialog is shown: the
        // latest one is still the first.
        OpenUserCenter.showUserCenter(activity, callback);
        assertEquals("[true openThirdUserCenter]", calls.toString());
        assertEquals(info, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void floatingMenuFromNavListsToAnItemsAddress() {
        // The server's nav item adds a menu row with this title and address.
        server.navItems.add(new String[]{"客服中心", "https://example.com/kf"});
        startHostAndLogIn("bridge02", "secret1");
        runUntil(() -> ball() != null);
        ImageView ball = ball();
        // The ball's x is compared with the screen width that SizeUtils reports.
        int width = new SizeUtils(activity).sysWidth;
        // It comes at the right edge: after 3 s the half image, and a tap opens the menu on its left.
        assertEquals(width, x(ball));
        idleFor(3000);
        assertEquals(drawable("sh_user_float_half_left_view"), shadowOf(ball.getDrawable()).getCreatedFromResId());
        // A tap is DOWN and UP at the same point; idleFor(0) then runs the tasks that are already
        // due.
        touch(ball, MotionEvent.ACTION_DOWN, width - 24, 300);
        touch(ball, MotionEvent.ACTION_UP, width - 24, 300);
        idleFor(0);
        // Opening the menu brings back the full image; the menu has three rows.
        assertEquals(drawable("sh_user_float_view"), shadowOf(ball.getDrawable()).getCreatedFromResId());
        MenuListView menu = menu();
        assertEquals(3, menu.getChildCount());
        // Opened from the right edge, the row at index 2 is the gift center; opened from the left
        // below, that index holds the server's item.
        assertEquals("礼包中心", ((TextView) menu.getChildAt(2)).getText().toString());
        // The menu's window lies to the left of the ball.
        assertTrue(x(menu) < x(ball));
        // Dragged into the left half, it docks at the left edge (half of it off screen), and the menu opens on its right.
        touch(ball, MotionEvent.ACTION_DOWN, width - 24, 300);
        // Any drag closes the open menu.
        touch(ball, MotionEvent.ACTION_MOVE, width / 2 - 10, 400);
        assertNull(menu());
        touch(ball, MotionEvent.ACTION_UP, width / 2 - 10, 400);
        assertEquals(-24, x(ball));
        // The timer restarts on release: the full image is still shown at 2.9 s, and the half
        // image replaces it at 3 s.
        idleFor(2900);
        assertEquals(drawable("sh_user_float_view"), shadowOf(ball.getDrawable()).getCreatedFromResId());
        idleFor(100);
        assertEquals(drawable("sh_user_float_half_right_view"), shadowOf(ball.getDrawable()).getCreatedFromResId());
        // performClick opens the menu just as a tap does.
        ball.performClick();
        menu = menu();
        // On the left side, the menu's window starts right at the ball's width.
        assertEquals(ball.getWidth(), x(menu));
        assertEquals("客服中心", ((TextView) menu.getChildAt(2)).getText().toString());
        // Clicking the item closes the menu and opens its address with ACTION_VIEW.
        menu.getChildAt(2).performClick();
        assertNull(menu());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/kf", open.getDataString());
    }

    @Test
    public void pauseAndDestroyTakeTheBallOffAndResumePutsItBack() {
        startHostAndLogIn("bridge03", "secret1");
        runUntil(() -> ball() != null);
        ball().performClick();
        assertNotNull(menu());
        // Pausing removes both the ball and its open menu from the window manager.
        host.pause();
        assertNull(ball());
        assertNull(menu());
        // Resuming adds the ball back but not the menu.
        host.resume();
        assertNotNull(ball());
        assertNull(menu());
        // onDesotry removes the ball as well.
        page.onDesotry(activity);
        assertNull(ball());
        // A new Activity of the game gets the ball on its own window.
        startHost();
        assertEquals(activity, ball().getContext());
    }

    /**
     * Only alarms whose PendingIntent action starts with underAge count as health alarms; sorting
     * makes the result independent of scheduling order.
     */
    private List<String> healthAlarms() {
        List<String> actions = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            String action = shadowOf(alarm.operation).getSavedIntent().getAction();
            // String.valueOf covers alarms whose intent has no action.
            if (String.valueOf(action).startsWith("underAge")) {
                actions.add(action);
            }
        }
        Collections.sort(actions);
        return actions;
    }

    /**
     * The top-level views held by the activity's window manager, which is where the ball and the
     * menu are added.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    /**
     * The first ImageView window is taken as the ball.
     */
    private ImageView ball() {
        for (View window : windows()) {
            if (window instanceof ImageView) {
                return (ImageView) window;
            }
        }
        return null;
    }

    /**
     * The menu's window is a LinearLayout whose first child is the MenuListView.
     */
    private MenuListView menu() {
        for (View window : windows()) {
            if (window instanceof LinearLayout && ((LinearLayout) window).getChildAt(0) instanceof MenuListView) {
                return (MenuListView) ((LinearLayout) window).getChildAt(0);
            }
        }
        return null;
    }

    private int x(View view) {
        // The menu's position belongs to its parent window, the LinearLayout, so x is read from
        // that window's layout params.
        View window = view instanceof MenuListView ? (View) view.getParent() : view;
        return ((WindowManager.LayoutParams) window.getLayoutParams()).x;
    }

    private int drawable(String name) {
        return ResourceUtil.getDrawableId(activity, name);
    }

    private void touch(View view, int action, float rawX, float rawY) {
        // rawX/rawY on the screen, x/y in the ball
        MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
        // obtain puts rawX/rawY in both the raw and the local coordinates; setLocation then moves
        // only the local point to 24,24, so getRawX and getRawY stay on the screen point.
        event.setLocation(24, 24);
        view.dispatchTouchEvent(event);
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due, so
     * timed steps can be checked to the millisecond.
     */
    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }
}
