package com.dornebex.example;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Under Robolectric, keeps every URL that the SDK loads into the page's WebView, in order. */
@Implements(WebView.class)
public class PageCalls extends ShadowWebView {

    /**
     * Static so the test can read it without reaching the shadow. Nothing here clears it.
     */
    public static final List<String> calls = new ArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        calls.add(url);
        super.loadUrl(url);
    }
}
