/*
 * Drives the page's pay(json) after a login and reads the outcome from the paymentCallback page
 * call. Each pay clears PageCalls first, so pageCall() can only match the current payment's
 * callback. Between payments the tests switch server settings: an order left unpaid or marked
 * paid, a wrong sign key, failing notify posts, or a stopped server. Each test checks both the
 * JSON the page gets and what the server recorded.
 */
package com.dornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.dornebex.example.PageCalls;
import com.dornebex.util.ResourceUtil;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandInSdkServer;

/** The page's pay(json) through pay/ini and the notify post to paymentCallback. */
public class PayTest extends SdkTestBase {

    /**
     * A complete payment request; one test removes role_level from it to trigger the SDK's field
     * check.
     */
    private static final String PAY = "{\"role_id\":\"r1\",\"role_name\":\"hero\",\"role_level\":\"9\","
            + "\"server_id\":\"s1\",\"server_name\":\"one\",\"game_no\":\"g-7\",\"pay_money\":\"6.00\","
            + "\"product_name\":\"60 gems\",\"ext\":\"x\"}";

    private void logInWithRealName() {
        startHostAndLogIn("payer01", "secret123");
        StandInSdkServer.Account a = server.account("payer01");
        // Sets a name and ID on the server's account after login, so pay/ini finds a verified
        // user. Without them, pay stops at the ID dialog, as the second test shows.
        a.realName = "张三";
        a.idNumber = StandInSdkServer.idNumber("19900101");
    }

    private void pay(String json) {
        PageCalls.calls.clear();
        GameClientSDK.getIntance().pay(json);
    }

    /** Pays and runs the UI thread (letting delayed retries fall due) until paymentCallback; gives its JSON. */
    private JSONObject payResult() throws Exception {
        runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return pageCall() != null && pageCall().startsWith("javascript:paymentCallback");
        });
        String url = pageCall();
        // The page call has the form paymentCallback("...") with an escaped JSON string literal.
        // Wrapping that literal as the value of "s" lets JSONObject unescape it, and the result is
        // parsed again. For paymentCallback("{\"ret\":\"fail\"}"), s becomes {"ret":"fail"}.
        return new JSONObject(new JSONObject("{\"s\":" + url.substring(url.indexOf('(') + 1, url.length() - 1) + "}")
                .getString("s"));
    }

    /** Waits on the stand-in (without running the UI thread) for the order that pay/ini makes. */
    private String awaitOrder(String before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls only the server, never the main looper, so the order can be marked paid before
        // payResult lets the flow go on. On timeout it returns the last order anyway, which may
        // still equal before or be null.
        while ((server.lastOrder() == null || server.lastOrder().equals(before)) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return server.lastOrder();
    }

    @Test
    public void payEndsFailForUnpaidOrderAndSuccessForPaidOne() throws Exception {
        logInWithRealName();
        pay(PAY);
        Dialog progress = dialog();
        assertTrue(progress.isShowing());
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "shsdk_pay_login_ing")),
                ((TextView) view(progress, "id_tv_loadingmsg")).getText().toString());
        JSONObject r = payResult();
        assertFalse(progress.isShowing());
        assertEquals("fail", r.getString("ret"));
        assertEquals("订单未支付", r.getString("info"));
        String first = server.lastOrder();
        StandInSdkServer.Order o = server.order(first);
        assertEquals(server.account("payer01").uid, o.uid);
        assertEquals("g-7", o.gameNo);
        // The order keeps the amount as "6", while the notify post carries the page's "6.00"
        // unchanged.
        assertEquals("6", o.money);
        assertEquals(first, server.lastRequest("pay/notify").get("order_num"));
        assertEquals("6.00", server.lastRequest("pay/notify").get("order_money"));

        pay(PAY);
        server.markPaid(awaitOrder(first));
        r = payResult();
        assertEquals("success", r.getString("ret"));
    }

    @Test
    public void payIniRefusalsShowTheServersAnswer() throws Exception {
        startHostAndLogIn("payer01", "secret123");
        pay(PAY);
        runUntil(() -> view(dialog(), "et_name_input") != null);
        Dialog id = dialog();
        assertTrue(id.isShowing());
        assertEquals("根据国家规定，充值前请先完成实名认证", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastOrder());
        Map<String, String> check = server.lastRequest("user_health/refresh_limit");
        type(id, "et_name_input", "张三");
        type(id, "et_id_input", StandInSdkServer.idNumber("19900101"));
        click(id, "bt_cer");
        // Compares by reference: the wait ends once a new refresh_limit request replaces the one
        // captured before the ID was submitted.
        runUntil(() -> server.lastRequest("user_health/refresh_limit") != check);
        assertFalse(id.isShowing());
        assertEquals("张三", server.account("payer01").realName);

        server.paySignKey = "other";
        pay(PAY);
        JSONObject refused = payResult();
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
        assertEquals("fail", refused.getString("ret"));
        assertEquals("签名错误", refused.getString("info"));
        assertNull(server.lastOrder());
        // Restores the key the server expects, so the last payment fails only because role_level
        // is missing.
        server.paySignKey = "YOUR_PAY_SIGN_KEY";
        pay(PAY.replace("\"role_level\":\"9\",", ""));
        assertEquals("fail", payResult().getString("ret"));
        assertEquals("role_level  isNull", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedNotifyPostsAreRetriedUntilTheyRunOut() throws Exception {
        logInWithRealName();
        server.notifyFailures = 1;
        pay(PAY);
        server.markPaid(awaitOrder(null));
        assertEquals("success", payResult().getString("ret"));
        assertEquals(0, server.notifyFailures);
        // One failed post is retried and the retry succeeds; the request that got through has no
        // resend_times field.
        assertFalse(server.lastRequest("pay/notify").containsKey("resend_times"));

        server.notifyFailures = 7;
        pay(PAY);
        JSONObject r = payResult();
        assertEquals("fail", r.getString("ret"));
        assertEquals("http error", r.getString("info"));
        // Seven queued failures with one left over show the notify stops after six posts and
        // reports "http error".
        assertEquals(1, server.notifyFailures);
    }

    @Test
    public void failedConnectionEndsFail() throws Exception {
        logInWithRealName();
        // With the server stopped the requests cannot connect. The page still gets a fail result,
        // and the progress dialog closes.
        server.stop();
        pay(PAY);
        Dialog progress = dialog();
        assertEquals("fail", payResult().getString("ret"));
        assertFalse(progress.isShowing());
    }
}
