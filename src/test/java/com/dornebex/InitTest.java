/*
 * Drives SDK init through the example host activity and checks what the page receives through
 * PageCalls, which dialogs show and what the test server records. Each test sets server flags
 * before the host starts, because init begins while the activity is set up. Later calls to
 * GameClientSDK.getIntance().init re-run init on the same activity, to check what carries over
 * between runs: the privacy agreement and push flag in the "deepsea" preferences, and crash logs
 * already sent.
 */
package com.dornebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.dornebex.example.ExampleHostActivity;
import com.dornebex.example.PageCalls;
import com.dornebex.forcedUpdate.UpdateWarnDialog;
import com.dornebex.init.GameSplashDialog;
import com.dornebex.notice.NoticeDialog;
import com.dornebex.notice.UserPrivacyPolicyDialog;
import com.dornebex.permission.PermissionDialog;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import third.sdk.ThirdSDK;

/** Init from the host to the page's initCallback, and the branches that init rests on. */
public class InitTest extends SdkTestBase {

    /**
     * The exact page call expected from the host-started init; the third-party path ends with
     * "thirdStartInit" instead.
     */
    private static final String INIT_OK = "javascript:initCallback(\"requestInit\")";

    /** Starts the host without waiting for initCallback. */
    private void open() {
        // Because setup() creates and resumes the activity, init has already started when this
        // returns. Tests that expect init to stop at a dialog or a toast use this helper and then
        // wait for that outcome themselves.
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        activity = host.get();
    }

    private SharedPreferences prefs() {
        // The same preferences file in which the SDK stores isAgreePrivacyPolicy and isPush.
        // Clearing it makes the next init show the privacy notice again, as on a first run.
        return activity.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private String string(String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    private long shown(Class<?> type) {
        // Counts every dialog of the type shown so far in the test, dismissed ones included. A
        // count that stays at 1 after a second init therefore shows the dialog was not shown
        // again.
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    @Test
    public void initFromHostReachesPageAndHostCallback() {
        startHost();
        assertEquals(Arrays.asList(INIT_OK), PageCalls.calls);
        assertEquals(1, shown(GameSplashDialog.class));
        // The activate request's param is Base64 text of comma-separated fields: game id 1001,
        // then 1, SDKSettings.imei, "android" and the SDK version, followed by fields this test
        // does not check.
        String param = new String(Base64.getDecoder().decode(server.lastRequest("index/activate").get("param")));
        assertTrue(param.startsWith("1001,1," + SDKSettings.imei + ",android," + SDKSettings.version + ","));
        assertEquals("http://127.0.0.1:18921/", SDKSettings.healthApiUrl);
        assertTrue(ThirdSDK.getInstance().getSdkCallback() != null);

        String[] got = new String[1];
        // With third_pay set, the second init goes through the third-party SDK, which answers the
        // host with "thirdStartInit" and passes the same tag on to the page.
        server.third_pay = true;
        GameClientSDK.getIntance().init(activity, (success, info) -> got[0] = success + " " + info);
        runUntil(() -> got[0] != null);
        assertEquals("true thirdStartInit", got[0]);
        assertEquals("javascript:initCallback(\"thirdStartInit\")", pageCall());
    }

    @Test
    public void privacyNoticeAsksUntilAgreedAndDisagreeLeaves() {
        server.privacy_policy = true;
        open();
        // With privacy_policy on, init stops at the notice and the page gets no call until the
        // player agrees.
        runUntil(() -> dialog() instanceof NoticeDialog);
        Dialog notice = dialog();
        assertTrue(PageCalls.calls.isEmpty());
        Spanned content = (Spanned) ((TextView) view(notice, "sh_tv_content")).getText();
        ClickableSpan link = content.getSpans(0, content.length(), ClickableSpan.class)[0];
        assertEquals("《隐私保护政策》", content.subSequence(content.getSpanStart(link), content.getSpanEnd(link)).toString());
        // The link opens the policy dialog over the notice. Closing it returns to the notice,
        // which still needs the agree tap before init goes on.
        link.onClick(null);
        assertTrue(dialog() instanceof UserPrivacyPolicyDialog);
        click(dialog(), "sh_bt_close_policy");
        click(notice, "sh_bt_agree");
        assertEquals(Arrays.asList(INIT_OK), PageCalls.calls);
        assertEquals("true", prefs().getString("isAgreePrivacyPolicy", ""));

        GameClientSDK.getIntance().init(activity, null);
        runUntil(() -> PageCalls.calls.size() == 2);
        assertEquals(1, shown(NoticeDialog.class));

        // With the stored agreement gone, the third init shows the notice again. Disagreeing
        // finishes the activity and adds no page call.
        prefs().edit().clear().commit();
        GameClientSDK.getIntance().init(activity, null);
        runUntil(() -> shown(NoticeDialog.class) == 2);
        click(dialog(), "sh_bt_disagree");
        assertTrue(activity.isFinishing());
        assertEquals(2, PageCalls.calls.size());
    }

    @Test
    public void refusedInitToastsAndCallsPageNothing() {
        server.activateCode = -1;
        open();
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string("shsdk_init_fail"), ShadowToast.getTextOfLatestToast());
        assertTrue(PageCalls.calls.isEmpty());
    }

    @Test
    public void forcedUpdateOpensServersAddressOrLeaves() {
        server.forceupdateUrl = "https://example.com/game.apk";
        server.forceupdateMd5 = "0123abcd";
        open();
        runUntil(() -> dialog() instanceof UpdateWarnDialog);
        Dialog update = dialog();
        assertEquals(string("shsdk_force_update_tip"), text(update, "sh_tv_tip"));
        assertEquals(string("shsdk_force_update"), text(update, "sh_find_pwd_confirm_btn"));
        // Confirm opens the server's URL in a viewer activity but leaves the dialog up. Only
        // cancel closes it, and cancel also finishes the host.
        click(update, "sh_find_pwd_confirm_btn");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/game.apk", open.getDataString());
        assertTrue(update.isShowing());
        click(update, "sh_find_pwd_cancel_btn");
        assertFalse(update.isShowing());
        assertTrue(activity.isFinishing());
        assertTrue(PageCalls.calls.isEmpty());
    }

    @Test
    public void switchBitsShowOnScreens() {
        // All four flags start false, so anything shown as on below must come from bswitch.
        SDKSettings.isShowEmail = SDKSettings.isShowUserPro = SDKSettings.isShowKF = SDKSettings.isShowLogo = false;
        server.bswitch = 5; // lowest bit first: mail binding on, user terms off, customer service on, logo off
        server.sendForceupdate = false; // a reply without forceupdate still sets them
        startHost();
        assertTrue(SDKSettings.isShowEmail);
        GameClientSDK.getIntance().login();
        Dialog login = dialog();
        assertEquals(View.VISIBLE, view(login, "bt_customer_service").getVisibility());
        // With the logo bit off, iv_logo is INVISIBLE and keeps its space. With the user-terms bit
        // off, the register screen's agreement row is GONE.
        assertEquals(View.INVISIBLE, view(login, "iv_logo").getVisibility());
        click(login, "reg_btn");
        assertEquals(View.GONE, view(login, "rl_register_agree").getVisibility());
    }

    @Test
    public void crashLogIsUploadedOnceAndDeleted() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "921crashLog");
        dir.mkdirs();
        File log = new File(dir, "crash_3_1700000000.log");
        Files.write(log.toPath(), "java.lang.NullPointerException\n\tat Game.run".getBytes());
        startHost();
        runUntil(() -> server.crashReports().size() == 1 && !log.exists());
        Map<String, String> report = server.crashReports().get(0);
        assertEquals("3", report.get("error_num"));
        // The newline is dropped from the sent data, so the tab that followed it joins the first
        // line directly.
        assertEquals("java.lang.NullPointerException\tat Game.run", report.get("data"));
        assertEquals("1001", report.get("game_id"));

        GameClientSDK.getIntance().init(activity, null);
        runUntil(() -> PageCalls.calls.size() == 2);
        // Exactly one SHLog line ends with report/crash across both inits. Deleting the log after
        // upload is what leaves the second init nothing to send.
        assertEquals(1, ShadowLog.getLogsForTag("SHLog").stream().filter(l -> l.msg.endsWith("report/crash")).count());
    }

