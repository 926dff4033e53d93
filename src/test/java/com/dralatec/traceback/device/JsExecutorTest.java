/*
 * Runs JsExecutor on a Robolectric WebView, whose shadow records the script and its callback
 * instead of running them. It checks the whole path from invoke to the JsCallback: the call string
 * built from a function name and arguments, and the page's value handed on to onResult.
 */
package com.dralatec.traceback.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.dralatec.traceback.JsCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JsExecutorTest {

    @Test
    public void invokeCallsTheFunctionWithJsonArgumentsAndHandsOnItsValue() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JsExecutor executor = new JsExecutor(webView);
        ShadowWebView shadow = Shadows.shadowOf(webView);
        final List<String> results = new ArrayList<>();

        executor.invoke(new JsCallback() {
            @Override
            public void onResult(String result) {
                results.add(result);
            }

            @Override
            public void onError(String error) {
                results.add("error " + error);
            }
        }, "bridge.track", new Object[]{"click", 2, true});

        // By the time invoke returns, the executor has put a ConsoleChromeClient on the WebView.
        assertTrue(shadow.getWebChromeClient() instanceof ConsoleChromeClient);
        // Arguments are written as JSON and joined by commas with no spaces: the string gets
        // quotes, while 2 and true stay bare.
        assertEquals("bridge.track(\"click\",2,true)", shadow.getLastEvaluatedJavascript());
        // The test feeds in the raw JSON text a page would return; onResult gets it unchanged,
        // quotes included, and onError is not called.
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("\"ok\"");
        assertEquals(List.of("\"ok\""), results);
    }
}
