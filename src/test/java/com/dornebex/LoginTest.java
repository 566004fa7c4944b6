package com.dornebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.dornebex.common.utils.ProgressDialogUtils;
import com.dornebex.example.PageCalls;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    private List<String> logins() {
        // The page also gets init calls, so only login callbacks are counted.
        return PageCalls.calls.stream().filter(c -> c.startsWith("javascript:loginCallback")).collect(Collectors.toList());
    }

    private String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** login() from the page shows the login screen, logs in, and a second login() runs the quick login. */
    @Test
    public void pageLoginThenQuickLogin() throws Exception {
        startHost();
        String uid = server.addAccount("player1", "secret1").uid;
        GameClientSDK.getIntance().login();
        Dialog login = dialog();
        // With no account saved yet, the login screen opens with an empty name field.
        assertEquals("", text(login, "user_edit"));
        type(login, "user_edit", "player1");
        type(login, "pwd_edit", "secret1");
        click(login, "enter_btn");
        runUntil(() -> pageCall().startsWith("javascript:loginCallback"));
        assertTrue(pageCall(), pageCall().contains("\"uid\":\"" + uid + "\"") && pageCall().contains("\"uname\":\"player1\""));
        assertFalse(login.isShowing());

        // Once an account is saved, login() shows the quick-login dialog with its name and logs in
        // without any typing.
        GameClientSDK.getIntance().login();
        Dialog quick = dialog();
        assertEquals("player1", text(quick, "tv_account_logining_tip"));
        runUntil(() -> logins().size() == 2);
        assertTrue(logins().get(1).contains("\"uid\":\"" + uid + "\""));
        assertFalse(quick.isShowing());

        // The requests' shared progress dialog takes a new text from another thread too.
        ProgressDialogUtils.show(activity, "a");
        runUntil(() -> dialog().isShowing());
        // A FutureTask lets get() wait for the call on the other thread to return and rethrow
        // anything it threw.
        FutureTask<Void> again = new FutureTask<>(() -> ProgressDialogUtils.show(activity, "the next request, with a longer text"), null);
        new Thread(again).start();
        again.get();
        // The new text arrives through the main thread, so the test waits for it rather than
        // reading it at once.
        runUntil(() -> "the next request, with a longer text".equals(text(dialog(), "id_tv_loadingmsg")));
        assertTrue(dialog().isShowing());
    }

    /**
     * A wrong password leaves the login screen up with the server's message and gives the page nothing;
     * "switch user" stops the quick login; a quick login whose saved password fails shows the login screen.
     */
    @Test
    public void failedAndSwitchedLogins() throws Exception {
        startHostAndLogIn("player2", "secret2");
        // Taken before login() because the quick login's timer starts there.
        long start = System.currentTimeMillis();
        GameClientSDK.getIntance().login();
        Dialog quick = dialog();
        click(quick, "tv_swtich_user");
        // The quick login's timer is due 1.5 s after it was set: only a tap before that can stop it.
        boolean tappedInTime = System.currentTimeMillis() - start < 1400;
        Dialog login = dialog();
        assertFalse(quick.isShowing());
        assertTrue(login.isShowing());
        assertEquals("player2", text(login, "user_edit"));
        // Sleeping past 1.5 s lets a timer that was not stopped fall due; the runUntil then runs
        // whatever it posted.
        Thread.sleep(1700);
        runUntil(() -> true);
        int n = logins().size();
        assertEquals(tappedInTime ? 1 : 2, n);

        // A wrong password shows the server's message as a toast, keeps the screen up and sends no
        // loginCallback.
        type(login, "pwd_edit", "wrong12");
        click(login, "enter_btn");
        runUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        assertEquals(n, logins().size());

        // Changing the password on the server makes the saved one fail, so the quick login falls
        // back to the login screen.
        server.account("player2").pwd = "changed1";
        GameClientSDK.getIntance().login();
        Dialog quick2 = dialog();
        // The login screen is told apart by its enter_btn, since the quick-login dialog lacks one.
        runUntil(() -> dialog() != quick2 && dialog().isShowing() && view(dialog(), "enter_btn") != null);
        assertEquals("player2", text(dialog(), "user_edit"));
        assertEquals(n, logins().size());
    }
}
