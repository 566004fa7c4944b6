/*
 * Shows a game page in a full-screen WebView and exposes the SDK object to the page's script.
 * Every lifecycle, activity-result and permission callback is forwarded to the SDK. The SDK
 * answers the page by loading javascript: URLs into the same view.
 */
package com.dornebex.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.client.sdk.GameClientSDK;
import com.tencent.smtt.sdk.WebView;

/**
 * A game's host Activity, as a game using the SDK writes it: a WebView for the game's page,
 * GameClientSDK set up and added to the page as its JavaScript interface, the lifecycle forwarded.
 */
public class ExampleHostActivity extends Activity {

    public WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        // Without JavaScript, neither the page's calls into the SDK nor the SDK's javascript:
        // answers would run.
        web.getSettings().setJavaScriptEnabled(true);
        setContentView(web);
        GameClientSDK sdk = GameClientSDK.getIntance();
        // The view is handed to the SDK before init, so init's result already has a page to reach.
        sdk.setWebView(web);
        sdk.init(this, null);
        // The page reaches the SDK's methods through a script object named GameClientSDK.
        web.addJavascriptInterface(sdk, "GameClientSDK");
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameClientSDK.getIntance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameClientSDK.getIntance().onResume(this);
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy reach the SDK before super runs, the reverse of start, resume
        // and restart, so the SDK tears down while the Activity is still in its earlier state.
        GameClientSDK.getIntance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        GameClientSDK.getIntance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameClientSDK.getIntance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        GameClientSDK.getIntance().onDesotry(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameClientSDK.getIntance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameClientSDK.getIntance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameClientSDK.getIntance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameClientSDK.getIntance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
