package com.dralatec.traceback.device;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * Runs JavaScript in a WebView and hands the results to callbacks.
 */
public final class JsExecutor {
    private final WebView webView;

    public JsExecutor(WebView webView) {
        this.webView = webView;
        webView.setWebChromeClient(new ConsoleChromeClient(this));
    }

    /**
     * Runs the runnable on the WebView's thread.
     */
    public void execute(Runnable runnable) {
        webView.post(runnable);
    }

    /**
     * Calls the function with the arguments as JSON and hands its value to the callback.
     */
    public void invoke(JsCallback callback, String function, Object[] args) {
        String json = new JSONArray(Arrays.asList(args)).toString();
        evaluate(function + "(" + json.substring(1, json.length() - 1) + ")", callback);
    }

    void evaluate(String script, final JsCallback callback) {
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onResult(value);
            }
        });
    }
}