    @Test
    public void pushReminderAlarmReachesNotification() {
        startHost();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(am);
        // The first init schedules an alarm whose PendingIntent carries the reminder text in the
        // pushMsg extra.
        PendingIntent reminder = alarms.getNextScheduledAlarm().operation;
        String msg = shadowOf(reminder).getSavedIntent().getStringExtra("pushMsg");
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Broadcasting the saved intent acts as the alarm going off; the receiver then posts a
        // notification whose text is that extra.
        activity.sendBroadcast(shadowOf(reminder).getSavedIntent());
        runUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(msg, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        am.cancel(reminder);
        // With isPush stored as "true", the next init schedules no reminder. The old alarm is
        // cancelled first, so any alarm found afterwards would be a new one.
        prefs().edit().putString("isPush", "true").commit();
        GameClientSDK.getIntance().init(activity, null);
        runUntil(() -> PageCalls.calls.size() == 2);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void deniedPermissionComesBackAsDialog() {
        // Registers READ_SMS with the shadow package manager as a dangerous permission, so the
        // init's run-time request includes it.
        PermissionInfo sms = new PermissionInfo();
        sms.name = Manifest.permission.READ_SMS;
        sms.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(sms);
        startHost();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS}, request.requestedPermissions);
        // Denying the only requested permission brings up the PermissionDialog, whose message is
        // the help text formatted with the denied group's name and a newline.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog denied = dialog();
        assertTrue(denied instanceof PermissionDialog);
        assertEquals(String.format(string("sh_string_help_text"), "短信\n"), text(denied, "sh_tv_msg"));
        click(denied, "sh_tv_exit_game");
        assertTrue(activity.isFinishing());
    }
}
