/*
 * Robolectric tests that open the login dialog through GameClientSDK.login and drive its screens
 * by view id name. They cover registration by name or by phone, password recovery, password
 * change, phone and email binding, the saved-account list, and the customer service and
 * announcement panels. Each test first arranges data on the server object (accounts, switches,
 * announcement text). It then clicks and types through the SdkTestBase helpers and checks toasts,
 * the server's account fields, the "deepsea" preferences and the local user table. The screens
 * replace one another inside the same dialog, so the tests wait with runUntil for a view of the
 * next screen before reading it.
 */
package com.dornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.dornebex.util.DatabaseHelper;
import com.dornebex.util.ResourceUtil;
import com.dornebex.util.SDKSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSdkServer;

/** The screens reachable from the login screen, against the stand-in. */
public class AccountScreensTest extends SdkTestBase {

    /**
     * The one dialog that every screen is shown in; after each screen change, id lookups through
     * it find the new screen's views.
     */
    private Dialog login;

    /**
     * Reads a TextView's current text on whichever screen the dialog shows at the moment.
     */
    private String text(String id) {
        return ((TextView) view(login, id)).getText().toString();
    }

    /**
     * Resolves a string resource by name through ResourceUtil, so assertions compare against the
     * same text the SDK shows.
     */
    private String str(String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    /** Clicks id and waits for the toast that follows; returns its text. */
    private String clickToast(String id) {
        // Counting toasts before the click lets the wait end only on a new toast, even when its
        // text equals the previous one.
        int shown = ShadowToast.shownToastCount();
        click(login, id);
        runUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private SharedPreferences prefs() {
        // The SDK keeps its last login in this file, under the keys username and password.
        return activity.getSharedPreferences("deepsea", Context.MODE_PRIVATE);
    }

    /** Names and passwords of the user table, newest first. */
    private List<String> table() {
        List<String> rows = new ArrayList<>();
        // Opens the SDK's own database through DatabaseHelper, so the test reads the same user
        // table that the login screen writes.
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        // Newest first by the time column; this matches the saved-account list, whose row 0 is the
        // latest registration.
        Cursor c = db.rawQuery("select name,pwd from user order by time desc", null);
        while (c.moveToNext()) {
            // Each row becomes "name:pwd", for example "finder:secret1", so a whole table compares
            // with one List.of.
            rows.add(c.getString(0) + ":" + c.getString(1));
        }
        c.close();
        db.close();
        return rows;
    }

    /** Registers a new account through the register screen; back on the login screen, returns its name. */
    private String register(String pwd) {
        // The register screen supplies the account name itself; only the terms box and the
        // password are filled in.
        click(login, "reg_btn");
        ((CheckBox) view(login, "checkbox")).setChecked(true);
        type(login, "reg_pwd_edit", pwd);
        click(login, "reg_compete_btn");
        // enter_btn exists only on the login screen, so its appearance means registration finished
        // and the dialog went back there.
        runUntil(() -> view(login, "enter_btn") != null);
        // The login screen is pre-filled with the new account, which is how the test learns the
        // name the SDK chose.
        return text("user_edit");
    }

    private void loginScreen() {
        // startHost creates the game activity; login() then shows the SDK dialog, which dialog()
        // picks up as the latest one.
        startHost();
        GameClientSDK.getIntance().login();
        login = dialog();
    }

    @Test
    public void registerAccountWithTermsAndPasswordChecks() {
        loginScreen();
        click(login, "reg_btn");
        // Opening the terms and leaving them returns to the register screen, where the remaining
        // checks continue.
        click(login, "reg_agree");
        click(login, "regist_item_back");
        type(login, "reg_pwd_edit", "secret1");
        // With a valid password but the terms box unticked, the terms message is the one shown.
        assertEquals(str("shsdk_should_agree_regist_terms"), clickToast("reg_compete_btn"));
        ((CheckBox) view(login, "checkbox")).setChecked(true);
        // The five-character "12345" gets the password-rule message, while "secret1" later passes.
        type(login, "reg_pwd_edit", "12345");
        assertEquals(str("shsdk_regist_pwd_error"), clickToast("reg_compete_btn"));
        // Goes back to login so that register() starts from a fresh register screen.
        click(login, "reg_back_btn");
        String name = register("secret1");
        assertEquals(str("shsdk_regist_suc"), ShadowToast.getTextOfLatestToast());
        // The new account exists on the server with that password, the login screen shows it, and
        // the local table holds exactly one row for it.
        assertEquals("secret1", server.account(name).pwd);
        assertEquals("secret1", text("pwd_edit"));
        assertEquals(List.of(name + ":secret1"), table());
    }

    @Test
    public void phoneRegisterWithTermsAndPhoneChecks() {
        // With phone_register on, the register button leads to phone registration, as its label
        // shows.
        server.phone_register = true;
        // A number that is already taken, to reach the already-registered check.
        server.addAccount("13800000001", "secret1");
        loginScreen();
        assertEquals(str("sh_phone_register"), text("reg_btn"));
        click(login, "reg_btn");
        click(login, "reg_agree");
        click(login, "regist_item_back");
        // Ten digits fail the number check; 13800000001 then passes that check but is refused as
        // already registered.
        type(login, "reg_phone_edit", "1380000000");
        assertEquals(str("sh_input_your_number"), clickToast("get_regist_code"));
        type(login, "reg_phone_edit", "13800000001");
        assertEquals(str("sh_phone_have_registered"), clickToast("get_regist_code"));
        type(login, "reg_phone_edit", "13800000002");
        click(login, "get_regist_code");
        // The code is sent asynchronously, so the test waits until the server has stored one for
        // this number and then types it.
        runUntil(() -> server.smsCode("13800000002") != null);
        type(login, "reg_code_edit", server.smsCode("13800000002"));
        click(login, "phone_phone_next_btn");
        // compete_btn belongs to the password step that follows a valid code.
        runUntil(() -> view(login, "compete_btn") != null);
        // The code screen, shown twice (around the terms), listens for SMS no longer once it is left.
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
        // The password step shows the verified number, and the number itself becomes the account
        // name.
        assertEquals("13800000002", text("reg_phone_no"));
        type(login, "phone_reg_pwd_edit", "secret2");
        click(login, "compete_btn");
        runUntil(() -> view(login, "enter_btn") != null);
        assertEquals("secret2", server.account("13800000002").pwd);
        assertEquals("13800000002", text("user_edit"));
        assertEquals("secret2", text("pwd_edit"));
    }

    @Test
    public void findPasswordByMailOrPhone() {
        // The account gets both a mail address and a phone number, so either can be used to
        // recover it.
        StandInSdkServer.Account a = server.addAccount("finder", "secret1");
        a.mail = "finder@example.com";
        a.phone = "13900000001";
        loginScreen();
        click(login, "forget_text");
        type(login, "usercenter_account_edit", "finder");
        // An address that does not match the account is refused with the email error.
        type(login, "confirm_pwd_edit", "other@example.com");
        assertEquals(str("shsdk_find_pwd_email_error"), clickToast("usercenter_commit"));
        // The same field accepts a phone number; the server sends the current password to it, and
        // lastSent reads that back.
        type(login, "confirm_pwd_edit", "13900000001");
        assertEquals(str("shsdk_find_pwd_phone"), clickToast("usercenter_commit"));
        assertTrue(server.lastSent("13900000001").contains(server.account("finder").pwd));
        type(login, "confirm_pwd_edit", "finder@example.com");
        assertEquals(str("shsdk_find_pwd_mail"), clickToast("usercenter_commit"));
        assertTrue(server.lastSent("finder@example.com").contains(server.account("finder").pwd));
        // After a successful recovery the dialog is back on the login screen.
        assertNotNull(view(login, "enter_btn"));
    }

    @Test
    public void modifyPasswordUpdatesSavedPasswordAndTable() {
        loginScreen();
        String name = register("secret1");
        click(login, "usercenter_btn");
        // The user center opens pre-filled with the account that was just registered.
        assertEquals(name, text("usercenter_account_edit"));
        // Both the old password and the new one are bad here; the password-rule toast is the one
        // shown.
        type(login, "old_pwd_edit", "wrong11");
        type(login, "new_pwd_edit", "12345");
        type(login, "confirm_pwd_edit", "12345");
        assertEquals(str("shsdk_regist_pwd_error"), clickToast("usercenter_commit"));
        type(login, "new_pwd_edit", "secret2");
        type(login, "confirm_pwd_edit", "secret2");
        // Now that the new password is valid, the wrong old password is reported.
        assertEquals(str("shsdk_input_wrong_pwd"), clickToast("usercenter_commit"));
        type(login, "old_pwd_edit", "secret1");
        assertEquals(str("shsdk_modify_pwd_success"), clickToast("usercenter_commit"));
        // A successful change reaches the server, the saved "password" preference, the table row
        // and the login screen's password field.
        assertEquals("secret2", server.account(name).pwd);
        assertEquals("secret2", prefs().getString("password", ""));
        assertEquals(List.of(name + ":secret2"), table());
        assertEquals("secret2", text("pwd_edit"));
    }

    @Test
    public void bindPhoneWithCode() {
        server.addAccount("binder", "secret1");
        loginScreen();
        click(login, "usercenter_btn");
        // band_phone switches the user center to its phone-binding form.
        click(login, "band_phone");
        type(login, "usercenter_account_edit", "binder");
        type(login, "band_pwd_edit", "secret1");
        type(login, "band_phone_edit", "1390000000");
        // A ten-digit number fails before the password is looked at.
        assertEquals(str("sh_input_your_number"), clickToast("band_get_code"));
        type(login, "band_phone_edit", "13900000002");
        type(login, "band_pwd_edit", "wrong11");
        // With a valid number, a wrong account password is refused when the code is requested.
        assertEquals(str("shsdk_band_pwd_error"), clickToast("band_get_code"));
        type(login, "band_pwd_edit", "secret1");
        assertEquals(str("shsdk_band_code_sent"), clickToast("band_get_code"));
        // clickToast already waited for the "sent" toast, so the server's stored code can be read
        // here without a further wait.
        type(login, "band_code_edit", server.smsCode("13900000002"));
        assertEquals(str("shsdk_band_phone_success"), clickToast("usercenter_commit"));
        // Binding stores the number on the server account and returns to the login screen.
        assertEquals("13900000002", server.account("binder").phone);
        assertNotNull(view(login, "enter_btn"));
    }

    @Test
    public void bindEmailOrNotOpen() {
        server.addAccount("mailer", "secret1");
        loginScreen();
        click(login, "usercenter_btn");
        // The switch is read when the button is clicked, so setting it after the dialog opened is
        // enough.
        SDKSettings.isShowEmail = false;
        // With the switch off, the click only toasts and the user center stays on its password
        // form.
        assertEquals("该功能暂未开放。", clickToast("band_email"));
        assertNotNull(view(login, "old_pwd_edit"));
        SDKSettings.isShowEmail = true;
        click(login, "band_email");
        type(login, "usercenter_account_edit", "mailer");
        type(login, "band_pwd_edit", "secret1");
        type(login, "band_email_edit", "mailer.example.com");
        // The malformed address is refused with the need-email message, before any binding.
        assertEquals(str("shsdk_band_need_email"), clickToast("usercenter_commit"));
        type(login, "band_email_edit", "mailer@example.com");
        assertEquals(str("shsdk_band_email_success"), clickToast("usercenter_commit"));
        // A valid address is stored on the server account, and the dialog returns to the login
        // screen.
        assertEquals("mailer@example.com", server.account("mailer").mail);
        assertNotNull(view(login, "enter_btn"));
    }

    /** The saved list picks and deletes accounts; a deleted saved account is not filled in next time. */
    @Test
    public void savedAccountsListAndShowPassword() {
        loginScreen();
        // Two registrations leave two saved rows, with the second one newest.
        String first = register("secret1");
        String second = register("secret2");
        // down_btn1 toggles the password field between shown (HideReturns) and hidden (Password
        // transformation).
        click(login, "down_btn1");
        assertTrue(((TextView) view(login, "pwd_edit")).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, "down_btn1");
        assertTrue(((TextView) view(login, "pwd_edit")).getTransformationMethod() instanceof PasswordTransformationMethod);

        ListView list = (ListView) view(login, "account_listview");
        // down_btn shows the list; populateItems makes the ListView create its rows so that
        // getChildAt works, and row 0 is the newest account.
        click(login, "down_btn");
        assertEquals(View.VISIBLE, list.getVisibility());
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals(second, ((TextView) list.getChildAt(0).findViewById(ResourceUtil.getId(activity, "history_account"))).getText().toString());
        // Picking row 1 fills in the older account's name and password and hides the list again.
        shadowOf(list).performItemClick(1);
        assertEquals(first, text("user_edit"));
        assertEquals("secret1", text("pwd_edit"));
        assertEquals(View.GONE, list.getVisibility());

        click(login, "down_btn");
        // item_close on row 1 deletes the first account from the table, while the saved username
        // stays the second account.
        list.getChildAt(1).findViewById(ResourceUtil.getId(activity, "item_close")).performClick();
        assertEquals(List.of(second + ":secret2"), table());
        assertEquals(second, prefs().getString("username", ""));
        // After the deletion the rows are created again, so the remaining account is now row 0.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(ResourceUtil.getId(activity, "item_close")).performClick();
        // Deleting the last account also clears the saved username and makes list_text visible.
        assertEquals(List.of(), table());
        assertEquals("", prefs().getString("username", ""));
        assertEquals(View.VISIBLE, view(login, "list_text").getVisibility());

        // A fresh login dialog then opens with an empty name field, since no saved account
        // remains.
        GameClientSDK.getIntance().login();
        login = dialog();
        assertNotNull(view(login, "enter_btn"));
        assertEquals("", text("user_edit"));
    }

    /** Customer service (QQ opens when installed; hidden when off) and the announcement (hidden without a title). */
    @Test
    public void customerServiceAndAnnouncementFromLoginScreen() {
        // A non-empty lb_title makes the login screen show the marquee with lb_content.
        server.lb_title = "开服公告";
        server.lb_content = "新服今日开启";
        loginScreen();
        assertEquals("新服今日开启", text("mtv_lb"));
        // Tapping the marquee opens a panel with title and content; bt_back returns to the login
        // screen.
        click(login, "mtv_lb");
        assertEquals("开服公告", text("tv_lb_title"));
        assertEquals("新服今日开启", text("tv_lb_content"));
        click(login, "bt_back");
        click(login, "bt_customer_service");
        // Installing a package under this name makes the installed-app check pass, so the tap
        // below starts an activity instead of only toasting.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(activity.getPackageManager()).installPackage(qq);
        click(login, "tv_kf_QQ");
        // The chat link carries the kf_qq value returned at init.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The changed switches take effect once bt_back rebuilds the login screen; the button and
        // the marquee are then GONE.
        SDKSettings.isShowKF = false;
        SDKSettings.lb_title = "";
        click(login, "bt_back");
        assertEquals(View.GONE, view(login, "bt_customer_service").getVisibility());
        assertEquals(View.GONE, view(login, "mtv_lb").getVisibility());
    }
}
