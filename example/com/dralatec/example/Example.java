/*
 * Drives the library's device helpers one call at a time under Robolectric, printing each input
 * beside its result through show. It then builds FacebookConnector by reflection with a
 * StandInAgent and prints its SDK version and the outcome of initialize. The LogDispatcher
 * listener must be set before the logging calls, or their output never reaches it. Results are
 * printed, not asserted, so a changed result does not fail the run; only an uncaught exception
 * does.
 */
package com.dralatec.example;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dralatec.agent.StandInAgent;
import com.dralatec.traceback.DralatecConnector;
import com.dralatec.traceback.IAgent;
import com.dralatec.traceback.device.ChainedCompletionListener;
import com.dralatec.traceback.device.ChainedOnPreparedListener;
import com.dralatec.traceback.device.ChainedTouchListener;
import com.dralatec.traceback.device.HttpResult;
import com.dralatec.traceback.device.HttpUtil;
import com.dralatec.traceback.device.JsonSanitizer;
import com.dralatec.traceback.device.KeevaStore;
import com.dralatec.traceback.device.LogDispatcher;
import com.dralatec.traceback.device.LogListener;
import com.dralatec.traceback.device.PackageInfoCollector;

import java.lang.reflect.Constructor;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Plays an app that calls each job of the SDK, and the agent that loads the connector,
 * with Robolectric as the app's host. Run: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Prints one line as job: input -> result; a null input or result prints as null through
     * string concatenation.
     */
    private static void show(String job, Object input, Object result) {
        System.out.println(job + ": " + input + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== the app");

        // One input has a strippedKey entry beside a plain string, the other a nested array and
        // object, so the three copy calls can be compared on each.
        for (String text : new String[]{"{\"user\":\"ann\",\"strippedKey\":\"pin\"}", "{\"list\":[1,2],\"n\":{\"a\":true}}"}) {
            JSONObject json = new JSONObject(text);
            show("sanitize", text, JsonSanitizer.sanitize(json));
            show("copyJson(false)", text, JsonSanitizer.copyJson(json, false));
            show("copyJson(true)", text, JsonSanitizer.copyJson(json, true));
        }
        show("copyJson(true)", null, JsonSanitizer.copyJson(null, true));

        // Both objects hold key a, so the printed result shows which value wins the clash.
        show("merge", "{\"a\":1} + {\"b\":2,\"a\":3}", JsonSanitizer.merge(new JSONObject("{\"a\":1}"), new JSONObject("{\"b\":2,\"a\":3}")));
        show("mergeInto(true)", "{\"strippedKey\":0} + {\"c\":\"x\"}",
                JsonSanitizer.mergeInto(new JSONObject("{\"strippedKey\":0}"), new JSONObject("{\"c\":\"x\"}"), true));
        show("mergeInto(true)", "{\"d\":4} + null", JsonSanitizer.mergeInto(new JSONObject("{\"d\":4}"), null, true));

        JSONObject lists = new JSONObject("{\"tags\":[\"red\",\"green\",\"blue\"]}");
        // The second call asks for an absent key, so its result shows whether the default list
        // comes back.
        show("getStringList(tags)", lists, JsonSanitizer.getStringList(lists, "tags", null));
        show("getStringList(none)", lists, JsonSanitizer.getStringList(lists, "none", Arrays.asList("default")));

        // The inputs mix a three-char string, empty strings, a two-char string in a nested object,
        // an array holding an object, and a number, so a limit of 3 meets each case.
        for (String text : new String[]{"{\"s\":\"abc\",\"e\":\"\",\"o\":{\"t\":\"de\",\"f\":\"\"}}", "{\"a\":[\"x\",{\"y\":\"\",\"z\":\"q\"}],\"n\":7}"}) {
            JSONObject json = new JSONObject(text);
            // The return value is not used; the effect is read back by printing json afterwards.
            JsonSanitizer.truncateStrings(json, 3);
            show("truncateStrings(3)", text, json);
        }

        for (String text : new String[]{"{\"a\":\"x\",\"b\":2}", "{\"on\":true,\"name\":\"kit\"}"}) {
            show("toStringMap", text, JsonSanitizer.toStringMap(new JSONObject(text)));
        }

        // Five keys go in, three under event. and two under pref., so each % query below names one
        // prefix group; the count after removeForKey can be compared with the one before it.
        KeevaStore store = new KeevaStore(app, "secret", "salt");
        store.putForKey("event.1", "first");
        store.putForKey("event.2", "second");
        store.putForKey("event.3", "third");
        store.putForKey("pref.theme", "dark");
        store.putForKey("pref.lang", "en");
        show("KeevaStore.getForKey", "event.2", store.getForKey("event.2"));
        show("KeevaStore.countForQuery", "event.%", store.countForQuery("event.%"));
        show("KeevaStore.getForQuery", "pref.%", store.getForQuery("pref.%"));
        show("KeevaStore.getForQueryLimit", "event.% 2", store.getForQueryLimit("event.%", 2));
        store.removeForKey("event.1");
        show("KeevaStore.removeForKey then count", "event.1", store.countForQuery("event.%"));

        // Installed before any logging call; onLogEvent prints only the first line of the stack
        // trace, or a marker when the trace is empty.
        LogDispatcher.setListener(new LogListener() {
            @Override
            public void onLogEvent(String tag, String header, String location, String stackTrace, JSONObject data, boolean isDebug) {
                show("  listener.onLogEvent", tag + "/" + header + "/" + location + "/debug=" + isDebug + "/data=" + data,
                        stackTrace.isEmpty() ? "(no stack trace)" : stackTrace.split("\n")[0]);
            }

            @Override
            public void onLogMessage(String tag, String header, String location, String message) {
                show("  listener.onLogMessage", tag + "/" + header + "/" + location, message);
            }
        });
        LogDispatcher.logDebug("Shop", "checkout failed", "Cart.java", new IllegalStateException("empty cart"));
        LogDispatcher.logDebug("Shop", "payment failed", "Pay.java", new IllegalArgumentException("card"));
        LogDispatcher.logDebugWithJson("Shop", "levels", "Levels.java", null, new JSONObject("{\"level\":3}"));
        // Any listener line this call causes prints above the show line that follows it.
        LogDispatcher.logMessage("Shop", "no location", "", "dropped");
        show("logMessage", "empty location", "nothing logged");

        // Only INTERNET is granted on the Robolectric application, so the loop checks one granted
        // and one ungranted permission.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.CAMERA}) {
            show("hasPermission", permission, PackageInfoCollector.hasPermission(app, permission));
        }

        MediaPlayer player = new MediaPlayer();
        // ChainedListenersTest expects the second completion listener to run before the first; the
        // null-first form calls only the second.
        new ChainedCompletionListener(p -> System.out.println("  first completion"), p -> System.out.println("  second completion")).onCompletion(player);
        new ChainedCompletionListener(null, p -> System.out.println("  only completion")).onCompletion(player);
        new ChainedOnPreparedListener(p -> System.out.println("  first prepared"), p -> System.out.println("  second prepared")).onPrepared(player);
        new ChainedOnPreparedListener(null, p -> System.out.println("  only prepared")).onPrepared(player);
        View view = new View(app);
        // A single ACTION_DOWN at (1, 1) with no meta state, reused by both touch calls.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        View.OnTouchListener first = (v, e) -> { System.out.println("  first touched"); return false; };
        // The test expects the second constructor argument, first, to be called, and the answer to
        // come from the first argument, true here; the null form below is expected to answer
        // false.
        show("ChainedTouchListener(second answers true)", "touch", new ChainedTouchListener((v, e) -> true, first).onTouch(view, event));
        show("ChainedTouchListener(no second)", "touch", new ChainedTouchListener(null, first).onTouch(view, event));

        // A success, an error status and a null result, so the three lines show each case.
        show("HttpUtil.getBody", "200 {\"ok\":1}", HttpUtil.getBody(new HttpResult("{\"ok\":1}", 200, "OK")));
        show("HttpUtil.getBody", "404 not found", HttpUtil.getBody(new HttpResult("not found", 404, "Not Found")));
        show("HttpUtil.getBody", null, HttpUtil.getBody(null));

        System.out.println("== the agent");
        IAgent agent = new StandInAgent(false);
        // The class is looked up by name and built through its (Context, IAgent) constructor;
        // setAccessible lets the call go through even if that constructor is not public.
        Constructor<?> constructor = Class.forName("com.dralatec.traceback.integrations.facebook.FacebookConnector")
                .getDeclaredConstructor(Context.class, IAgent.class);
        constructor.setAccessible(true);
        DralatecConnector connector = (DralatecConnector) constructor.newInstance(app, agent);
        show("getSdkVersion", connector.getClass().getSimpleName(), connector.getSdkVersion());
        // Any Throwable from initialize is caught and printed, so the run still ends normally.
        try {
            connector.initialize();
            show("initialize", "", "done");
        } catch (Throwable thrown) {
            show("initialize", "", "throws " + thrown);
        }
    }
}
