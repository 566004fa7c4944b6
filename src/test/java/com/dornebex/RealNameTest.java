/*
 * Logs in accounts whose ID state the test server sets, then checks the anti-addiction flow: the
 * limit dialog, the ID and phone verification dialogs, and the alarms that send heartbeats and
 * show limits later. Server fields such as guestSeconds and curfewAt are set before logging in, so
 * the login meets them. Alarms are found by their intent action and fired by hand, and the main
 * looper is then idled.
 */
package com.dornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.dornebex.base.BaseDialogView;
import com.dornebex.certification.PhoneCertificationView;
import com.dornebex.manager.SHDialogManager;
import com.dornebex.underAgeHealth.UnderAgeDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSdkServer;

/** Real-name verification and the anti-addiction limits after login and on their alarms. */
public class RealNameTest extends SdkTestBase {

    /** Starts the host and logs in an account with the given ID number (null: none) through the login screen. */
    private String logIn(String name, String idNumber) {
        startHost();
        StandInSdkServer.Account a = server.addAccount(name, "pass123");
        // The ID number is set on the server before the login tap. The method returns without
        // waiting for loginCallback, since a limited login may not reach it.
        a.idNumber = idNumber;
        GameClientSDK.getIntance().login();
        Dialog login = dialog();
        type(login, "user_edit", name);
        type(login, "pwd_edit", "pass123");
        click(login, "enter_btn");
        return a.uid;
    }

    private Dialog limitDialog() {
        runUntil(() -> dialog() instanceof UnderAgeDialog && dialog().isShowing());
        return dialog();
    }

