package com.dornebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.dornebex.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInSdkServer;

/**
 * The start: runs the example host under Robolectric against the stand-in SDK server on the port
 * that the manifest names, drives the bridge as the game's page would (init, then login with an
 * account registered through the SDK's own register screen, then a second, quick login), and
 * prints each javascript: call that the SDK makes to the page.
 * Run: mvn -B -q test -Dtest=ExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public class ExampleStart {

    /**
     * Set once setup() has returned, because id() needs it to look up resource ids.
     */
    private ExampleHostActivity activity;
    /**
     * Index of the next PageCalls entry to print. Every wait shares it, so each URL is printed
     * once.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // The port must match the one in the manifest's sdk_api_url, which Sdk.init reads.
        StandInSdkServer server = StandInSdkServer.start(18921);
        try {
            // setup() runs create, start and resume, so by now onCreate has called init.
            activity = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            // Login is only started once the page has seen init answer.
            waitForPageCall("initCallback");

            GameClientSDK page = GameClientSDK.getIntance();
            page.login();
            // Preferences are fresh and no username is stored yet, so login shows the LoginDialog
            // itself.
            Dialog login = ShadowDialog.getLatestDialog();
            click(login, "reg_btn");
            ((TextView) login.findViewById(id("reg_pwd_edit"))).setText("secret123");
            ((CheckBox) login.findViewById(id("checkbox"))).setChecked(true);
            click(login, "reg_compete_btn");
            // The register answer arrives through the main looper. Only after it does the dialog
            // show the enter button.
            waitUntil(() -> login.findViewById(id("enter_btn")) != null);
            System.out.println("registered: " + ((TextView) login.findViewById(id("user_edit"))).getText());
            click(login, "enter_btn");
            waitForPageCall("loginCallback");

            // Registration has now stored a username, so Sdk.login takes the quick path, which
            // opens its own dialog.
            page.login();
            System.out.println("quick login: " + ((TextView) ShadowDialog.getLatestDialog()
                    .findViewById(id("tv_account_logining_tip"))).getText());
            waitForPageCall("loginCallback");
        } finally {
            server.stop();
        }
    }

    private int id(String name) {
        return ResourceUtil.getId(activity, name);
    }

    private void click(Dialog dialog, String name) {
        dialog.findViewById(id(name)).performClick();
    }

    /** Runs the UI thread until the page gets the named call, printing each call on the way. */
    private void waitForPageCall(String name) throws InterruptedException {
        waitUntil(() -> {
            boolean called = false;
            while (printed < PageCalls.calls.size()) {
                String url = PageCalls.calls.get(printed++);
                System.out.println(url);
                called = url.startsWith("javascript:" + name);
            }
            return called;
        });
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each wait gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the SDK did not answer in time");
            }
            // idle() runs the tasks queued on the main looper. The sleep gives the HTTP threads
            // time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
