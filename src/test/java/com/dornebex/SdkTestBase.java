package com.dornebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.client.sdk.GameClientSDK;
import com.dornebex.example.ExampleHostActivity;
import com.dornebex.example.PageCalls;
import com.dornebex.util.ResourceUtil;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInSdkServer;

/** Runs the example host under Robolectric against the stand-in server on the manifest's port. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCalls.class)
public abstract class SdkTestBase {

    protected StandInSdkServer server;
    protected ActivityController<ExampleHostActivity> host;
    protected ExampleHostActivity activity;

    @Before
    public void startServer() throws Exception {
        PageCalls.calls.clear();
        server = StandInSdkServer.start(18921);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the game's Activity, which inits the SDK, and waits for the page's initCallback. */
    protected void startHost() {
        host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        activity = host.get();
        runUntil(() -> pageCall() != null && pageCall().startsWith("javascript:initCallback"));
    }

    /** Starts the host, then logs an account that the stand-in holds in through the login screen. */
    protected void startHostAndLogIn(String name, String pwd) {
        startHost();
        server.addAccount(name, pwd);
        GameClientSDK.getIntance().login();
        Dialog login = dialog();
        type(login, "user_edit", name);
        type(login, "pwd_edit", pwd);
        click(login, "enter_btn");
        runUntil(() -> pageCall().startsWith("javascript:loginCallback"));
    }

    /** The last javascript: URL that the SDK loaded into the page, or null. */
    protected String pageCall() {
        return PageCalls.calls.isEmpty() ? null : PageCalls.calls.get(PageCalls.calls.size() - 1);
    }

    /** Runs the UI thread until done holds, while the stand-in answers on its own thread. */
    protected void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected View view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getId(activity, id));
    }

    protected void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
    }

    protected void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }
}