    private String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    private void clickAndToast(Dialog d, String id, String toast) {
        // Clears earlier toasts, so an identical toast from a previous tap cannot end the wait at
        // once.
        ShadowToast.reset();
        click(d, id);
        runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The progress dialog that a presenter's request shows, with its text, while the request runs. */
    private String progressText() {
        assertTrue(dialog().isShowing());
        return text(dialog(), "id_tv_loadingmsg");
    }

    private static String minorBirth() {
        // Birth date ten years back as yyyyMMdd digits, so the ID built from it belongs to a minor
        // on whatever day the test runs.
        return LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    @Test
    public void limitedLoginIsVerifiedThroughIdDialogThenAllowed() {
        // With no guest time left, a login without an ID number goes straight to the limit dialog
        // asking for real-name verification.
        server.guestSeconds = 0;
        String uid = logIn("guest1", null);
        Dialog limit = limitDialog();
        assertTrue(text(limit, "sh_tv_content").contains("实名认证"));
        // So far the page has had only initCallback; loginCallback follows the verification below.
        assertTrue(pageCall().startsWith("javascript:initCallback"));
        runUntil(() -> server.finishAlives(uid) == 1);
        click(limit, "sh_tv_fill_real_name");
        Dialog id = dialog();
        // Opened from the limit dialog, the ID dialog hides bt_uncer, so verifying is the only way
        // on.
        assertEquals(View.GONE, view(id, "bt_uncer").getVisibility());
        type(id, "et_name_input", "张三");
        type(id, "et_id_input", StandInSdkServer.idNumber("19900101"));
        click(id, "bt_cer");
        assertEquals("正在提交实名认证…", progressText());
        runUntil(() -> pageCall().startsWith("javascript:loginCallback"));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pageCall().contains(uid));
        assertFalse(id.isShowing());
        assertEquals("张三", server.account("guest1").realName);
    }

    @Test
    public void idDialogRefusesBadNameEmptyIdAndServerRefusal() {
        server.guestSeconds = 0;
        logIn("guest2", null);
        click(limitDialog(), "sh_tv_fill_real_name");
        Dialog id = dialog();
        type(id, "et_name_input", "Zhang San");
        type(id, "et_id_input", StandInSdkServer.idNumber("19900101"));
        clickAndToast(id, "bt_cer", "姓名只能填写中文汉字");
        type(id, "et_name_input", "张三");
        type(id, "et_id_input", "");
        clickAndToast(id, "bt_cer", "请输入您的身份证号码");
        // Neither failed check sent a userExt/act_realname request.
        assertNull(server.lastRequest("userExt/act_realname"));
        type(id, "et_id_input", "110101199001010000");
        clickAndToast(id, "bt_cer", "身份证号码不正确");
        assertTrue(id.isShowing());
        assertNull(server.account("guest2").idNumber);
    }

    @Test
    public void minorAtCurfewSeesVerifiedLook() {
        // With the curfew one minute past, the minor's login meets the curfew limit, and the
        // dialog labels the account as already verified.
        server.curfewAt = System.currentTimeMillis() / 1000 - 60;
        logIn("minor1", StandInSdkServer.idNumber(minorBirth()));
        Dialog limit = limitDialog();
        assertEquals("已实名认证", text(limit, "sh_tv_fill_real_name"));
        assertTrue(text(limit, "sh_tv_content").contains("22时"));
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        ShadowAlarmManager sam = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Returns the first scheduled alarm whose saved intent has the action, or null when none
        // matches, as after the limit cancels underAgeAlive.
        for (ShadowAlarmManager.ScheduledAlarm a : sam.getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    private void fire(String action) {
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm(action));
        // Idles the main looper so work that the fired alarm posts there runs before the test
        // checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmsSendHeartbeatsAndShowDialogs() {
        server.curfewAt = System.currentTimeMillis() / 1000 + 7200;
        String uid = logIn("minor2", StandInSdkServer.idNumber(minorBirth()));
        runUntil(() -> pageCall().startsWith("javascript:loginCallback"));
        long alive = alarm("underAgeAlive").triggerAtTime;
        // The dialog alarm lies 5405000 - 600000 = 4805000 ms, about 80 minutes, after the
        // heartbeat alarm, within one second.
        assertEquals(5405000 - 600000, alarm("underAgeDialog").triggerAtTime - alive, 1000);
        assertTrue(alarm("underAgeSleepTime").triggerAtTime > alive);

        fire("underAgeAlive");
        runUntil(() -> server.heartbeats(uid) == 1);
        fire("underAgeAlive");
        runUntil(() -> server.heartbeats(uid) == 2);
        // Two heartbeats add up to 1200 seconds of play, 600 per heartbeat.
        assertEquals(1200, server.playSeconds(uid));

        fire("underAgeSleepTime");
        Dialog limit = limitDialog();
        assertTrue(text(limit, "sh_tv_content").contains("22时"));
        assertEquals("已实名认证", text(limit, "sh_tv_fill_real_name"));
        limit.dismiss();

        // The underAgeDialog alarm shows the time-used-up limit, ends the session on the server
        // and cancels the heartbeat alarm.
        fire("underAgeDialog");
        limit = limitDialog();
        assertTrue(text(limit, "sh_tv_content").contains("游戏时间已用完"));
        runUntil(() -> server.finishAlives(uid) == 1);
        assertNull(alarm("underAgeAlive"));
    }

    @Test
    public void phoneDialogGetsCodeAndVerifies() {
        startHostAndLogIn("player3", "pass123");
        server.addAccount("other", "pass123").phone = "13800000001";
        SHDialogManager.getInstance().startDialogView(activity, PhoneCertificationView.class);
        Dialog phone = dialog();
        BaseDialogView<?, ?> phoneView = SHDialogManager.getInstance().getLastDialogView();
        phoneView.showProgressDialog();
        phoneView.showProgressDialog();
        assertEquals("加载中…", progressText());
        phoneView.dismissProgressDialog();
        type(phone, "et_phone_input", "1380000");
        // A seven-digit number fails the 11-digit check, and a number bound to another account is
        // refused.
        clickAndToast(phone, "tv_get_code", "请输入正确的11位手机号码");
        type(phone, "et_phone_input", "13800000001");
        clickAndToast(phone, "tv_get_code", "该手机号已被绑定");
        type(phone, "et_phone_input", "13800000002");
        click(phone, "tv_get_code");
        assertEquals("正在获取验证码…", progressText());
        runUntil(() -> !view(phone, "tv_get_code").isEnabled());
        // Once the code is sent, the button stays disabled for a countdown that ends between 50
        // and 61 seconds; then its label resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertFalse(view(phone, "tv_get_code").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(view(phone, "tv_get_code").isEnabled());
        assertEquals("获取验证码", text(phone, "tv_get_code"));

        String code = server.smsCode("13800000002");
        // Picks a code that cannot match the one sent, so the first bind has to fail.
        type(phone, "et_code_input", code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        click(phone, "bt_cer");
        assertEquals("正在绑定手机…", progressText());
        runUntil(() -> "绑定失败，请检查验证码后重试".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, "et_code_input", code);
        // The correct code binds the phone, closes the dialog and saves the number on the account.
        clickAndToast(phone, "bt_cer", "实名认证成功");
        assertFalse(phone.isShowing());
        assertEquals("13800000002", server.account("player3").phone);
    }
}
